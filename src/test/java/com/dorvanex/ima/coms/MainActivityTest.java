/*
 * Tests the home screen's buttons to register and to track, its closing menu item, and its
 * helpline calls, which use the shared check in AppTest.
 */
package com.dorvanex.ima.coms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void buttonsOpenRegisterAndTrackAndTheMenuItemFinishes() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.regis_complain_sugges_txt).performClick();
		assertEquals(RegisterComplaint.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.trak_complain_sugges_txt).performClick();
		assertEquals(CheckComplaint.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// This menu item finishes the screen instead of opening another one.
		shadowOf(main).clickMenuItem(R.id.action_mainactivitye_text);
		assertTrue(main.isFinishing());
	}

	@Test
	public void helplineCalls() {
		assertHelplineCalls(start(MainActivity.class, new Intent()));
	}
}

/*
 * Tests the screen shown after a complaint is submitted, which showSuccess opens with a reference
 * plus the complaint's date and Hindi type names as extras. A real reference is shown and appended
 * to referenceRecord.xml, a list that drops its oldest entry once full. Failure shows a
 * not-registered message and saves nothing. The copy control, the home button and the back key are
 * covered too.
 */
package com.dorvanex.ima.coms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class SuccessActivityTest extends AppTest {

	/**
	 * The first start writes referenceRecord.xml holding an empty list, so every test finds the
	 * file before a reference is added.
	 */
	@Before
	public void saveComplaintTypes() {
		startApp();
	}

	/**
	 * The date and both Hindi names passed here are what the record stores beside the reference.
	 */
	private SuccessActivity showSuccess(String reference) {
		return start(SuccessActivity.class, new Intent()
				.putExtra("SuccessCode", reference)
				.putExtra("incidentDateC", "05/12/2026")
				.putExtra("complain", "स्वच्छता")
				.putExtra("subcomplain", "शौचालय"));
	}

	@Test
	public void referenceIsShownAndSavedWithItsDateAndHindiNames() throws IOException {
		SuccessActivity success = showSuccess("W1001");
		assertEquals(app.getString(R.string.pleasenote), text(success, R.id.successmess));
		assertEquals("W1001", text(success, R.id.complaintresgistersuccess));
		assertTrue(file("referenceRecord.xml").endsWith("<xmlReferenceList><xmlReferenceData><referenceId>W1001</referenceId>"
				+ "<registerDate>05/12/2026</registerDate><complainHindi>स्वच्छता</complainHindi>"
				+ "<SubComplainHindi>शौचालय</SubComplainHindi></xmlReferenceData></xmlReferenceList>"));
	}

	@Test
	public void pastTwentyReferencesTheOldestIsDropped() throws IOException {
		for (int i = 1; i <= 22; i++) {
			showSuccess("W" + i);
		}
		String record = file("referenceRecord.xml");
		// Splitting on the opening tag gives one piece more than there are records, so 22 saves
		// leave 21 records, with W1 dropped.
		assertEquals(21, record.split("<xmlReferenceData>").length - 1);
		// The closing bracket keeps W10 to W19, which also begin with W1, from matching.
		assertFalse(record.contains(">W1<"));
		assertTrue(record.contains("<referenceId>W2</referenceId>"));
		// The newest reference comes last, so the list keeps the order of saving.
		assertTrue(record.endsWith("<referenceId>W22</referenceId><registerDate>05/12/2026</registerDate><complainHindi>स्वच्छता</complainHindi><SubComplainHindi>शौचालय</SubComplainHindi></xmlReferenceData></xmlReferenceList>"));
	}

	@Test
	public void failureSaysNotRegisteredAndSavesNothing() throws IOException {
		SuccessActivity success = showSuccess("Failure");
		assertEquals("Your complaint is not registered please try after some time",
				text(success, R.id.successmess));
		// The record still holds only the empty list written by the first start.
		assertFalse(file("referenceRecord.xml").contains("xmlReferenceData"));
	}

	@Test
	public void copyPutsTheReferenceOnTheClipboard() {
		SuccessActivity success = showSuccess("W1001");
		ViewGroup page = (ViewGroup) success.findViewById(R.id.successmess).getParent();
		// The copy control is taken to be the last child of the message's parent, so reordering
		// that layout breaks this lookup.
		page.getChildAt(page.getChildCount() - 1).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("W1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void homeAndBackGoToTheMainScreen() {
		SuccessActivity success = showSuccess("W1001");
		success.findViewById(android.R.id.home).performClick();
		Intent home = shadowOf(success).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// A bitwise test: CLEAR_TOP must be among the intent's flags, whatever others are set.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(success.isFinishing());

		success = showSuccess("W1002");
		// The back key, delivered through onKeyDown, must lead to the main screen as well.
		success.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
	}
}

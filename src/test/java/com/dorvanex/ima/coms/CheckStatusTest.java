/*
 * Tests how CheckStatus shows the extras it is started with, in English and in Hindi, and what its
 * back key does.
 */
package com.dorvanex.ima.coms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

public class CheckStatusTest extends AppTest {

	/**
	 * Only the status and the division vary between calls; the other extras are fixed.
	 */
	private CheckStatus showStatus(String status, String division) {
		return start(CheckStatus.class, new Intent()
				.putExtra("referenceNo", "W1001")
				.putExtra("statusDisplay", "Mobile Number")
				.putExtra("mobileNumber", "9876543210")
				.putExtra("status", status)
				.putExtra("complaintType", "Security")
				.putExtra("complaintSubType", "Theft")
				.putExtra("currDesignation", "Security Commissioner")
				.putExtra("currDepartment", "Security")
				.putExtra("currZone", "East Zone")
				.putExtra("currDivision", division));
	}

	@Test
	public void englishShowsClosedForFinalFeedbackAndBackOpensTracking() {
		setLanguage("en");
		// The status code unit_final_feedback is shown as Closed.
		CheckStatus status = showStatus("unit_final_feedback", "North Division");
		assertEquals("Closed", text(status, R.id.statustxt));
		assertEquals("Security", text(status, R.id.main_complaint_cat_txt));
		assertEquals("Mobile Number", text(status, R.id.mobile_no));
		assertEquals("North Division", text(status, R.id.divisiontxt));

		// Back opens the tracking screen and finishes this one.
		status.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(CheckComplaint.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
		assertTrue(status.isFinishing());
	}

	@Test
	public void hindiLooksUpTheNamesAndAnEmptyDivisionHidesItsRow() {
		// The Hindi names are looked up in the saved complaint types, so the app is started first
		// to save them. An empty division hides its row.
		startApp();
		setLanguage("hi");
		CheckStatus status = showStatus("REGISTERED", "");
		assertEquals("खुला", text(status, R.id.statustxt));
		assertEquals("सुरक्षा", text(status, R.id.main_complaint_cat_txt));
		assertEquals("चोरी", text(status, R.id.sub_complaint_nametxt));
		assertEquals(View.GONE, status.findViewById(R.id.tableRowDivision).getVisibility());
	}
}

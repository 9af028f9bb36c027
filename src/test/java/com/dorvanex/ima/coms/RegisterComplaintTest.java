/*
 * Tests registering a complaint end to end. fillComplaint() fills a valid form through the real
 * widgets and the date picker, and submit() taps submit and waits for the service's reply when a
 * post is under way. The tests cover the hand-off to SuccessActivity, tracking the saved
 * complaint, the Hindi lists, the checks on missing fields, and the alerts for a failed request or
 * no network.
 */
package com.dorvanex.ima.coms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterComplaintTest extends AppTest {

	/** Fills in a Cleanliness / Toilets complaint of 5 December 2026 on a started app */
	private RegisterComplaint fillComplaint(String language) {
		// Starting the app saves the complaint types that fill the spinners. The language has to
		// be set before RegisterComplaint reads it in onCreate.
		startApp();
		setLanguage(language);
		RegisterComplaint register = start(RegisterComplaint.class, new Intent());
		((Spinner) register.findViewById(R.id.complainttypespinner)).setSelection(1);
		// Idling lets the type spinner's listener rebuild the subtype list first. Choosing the
		// subtype before that would be undone by the rebuild.
		idle();
		((Spinner) register.findViewById(R.id.subcomplainttypespinner)).setSelection(2);
		register.findViewById(R.id.date_of_incident).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month counts from 0, so 11 reaches the field as 12.
		picker.updateDate(2026, 11, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		((EditText) register.findViewById(R.id.contact_no)).setText("9876543210");
		((EditText) register.findViewById(R.id.description)).setText("Toilet not cleaned in coach B2");
		return register;
	}

	private Intent submit(RegisterComplaint register) throws InterruptedException {
		register.findViewById(R.id.button_submit).performClick();
		// A disabled button means a post is in flight. After a validation alert the button stays
		// enabled and nothing has started, so the result is null.
		if (!register.findViewById(R.id.button_submit).isEnabled()) {
			awaitReply(); // the complaint is on its way
		}
		return shadowOf(register).getNextStartedActivity();
	}

	@Test
	public void registeredComplaintIsSavedAndTrackedByItsMobileNumber() throws InterruptedException {
		Intent success = submit(fillComplaint("en"));
		assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
		String reference = success.getStringExtra("SuccessCode");
		assertTrue(reference.startsWith("W"));
		assertEquals("05/12/2026", success.getStringExtra("incidentDateC"));
		// The complaint names passed on are the Hindi ones even when the form is shown in English.
		assertEquals("स्वच्छता", success.getStringExtra("complain"));
		assertEquals("शौचालय", success.getStringExtra("subcomplain"));

		// Starting SuccessActivity with this intent lets it save the reference and the date.
		// CheckComplaint then offers them: selecting position 1 of its reference spinner also
		// fills the date.
		start(SuccessActivity.class, success);
		CheckComplaint check = start(CheckComplaint.class, new Intent());
		Spinner references = check.findViewById(R.id.referencespinner);
		references.setSelection(1);
		idle();
		assertEquals(reference, references.getSelectedItem());
		assertEquals("05/12/2026", text(check, R.id.date_of_incident));
		((EditText) check.findViewById(R.id.date_of_incident)).setText("");
		((EditText) check.findViewById(R.id.contact_no)).setText("9876543210");
		// The date is cleared and the contact number filled, so the search goes by mobile number.
		check.findViewById(R.id.button_submit).performClick();
		awaitReply();
		idleFor(3000);

		CheckStatus status = start(CheckStatus.class, shadowOf(check).getNextStartedActivity());
		assertEquals(reference, text(status, R.id.complaint_ref_no_txt));
		assertEquals("9876543210", text(status, R.id.mobile_no_txt));
		assertEquals("Open", text(status, R.id.statustxt));
		assertEquals("Cleanliness", text(status, R.id.main_complaint_cat_txt));
		assertEquals("Toilets", text(status, R.id.sub_complaint_nametxt));
		assertEquals("Chief Health Inspector", text(status, R.id.designationtxt));
		assertEquals("Central Division", text(status, R.id.divisiontxt));
	}

	@Test
	public void inHindiTheSpinnersShowHindiNamesAndTheCodesAreSent() throws InterruptedException {
		RegisterComplaint register = fillComplaint("hi");
		Spinner types = register.findViewById(R.id.complainttypespinner);
		Spinner subTypes = register.findViewById(R.id.subcomplainttypespinner);
		assertEquals("स्वच्छता", types.getSelectedItem());
		// Position 2 shows the second type's Hindi name, while the post still sends the codes and
		// gets a reference back.
		assertEquals("खानपान", types.getItemAtPosition(2));
		assertEquals("शौचालय", subTypes.getSelectedItem());
		assertTrue(submit(register).getStringExtra("SuccessCode").startsWith("W"));
	}

	@Test
	public void missingFieldsAlertAndSendNothing() throws InterruptedException {
		RegisterComplaint register = fillComplaint("en");
		((EditText) register.findViewById(R.id.description)).setText(" ");
		// A description of one space trims to empty and counts as missing.
		assertNull(submit(register));
		assertAlert(R.string.fillrequired);

		((EditText) register.findViewById(R.id.description)).setText("Toilet not cleaned");
		((Spinner) register.findViewById(R.id.subcomplainttypespinner)).setSelection(0);
		// Putting the subtype back on its select item also counts as missing.
		assertNull(submit(register));
		assertAlert(R.string.fillrequired);
	}

	@Test
	public void serviceDownOrNoNetworkAlertsAndKeepsTheScreen() throws Exception {
		RegisterComplaint register = fillComplaint("en");
		silentService(); // the screen keeps working until the request fails
		register.findViewById(R.id.button_submit).performClick();
		assertFalse(register.findViewById(R.id.button_submit).isEnabled());
		awaitReply();
		assertAlert(R.string.servicedown);
		assertTrue(register.findViewById(R.id.button_submit).isEnabled());
		assertFalse(register.isFinishing());
		// The form keeps what was entered after the failed request.
		assertEquals("05/12/2026", text(register, R.id.date_of_incident));

		// Without a network the alert shows before any request is made, so nothing starts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(submit(register));
		assertAlert(R.string.enablenet);
	}
}

/*
 * Tests tracking a complaint on CheckComplaint against a complaint that is registered fresh before
 * each test. The setup posts the complaint XML itself on the test thread and keeps the reference
 * the service returns. track() then fills the reference and one detail field and taps submit. The
 * tests cover a complaint that is found, which detail gets searched, the alert for each kind of
 * error, and clearing the form.
 */
package com.dorvanex.ima.coms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class CheckComplaintTest extends AppTest {
	private String reference;

	/** A started app and a Catering complaint of Asha's registered with the service */
	@Before
	public void registerComplaint() throws IOException {
		// Starting the app first saves the complaint types, as a first launch does.
		startApp();
		CallRestAPI client = new CallRestAPI();
		client.executePost("https://status-service.example/app/mobileservice/rest/complaint/register/",
				"<xmlComplaint><complaintType>Catering</complaintType><complaintSubType>Food Quality</complaintSubType>"
				+ "<incidentDate>2026-12-05</incidentDate><name>Asha</name><mobileNumber>9876543210</mobileNumber>"
				+ "<emailid/><description>Cold food</description></xmlComplaint>");
		// The reply body is the new complaint's reference.
		reference = client.getResponseStatus();
	}

	private CheckComplaint track(String referenceNo, int detail, String value) {
		CheckComplaint check = start(CheckComplaint.class, new Intent());
		((EditText) check.findViewById(R.id.reference_no)).setText(referenceNo);
		((EditText) check.findViewById(detail)).setText(value);
		check.findViewById(R.id.button_submit).performClick();
		return check;
	}

	@Test
	public void referenceAndNameFindTheComplaintAndOpenItsStatusAfterThreeSeconds() throws InterruptedException {
		CheckComplaint check = track(reference, R.id.name_of_complainant, "Asha");
		awaitReply();
		// The status screen opens three seconds after the reply: at 2900 ms nothing has started,
		// and at 3000 ms it has.
		idleFor(2900);
		assertNull(shadowOf(check).getNextStartedActivity());
		idleFor(100);
		Intent status = shadowOf(check).getNextStartedActivity();
		assertEquals(CheckStatus.class.getName(), status.getComponent().getClassName());
		assertEquals(reference, status.getStringExtra("referenceNo"));
		// The mobileNumber extra carries whichever detail was searched, here the name, and
		// statusDisplay says which detail that was.
		assertEquals("Asha", status.getStringExtra("mobileNumber"));
		assertEquals("Name", status.getStringExtra("statusDisplay"));
		assertEquals("REGISTERED", status.getStringExtra("status"));
		assertEquals("Catering", status.getStringExtra("complaintType"));
		assertEquals("Food Quality", status.getStringExtra("complaintSubType"));
		assertEquals("South Zone", status.getStringExtra("currZone"));
		assertTrue(check.isFinishing());
	}

	@Test
	public void withSeveralDetailsButNoNameTheFirstFilledOneIsSearched() throws InterruptedException {
		CheckComplaint check = start(CheckComplaint.class, new Intent());
		((EditText) check.findViewById(R.id.reference_no)).setText(reference);
		((EditText) check.findViewById(R.id.contact_no)).setText("9876543210");
		((EditText) check.findViewById(R.id.track_email)).setText("asha@example.com");
		check.findViewById(R.id.button_submit).performClick();
		awaitReply();
		idleFor(3000);
		// Contact number and email were both filled and the name left empty, and the contact
		// number is the one expected to be searched.
		assertEquals("9876543210", shadowOf(check).getNextStartedActivity().getStringExtra("mobileNumber"));
	}

	@Test
	public void errorsAlert() throws Exception {
		// Each failing check shows an alert. An empty reference gives selectpref, no detail gives
		// selectone, and a detail that doesn't match gives comnotfound, but only once the reply
		// arrives.
		track("", R.id.name_of_complainant, "Asha");
		assertAlert(R.string.selectpref);
		track(reference, R.id.name_of_complainant, "");
		assertAlert(R.string.selectone);
		track(reference, R.id.name_of_complainant, "Someone else");
		awaitReply();
		assertAlert(R.string.comnotfound);

		silentService(); // the screen keeps working, with the progress shown, until the request fails
		CheckComplaint check = track(reference, R.id.contact_no, "9876543210");
		// While the silent service holds the request, the progress is visible and submit is
		// disabled. After the reset the alert shows and submit is enabled again.
		assertEquals(View.VISIBLE, check.findViewById(R.id.confirmprogress).getVisibility());
		assertFalse(check.findViewById(R.id.button_submit).isEnabled());
		awaitReply();
		assertAlert(R.string.servicedown);
		assertTrue(check.findViewById(R.id.button_submit).isEnabled());
		// With no active network the check fails before any request is made, so there is no reply
		// to wait for.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		track(reference, R.id.contact_no, "9876543210");
		assertAlert(R.string.enablenet);
	}

	@Test
	public void clearEmptiesTheForm() {
		CheckComplaint check = start(CheckComplaint.class, new Intent());
		// Every text field must go back to empty and the reference spinner to position 0.
		int[] fields = {R.id.reference_no, R.id.name_of_complainant, R.id.contact_no, R.id.date_of_incident, R.id.track_email};
		for (int field : fields) {
			((EditText) check.findViewById(field)).setText("x");
		}
		check.findViewById(R.id.button_clear).performClick();
		for (int field : fields) {
			assertEquals("", ((EditText) check.findViewById(field)).getText().toString());
		}
		assertEquals(0, ((Spinner) check.findViewById(R.id.referencespinner)).getSelectedItemPosition());
	}
}

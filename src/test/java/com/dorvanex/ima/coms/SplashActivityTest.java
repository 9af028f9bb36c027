/*
 * Tests the start screen against the complaint service held in service. The first start saves the
 * types version, the complaint types and an empty reference record. Later starts download the
 * types again only when the version changed. A failed or unreachable service raises an alert and
 * saves nothing new. The language spinner, the Next control, the helpline and the back key are
 * also covered; each test starts the app through startApp and reads saved files with file.
 */
package com.dorvanex.ima.coms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTest {

	/**
	 * Writes data as UTF-8 into the app's private file of that name, replacing what it held, so a
	 * test can plant a version or types file before the next start.
	 */
	private void write(String name, String data) throws IOException {
		try (FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(data.getBytes("UTF-8"));
		}
	}

	@Test
	public void firstStartSavesVersionTypesAndEmptyReferenceRecord() throws IOException {
		startApp();
		// The version saved is the service's SHA-256 digest in hex: 32 bytes at two hex digits
		// each give 64 characters.
		assertEquals(64, file("cmsconfig.txt").length());
		assertTrue(file("complainttypes.xml").contains("<code>Cleanliness</code>"));
		assertTrue(file("referenceRecord.xml").endsWith("<xmlReferenceList/>"));
	}

	@Test
	public void laterStartDownloadsTypesOnlyWhenTheVersionChanged() throws IOException {
		startApp();
		String version = file("cmsconfig.txt");
		// Overwriting the types with a marker shows whether the next start, with an unchanged
		// version, downloads them again.
		write("complainttypes.xml", "kept");
		startApp();
		assertEquals("kept", file("complainttypes.xml"));

		// A saved version that differs from the service's forces a fresh download, and the
		// service's version replaces it.
		write("cmsconfig.txt", "old version");
		startApp();
		assertEquals(version, file("cmsconfig.txt"));
		assertTrue(file("complainttypes.xml").contains("<code>Cleanliness</code>"));
	}

	@Test
	public void aFailedTypesDownloadAlertsAndKeepsTheOldVersionAndTypes() throws IOException {
		String good = Files.readString(data);
		Files.writeString(data, "<complaintTypeList>"); // a new version whose types the service fails to send
		startApp();
		assertAlert(R.string.servicedown);
		// With no version saved after a failed download, the next start tries again.
		assertFalse(app.getFileStreamPath("cmsconfig.txt").exists());

		Files.writeString(data, good);
		startApp();
		String version = file("cmsconfig.txt");
		String types = file("complainttypes.xml");
		// A version and types are saved now, so this failing start must leave both as they were.
		Files.writeString(data, "<complaintTypeList>");
		startApp();
		assertAlert(R.string.servicedown);
		assertEquals(version, file("cmsconfig.txt"));
		assertEquals(types, file("complainttypes.xml"));
	}

	@Test
	public void serviceDownOrNoNetworkAlertsAndSavesNothing() {
		service.stop();
		startApp();
		assertAlert(R.string.servicedown);
		assertFalse(app.getFileStreamPath("cmsconfig.txt").exists());

		// The service is still stopped here, yet with no active network the alert asks to enable
		// the network instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startApp();
		assertAlert(R.string.enablenet);
	}

	@Test
	public void languageSpinnerSwitchesTheTexts() {
		SplashActivity splash = startApp();
		TextView welcome = splash.findViewById(R.id.txtHome);
		assertEquals("We welcome your Complaints and Suggestions", welcome.getText().toString());
		((Spinner) splash.findViewById(R.id.spLanguage)).setSelection(1);
		// The spinner's selection reaches its listener only once pending main-thread work runs, so
		// idle comes before the texts are read.
		idle();
		assertEquals("हम आपकी शिकायतों और सुझावों का स्वागत करते है", welcome.getText().toString());
		assertEquals("अगला", text(splash, R.id.txtNext));
	}

	@Test
	public void nextSavesTheLanguageOpensMainAndIsPreselectedNextTime() {
		SplashActivity splash = startApp();
		((Spinner) splash.findViewById(R.id.spLanguage)).setSelection(1);
		idle();
		splash.findViewById(R.id.llNext).performClick();
		// Position 1 is saved as the code hi under LanguName.
		assertEquals("hi", app.getSharedPreferences("LanguagePref", 0).getString("LanguName", null));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// A fresh start reads that preference back and opens the spinner on position 1.
		Spinner language = startApp().findViewById(R.id.spLanguage);
		assertEquals(1, language.getSelectedItemPosition());
	}

	@Test
	public void helplineCalls() {
		assertHelplineCalls(startApp());
	}

	@Test
	public void secondBackPressWithinThreeSecondsExits() {
		SplashActivity splash = startApp();
		splash.onBackPressed();
		assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(splash.isFinishing());
		// After 3000 ms the first press no longer counts, so this press only opens a new window;
		// the press 1000 ms later falls inside it and finishes the activity.
		idleFor(3000);
		splash.onBackPressed();
		assertFalse(splash.isFinishing());
		idleFor(1000);
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
	}
}

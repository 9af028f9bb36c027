package com.dorvanex.ima.coms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.ComplaintService;

/**
 * Runs the app under Robolectric against the web service stand-in, which the app reaches
 * through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected ComplaintService service;

	protected Path data;

	/** The stand-in on a copy of its data */
	@Before
	public void startService() throws IOException {
		// A fresh copy for each test, so every test starts from the same data and the copy can be
		// deleted afterwards.
		data = Files.copy(Path.of("stubs/service/complainttypes.xml"), Files.createTempFile("complainttypes", ".xml"),
				StandardCopyOption.REPLACE_EXISTING);
		// Port 0 asks for free ports, which port() and tunnelPort() then report.
		service = new ComplaintService(0, 0, data);
		proxyTo(service.port(), service.tunnelPort());
	}

	/**
	 * HTTP goes to port and HTTPS to tunnelPort, so the app's service URL reaches the local
	 * service unchanged.
	 */
	private static void proxyTo(int port, int tunnelPort) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnelPort));
	}

	/** Sends the app's requests to a service that answers none of them and resets them after two seconds */
	protected static void silentService() throws IOException {
		// The OS accepts up to 50 waiting connections on loopback but nothing reads them, so each
		// request hangs until the socket closes.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		proxyTo(silent.getLocalPort(), silent.getLocalPort());
		// A daemon timer never keeps the JVM alive; closing the socket resets the waiting
		// connections and the app's request fails.
		new Timer(true).schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					silent.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}, 2000);
	}

	@After
	public void stopService() throws IOException {
		// Stopped before its data is deleted.
		service.stop();
		Files.delete(data);
	}

	/** Starts the app as its launcher does; a first start saves the complaint types */
	protected SplashActivity startApp() {
		// setup runs create, start and resume; idle then runs what they posted to the main looper.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		return splash;
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected void setLanguage(String language) {
		app.getSharedPreferences("LanguagePref", 0).edit().putString("LanguName", language).commit();
	}

	protected String file(String name) throws IOException {
		return new String(Files.readAllBytes(app.getFileStreamPath(name).toPath()), StandardCharsets.UTF_8);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void idle() {
		// Runs everything already queued on the main looper, which Robolectric doesn't run by
		// itself.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for what a request made off the main thread posts back to it, and runs it */
	protected static void awaitReply() throws InterruptedException {
		idle();
		// Polls up to 500 times every 20 ms, about ten seconds, until the background thread posts
		// its reply.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		idle();
	}

	protected static void idleFor(long millis) {
		// Advances the looper's clock, running the delayed posts that come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected void assertAlert(int message) {
		assertEquals(app.getString(message), alertMessage());
	}

	/** The helpline calls on a screen with the helpline buttons ll138 and ll182 */
	protected void assertHelplineCalls(Activity activity) {
		// With the permission granted, a click calls at once.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		activity.findViewById(R.id.ll138).performClick();
		assertEquals("tel:138", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.ll182).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:182", call.getDataString());

		// without the permission it is requested first, and the answer decides
		shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
		activity.findViewById(R.id.ll182).performClick();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
		String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.CALL_PHONE, requested[0]);
		// Request code 2; empty arrays are how a cancelled request arrives, and then nothing is
		// started.
		activity.onRequestPermissionsResult(2, new String[0], new int[0]); // the request was cancelled
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onRequestPermissionsResult(2, requested, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Granted before the result arrives so the call that follows is allowed.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		activity.onRequestPermissionsResult(2, requested, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("tel:182", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}

package com.dorvanex.ima.coms;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an XML request to the web service and keeps the reply's body.
 */
public class CallRestAPI {
	private String responseStatus;
	/**
	 * Set only by executePostInBackground and never cleared, so each background post needs a new
	 * CallRestAPI.
	 */
	private IOException failure;

	/** Throws when the service can't be reached or answers with an error status */
	public void executePost(String url, String xml) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
		// The body must be written and closed before readBody asks for the reply.
		OutputStream out = connection.getOutputStream();
		out.write(xml.getBytes("UTF-8"));
		out.close();
		responseStatus = readBody(connection);
	}

	/** Posts off the main thread, then runs reply on the activity's main thread; getFailure() tells how the post ended */
	public void executePostInBackground(final String url, final String xml, final Activity activity, final Runnable reply) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					executePost(url, xml);
				} catch (IOException e) {
					failure = e;
				}
				// Runs on success and on failure alike, so reply has to check getFailure before
				// using the response.
				activity.runOnUiThread(reply);
			}
		}).start();
	}

	/** Why the last post in the background failed, or null when it succeeded */
	public IOException getFailure() {
		return failure;
	}

	public String getResponseStatus() {
		return responseStatus;
	}

	/** Reads the reply as UTF-8; an error status throws from getInputStream */
	static String readBody(HttpURLConnection connection) throws IOException {
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Disconnects even when reading throws, so an error status still releases the
			// connection.
			connection.disconnect();
		}
	}
}

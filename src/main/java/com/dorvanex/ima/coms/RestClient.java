package com.dorvanex.ima.coms;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests a URL of the web service and keeps the reply's body.
 */
public class RestClient {
	/**
	 * Only GET exists; its name is sent as the HTTP method.
	 */
	public enum RequestMethod {
		GET
	}

	private String url;
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	/** Throws when the service can't be reached or answers with an error status */
	public void Execute(RequestMethod method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method.name());
		// Uses CallRestAPI's reading, so an error status throws here too and the connection is
		// always disconnected.
		response = CallRestAPI.readBody(connection);
	}

	public String getResponse() {
		return response;
	}
}

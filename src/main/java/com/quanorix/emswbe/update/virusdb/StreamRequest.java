/*
 * Bundles the database URL and credentials that HttpStreamAction needs, built with newRequest.
 */
package com.quanorix.emswbe.update.virusdb;

import java.net.URL;

public class StreamRequest {
	public URL url;
	public String username;
	public String password;

	public static StreamRequest newRequest(URL url, String username, String password) {
		StreamRequest request = new StreamRequest();
		request.url = url;
		request.username = username;
		request.password = password;
		return request;
	}
}

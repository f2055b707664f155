package com.quanorix.emswbe.update.virusdb;

public interface UpdateCallback {
	/**
	 * Starts an update using the given server address and credentials.
	 */
	public void startUpdate(String url, String usr, String pass);
}

/*
 * Carries the open download stream and the preferences from UpdateRunnable or VirusDbUpdater to
 * DownloadAction, built through the static create factory.
 */
package com.quanorix.emswbe.update.virusdb;

import com.quanorix.emswbe.settings.Preferences;

import java.io.BufferedInputStream;

/**
 * Transfers data necessary for processing download action.
 * 
 */
public class DownloadRequest {
	public BufferedInputStream stream;
	public Preferences settings;

	public static DownloadRequest create(BufferedInputStream stream, Preferences p) {
		DownloadRequest r = new DownloadRequest();
		r.stream = stream;
		r.settings = p;
		return r;
	}
}

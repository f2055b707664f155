/*
 * Keeps the time of the last successful update check, persisted as whole seconds under preference
 * key 90004 and cached as a Date.
 */
package com.quanorix.emswbe.update.virusdb;

import android.content.Context;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.settings.Preferences;

import java.util.Date;

public class UpdateTimestamp {
	final Preferences settings;
	final Context context;
	Date date;

	public UpdateTimestamp(EmsApplication app) {
		this.context = app;
		this.settings = app.getSettings();
		int dateInt = settings.getIntOrZero("90004");
		if(dateInt == 0) {
			// potreba inicializacie pre nove databazy
			date = new Date(System.currentTimeMillis());
		} else {
			// The cast to long comes before the multiplication by 1000, which would overflow int
			// for any current time.
			date = new Date(((long)dateInt) * 1000);			
		}
	}

	public boolean saveNow() {
		date = new Date(System.currentTimeMillis());
		Long newCurrentTime = new Long(date.getTime() / 1000);
		// The seconds value must fit an int; beyond 2147483647 Integer.parseInt throws
		// NumberFormatException.
		int newCurrentTimeStamp = Integer.parseInt(newCurrentTime.toString());
		settings.setInt("90004", newCurrentTimeStamp);
		return true;
	}

	public Date getDate() {
		return date;
	}

	public boolean isOlderThanMonth() {
		long currentTime = System.currentTimeMillis();
		// The long literal makes the product 2,592,000,000 ms, which is outside the int range.
		long monthBack = currentTime - 30*24*60*60*1000L;
		return date.getTime() < monthBack;
	}
}

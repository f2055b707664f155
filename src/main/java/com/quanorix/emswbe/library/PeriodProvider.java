package com.quanorix.emswbe.library;

import android.content.Context;

import com.quanorix.emswbe.settings.Preferences;

/**
 * Base interface for classes that know which period of time is currently
 * selected.
 */

public interface PeriodProvider {

	/**
	 * Return the period value. Actual period value depends on the provider
	 * implementation and/or current settings.
	 * 
	 * @param settings
	 *            current settings
	 * @param context
	 *            Application or Activity context
	 * 
	 * @return period
	 * 
	 */

	public long getPeriod(Preferences settings, Context context);

}

package com.quanorix.emswbe.library.gui;

import android.app.TabActivity;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.library.Tools;

/**
 * Simple {@link TabActivity} which triggers
 * {@link Tools#updateStatusNotification(EmsApplication)}
 */
public class NotificationTabActivity extends TabActivity {

	/**
	 * Simple override which triggers
	 * {@link Tools#updateStatusNotification(EmsApplication)}
	 */
	@Override
	public void finish() {
		// The update runs after super.finish(). Finishing is normally followed by onPause, so the
		// update can run twice and must tolerate repeats.
		super.finish();
		Tools.updateStatusNotification((EmsApplication) this.getApplication());
	}

	/**
	 * Simple override which triggers
	 * {@link Tools#updateStatusNotification(EmsApplication)}
	 */
	@Override
	public void onPause() {
		// Refreshes the notification on every pause, not only when the tab activity is left for
		// good.
		super.onPause();
		Tools.updateStatusNotification((EmsApplication) this.getApplication());
	}
}

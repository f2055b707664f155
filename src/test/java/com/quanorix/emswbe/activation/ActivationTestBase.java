package com.quanorix.emswbe.activation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.servers.StubServers;

/**
 * Shared set-up of the activation tests: the app started with the EULA accepted and the stand-in
 * licence server up.
 */
public abstract class ActivationTestBase {

	protected EmsApplication app;
	protected Preferences settings;

	@Before
	public void startApp() throws Exception {
		StubServers.start();
		app = (EmsApplication) RuntimeEnvironment.getApplication();
		settings = app.getSettings();
		settings.setBoolean("1001f", true);
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	protected static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** Title and message of the latest dialog shown by Tools.showCustomDialog, or null. */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.textViewDialogTitle);
		if (title == null || !dialog.isShowing()) {
			return null;
		}
		return title.getText() + ": " + ((TextView) dialog.findViewById(R.id.textViewMessage)).getText();
	}

	/** Waits for the error dialog of an activation result. */
	protected static String awaitDialog() throws InterruptedException {
		idleUntil(() -> dialogText() != null);
		return dialogText();
	}
}

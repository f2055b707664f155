package com.quanorix.emswbe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The build's resources reach the app: a layout of the code inflates and its views are found by the ids the code uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

	@Test
	public void eulaLayoutInflatesWithTheWebViewTheCodeLooksUp() {
		Application app = RuntimeEnvironment.getApplication();
		View root = LayoutInflater.from(app).inflate(R.layout.eula_layout, null);
		assertTrue(root.findViewById(R.id.webViewHelp) instanceof WebView);
		assertNotNull(app.getString(R.string.app_name));
	}
}

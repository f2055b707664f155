package com.quanorix.emswbe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanorix.emswbe.library.commands.CommandDispatcher;
import com.quanorix.emswbe.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.servers.StubServers;

/**
 * The start command (not a test, its name keeps it out of the test run): starts the stand-in
 * servers, the application of the manifest (EmsApplication, loading the stand-in libems) and the
 * launcher activity, prints the visible text of the launched screen (and of a dialog over it) and
 * writes a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TopLevelAssetList.class)
public class StartMain {

	@Test
	public void start() throws Exception {
		StubServers.start();
		EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// let the worker thread finish the startup commands and their results arrive
		for (int i = 0; i < 100 && !((CommandDispatcher) app.getCommandRunner()).isReady(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();

		View screen = main.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		StringBuilder text = new StringBuilder();
		collectText(screen, text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			text.append("--- dialog ---\n");
			collectText(dialog.getWindow().getDecorView(), text);
		}
		System.out.println("=== " + main.getClass().getSimpleName() + " ===");
		System.out.print(text);

		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target", "start-screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== screen written to " + png.getAbsolutePath() + " ===");
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence s = ((TextView) view).getText();
			if (s != null && s.toString().trim().length() > 0) {
				text.append(s.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), text);
			}
		}
		// list rows are views of the list's adapter; a WebView's page is not text of the view tree
	}
}

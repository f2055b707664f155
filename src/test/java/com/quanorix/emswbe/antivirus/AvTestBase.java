package com.quanorix.emswbe.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.library.commands.CommandDispatcher;
import com.quanorix.emswbe.settings.Preferences;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** The app started with its engine modules and the bundled virus database loaded. */
public abstract class AvTestBase {

	protected EmsApplication app;
	protected Preferences settings;

	@Before
	public void startApp() throws Exception {
		app = (EmsApplication) RuntimeEnvironment.getApplication();
		settings = app.getSettings();
		CommandDispatcher worker = (CommandDispatcher) app.getCommandRunner();
		idleUntil(() -> worker.isReady() && ScannerWrappers.getVirusDbVersion() != null);
		settings.setBoolean("30002", false);
		while (ScanStateHolder.pollPendingThreat() != null) {
		}
		// the scan state outlives the application of an earlier test
		for (String name : new String[] { "scanTask", "scanFlags" }) {
			Field f = ScanStateHolder.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, "scanTask".equals(name) ? null : (Object) 0);
		}
	}

	/** Writes a file holding the first signature of the bundled database; returns it. */
	public static File infected(File dir, String name) throws Exception {
		return infected(dir, name, false);
	}

	/** Writes a file holding the first (heuristic, or plain) signature of the bundled database. */
	public static File infected(File dir, String name, boolean heuristic) throws Exception {
		String db = new String(Files.readAllBytes(Paths.get("src/main/res/raw/esetav_ad")), StandardCharsets.ISO_8859_1);
		for (String line : db.substring(16).split("\n")) {
			if (!line.startsWith("#") && line.startsWith("H:") == heuristic && line.contains("=")) {
				String hex = line.substring(line.lastIndexOf('=') + 1).trim();
				byte[] b = new byte[hex.length() / 2];
				for (int i = 0; i < b.length; i++) {
					b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				}
				dir.mkdirs();
				File f = new File(dir, name);
				try (FileOutputStream out = new FileOutputStream(f)) {
					out.write("data before ".getBytes());
					out.write(b);
				}
				return f;
			}
		}
		throw new IllegalStateException("no signature in the database");
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** Waits for the app to start the given activity and returns its intent. */
	protected Intent started(Class<?> activity) throws InterruptedException {
		Intent[] found = new Intent[1];
		idleUntil(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}

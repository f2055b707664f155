package com.quanorix.emswbe.jniwrappers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.library.commands.CommandDispatcher;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The app started: its StartupCommand has extracted the engine modules and loaded them into libems. */
public abstract class EngineTestBase {

	protected EmsApplication app;
	protected File files;

	@Before
	public void startApp() throws Exception {
		app = (EmsApplication) RuntimeEnvironment.getApplication();
		files = app.getFilesDir();
		CommandDispatcher worker = (CommandDispatcher) app.getCommandRunner();
		for (int i = 0; i < 400 && !(worker.isReady() && ScannerWrappers.getVirusDbVersion() != null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** A file holding the test signature of the bundled database. */
	protected File infected(File dir, String name) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write("head EMS-STANDIN-TEST-SIGNATURE tail".getBytes());
		}
		return f;
	}
}

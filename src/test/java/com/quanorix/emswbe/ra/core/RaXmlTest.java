package com.quanorix.emswbe.ra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.CheckBox;

import com.quanorix.emswbe.library.commands.impl.StartupCommand;
import com.quanorix.emswbe.main.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Settings.xml on the card is imported once at start; the support request attaches the exported settings. */
@RunWith(RobolectricTestRunner.class)
public class RaXmlTest extends RaTestBase {

	private static void write(File f, String host) throws Exception {
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<settings>\n  <value key=\"400a0000\" type=\"1\">"
				+ host + "</value>\n  <value key=\"a0014\" type=\"0\">2</value>\n</settings>\n").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void startupImportsSettingsFromTheCardOnce() throws Exception {
		File xml = new File(Environment.getExternalStorageDirectory(), "settings.xml");
		xml.getParentFile().mkdirs();
		write(xml, "era.example");
		settings.setBoolean("SETTINGS_KEY_RA_IMPORT_SETTINGS_INIT", false);
		settings.setBoolean("a0015", false);
		new StartupCommand(app).execute();
		assertEquals("era.example", settings.getString("400a0000"));
		assertEquals(2, settings.getInt("a0014", 0));
		assertTrue(settings.getBoolean("a0015", false));

		write(xml, "other.example");
		new StartupCommand(app).execute();
		assertEquals("era.example", settings.getString("400a0000"));
	}

	@Test
	public void supportRequestAttachesTheExportedSettings() throws Exception {
		FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		Field logging = FeedbackActivity.class.getDeclaredField("attachFileLogging");
		logging.setAccessible(true);
		((CheckBox) logging.get(feedback)).setChecked(true);
		String dir = app.getFilesDir() + "/";
		for (String[] f : new String[][] {{"FileXML", "req.xml"}, {"FileZip", "req.zip"}, {"FileAppLog", "event.log"},
				{"FileConfLog", "settings.xml"}, {"FileReadme", "readme.txt"}}) {
			Field field = FeedbackActivity.class.getDeclaredField(f[0]);
			field.setAccessible(true);
			field.set(feedback, dir + f[1]);
		}
		for (String step : new String[] {"getData", "sendRequest"}) {
			Method m = FeedbackActivity.class.getDeclaredMethod(step);
			m.setAccessible(true);
			m.invoke(feedback);
		}

		String exported = null;
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(dir + "req.zip").toPath()))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				if (e.getName().equals("settings.xml")) {
					exported = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		assertTrue(exported, exported.contains("<value key=\"400a0000\" type=\"1\">127.0.0.1</value>"));
		assertTrue(exported.contains("<value key=\"a0001\" type=\"0\">" + server.getPort() + "</value>"));
		// the upload ends by clearing the form's files
		assertTrue(idleUntil(() -> !new File(dir + "settings.xml").exists()));
	}
}

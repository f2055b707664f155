package com.quanorix.emswbe.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.quanorix.emswbe.AppStatics;
import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.antitheft.sms.Recipient;
import com.quanorix.emswbe.library.command.NoOpCommand;
import com.quanorix.emswbe.library.commands.CommandFailure;
import com.quanorix.emswbe.library.commands.CommandManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Faults mended in the library: list removal, stored addresses, the notification icon setting, sizes, failed commands. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFaultsTest {

	@After
	public void resetStatics() {
		AppStatics.reset();
	}

	@Test
	public void uniqueListRemovesTheMatchingItem() {
		EmsApplication app = AppStatics.reset();
		List items = new ArrayList();
		UniqueItemList list = new UniqueItemList(items, app);
		Recipient a = new Recipient(Contact.createFrom("A", new String[] { "+421900111222" }, null, null), "+421900111222");
		Recipient b = new Recipient(Contact.createFrom("B", new String[] { "+421900333444" }, null, null), "+421900333444");
		list.addUnique(a);
		list.addUnique(b);
		assertTrue(list.remove(a.copy()));
		assertEquals(1, items.size());
		assertEquals("B", ((Recipient) items.get(0)).getDisplayName(app));
	}

	@Test
	public void storedContactKeepsItsAddress() throws Exception {
		EmsApplication app = AppStatics.reset();
		Contact.Address home = new Contact.Address();
		home.setCity("Bratislava");
		home.setStreet("Main 1");
		Contact.Address work = new Contact.Address();
		work.setCity("Kosice");
		ContactCache cache = new ContactCache("k", "contacts", app) { };
		File file = new File(app.getFilesDir(), "contacts");
		cache.output = new FileOutputStream(file);
		assertTrue(cache.saveContact(Contact.createFrom("Jan", new String[] { "0905" }, null, new Contact.Address[] { home, work })));
		cache.output.close();
		cache.buffer = Files.readAllBytes(file.toPath());
		Contact read = (Contact) cache.readEntry(0).second;
		assertEquals("Jan", read.getDisplayName(app));
		assertEquals("Bratislava", read.getAddresses(app).get(0).getCity());
		assertEquals("Main 1", read.getAddresses(app).get(0).getStreet());
		assertEquals("Kosice", read.getAddresses(app).get(1).getCity());
		assertEquals("", read.getAddresses(app).get(1).getStreet());
	}

	@Test
	public void kilobyteSizesKeepTheirFraction() {
		assertEquals("1.5 KB", Tools.formatByteSize(1536).replace(',', '.'));
	}

	@Test
	public void iconIsRemovedWhenAllIsWellAndTheSettingIsOff() throws InterruptedException {
		EmsApplication app = AppStatics.reset();
		// the app's status thread sets its first status; ended here so that it can't set it again meanwhile
		Thread status = ReflectionHelpers.getField(app, "myStatusThread");
		status.interrupt();
		status.join(10000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		app.getSettings().setBoolean("20006", true);
		NotificationController.getInstance().setStatus(app, NotificationStatus.AllOk);
		NotificationController.getInstance().refresh(app, true);
		assertTrue(shadowOf(nm).getNotification(26985) != null);
		NotificationController.getInstance().refresh(app, false);
		assertNull(shadowOf(nm).getNotification(26985));
	}

	@Test
	public void aFailingCommandIsReportedUnderItsOwnId() throws InterruptedException {
		EmsApplication app = AppStatics.reset();
		Map<Integer, Object> results = Collections.synchronizedMap(new HashMap<>());
		CommandManager runner = app.getCommandRunner();
		runner.registerListener((id, result, error) -> results.put(id, result));
		int id = runner.enqueue(new NoOpCommand() {
			@Override
			public void execute() {
				throw new IllegalStateException("broken");
			}
		});
		for (int i = 0; i < 200 && !results.containsKey(id); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(results.get(id) instanceof CommandFailure);
	}
}

package com.quanorix.emswbe.antitheft.sms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.settings.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The remote wipe: erases the phone book contacts, then the files of every mounted storage.
 * ContactSyncWorker runs the steps on a thread named "wipe" until they all pass; setting "7000a"
 * stays non-zero while a wipe is unfinished.
 */
public class ContactSyncer {
    final Preferences settings;
    private final Context context;
    private final List<Long> contactIds = new ArrayList<Long>();
    private final List<File> busyStorages = new ArrayList<File>();
    private Cursor cursor;

    public ContactSyncer(Context context) {
        this.context = context.getApplicationContext();
        settings = ((EmsApplication) this.context).getSettings();
    }

    /**
     * Starts the wipe.
     */
    public void clear() {
        ProtectionFlags.getInstance().sendLog(4, 268435456, 50332928, "ContactSyncer.clear()+=Starting wipe");
        start();
    }

    /**
     * Starts an unfinished wipe again.
     */
    public void retry() {
        ProtectionFlags.getInstance().sendLog(4, 268435456, 50332928, "ContactSyncer.retry()+=Restarting wipe");
        start();
    }

    /**
     * Ends the wipe: the next start of the antitheft service does not resume it.
     */
    public void finish() {
        settings.setInt("7000a", 0);
        ProtectionFlags.getInstance().sendLog(4, 268435456, 50332928, "ContactSyncer.finish()+=Wipe finished");
    }

    private void start() {
        Thread thread = new Thread(new ContactSyncWorker(this));
        thread.setName("wipe");
        thread.start();
    }

    void beginSync() {
        contactIds.clear();
        busyStorages.clear();
    }

    /**
     * Reads the ids of all raw contacts.
     */
    void loadContacts() {
        cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts._ID }, null, null, null);
        if (cursor == null)
            return;
        while (cursor.moveToNext())
            contactIds.add(Long.valueOf(cursor.getLong(0)));
        cursor.close();
        cursor = null;
    }

    /**
     * Deletes the loaded contacts for good (as a sync adapter, so nothing is kept for syncing).
     */
    void writeContacts() {
        ContentResolver resolver = context.getContentResolver();
        for (Long id : contactIds) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id.longValue()).buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
            resolver.delete(uri, null, null);
        }
    }

    /**
     * Checks that no contact is left.
     */
    void commit() throws Exception {
        contactIds.clear();
        loadContacts();
        if (!contactIds.isEmpty())
            throw new Exception("Contacts left after wipe: " + contactIds.size());
    }

    /**
     * Erases the contents of every mounted storage of the list. A storage that is shared or being
     * checked aborts the pass until it is back; unmounted ones are skipped. A storage is dropped
     * from the list once erased.
     */
    static void syncList(ContactSyncer syncer, List<String> paths) throws Exception {
        while (!paths.isEmpty()) {
            File storage = new File(paths.get(0));
            String state = Environment.getExternalStorageState(storage);
            if (Environment.MEDIA_SHARED.equals(state) || Environment.MEDIA_CHECKING.equals(state)) {
                syncer.busyStorages.add(storage);
                throw new SyncAbortException();
            }
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File[] files = storage.listFiles();
                if (files != null)
                    for (File f : files)
                        erase(f);
            }
            paths.remove(0);
        }
    }

    private static void erase(File file) throws Exception {
        File[] files = file.listFiles();
        if (files != null)
            for (File f : files)
                erase(f);
        if (!file.delete() && file.exists())
            throw new Exception("Cannot delete " + file.getAbsolutePath());
    }

    void cleanup() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * True while a storage that aborted the pass is still shared or being checked.
     */
    boolean isWaiting() {
        for (File storage : busyStorages) {
            String state = Environment.getExternalStorageState(storage);
            if (Environment.MEDIA_SHARED.equals(state) || Environment.MEDIA_CHECKING.equals(state))
                return true;
        }
        busyStorages.clear();
        if (LogFile.loggingEnabled)
            Log.d("EMS_ANTITHEFT", "Storage available again, resuming wipe");
        return false;
    }
}

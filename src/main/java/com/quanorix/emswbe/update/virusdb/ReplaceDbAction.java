/*
 * Installs a downloaded database file as the .smp file in the app files directory and asks the
 * native scanner to reload it. The current database is first renamed to the .tmp name as a backup,
 * which revert moves back into place.
 */
package com.quanorix.emswbe.update.virusdb;

import android.content.Context;

import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.update.action.ActionExecutionException;

import java.io.File;

/**
 * Handles the process of renaming the old database and replacing it with the new one.
 */
public class ReplaceDbAction extends UpdateAction {
	private Context context;

	public ReplaceDbAction(Context context) {
		this.context = context;
	}

	private void reloadDb() {
		ScannerWrappers.ReloadDatabase();
	}

	/**
	 * Renames old database, then overwrites it with new one.
	 * 
	 * @param file
	 *            New Virus database
	 * @return true; failures are reported by the exception
	 * @throws ActionExecutionException
	 */
	public Boolean replaceDb(File file) throws ActionExecutionException {
		boolean ret;

		// A null file means there is nothing to install and counts as success.
		if (file == null) {
			return true;
		}

		ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
				"ActionReplaceDB.execute() += entering method ...");
		try {
			new File(context.getFilesDir(), "esetav_ad.smp").renameTo(new File(context.getFilesDir(),
					"esetav_ad.tmp"));
			// Deleting after the rename clears the name in case the rename did not move the old
			// file.
			context.deleteFile("esetav_ad.smp");

			ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
					"ActionReplaceDB.execute() == renaming and replacing the old db with new one");

			File sourceFile = file;
			File destFile = new File(context.getFilesDir(), "esetav_ad.smp");
			// This exception is caught by the block below, so a failed move also sets 57005 and
			// restores the backup.
			if (!sourceFile.renameTo(destFile)) {
				throw new ActionExecutionException(this);
			}
			reloadDb();
			ret = true;
		} catch (Exception e) {
			errorCode = 57005;
			revert();
			throw new ActionExecutionException(this);
		}
		ProtectionFlags.getInstance().sendLog(16, 268435456, 50332672,
				"ActionReplaceDB.execute() -= leaving method ...");

		return ret;
	}

	@Override
	public Object execute(Object arg) throws ActionExecutionException {
		return replaceDb((File) arg);
	}

	@Override
	public void revert() {
		// Any new database is deleted before the backup is renamed back, because renameTo is not
		// guaranteed to replace an existing file.
		File renamed = new File(context.getFilesDir(), "esetav_ad.tmp");
		context.deleteFile("esetav_ad.smp");
		renamed.renameTo(new File(context.getFilesDir(), "esetav_ad.smp"));
	}
}

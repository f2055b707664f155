package com.quanorix.emswbe.antivirus;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.jniwrappers.ScanListener;
import com.quanorix.emswbe.jniwrappers.ScannerWrappers;
import com.quanorix.emswbe.ra.core.ScannerTask;
import com.quanorix.emswbe.settings.Preferences;

import java.io.File;
import java.util.ArrayList;

/**
 * Scanner singleton shared by the on-demand, on-access and remote scans. Demand scans run on the
 * inherited handle and settings; one-file scans, deletion and the quarantine are static engine
 * calls.
 */
public class ScanManager extends ScannerWrappers {

	/** QuarantineRemove flag: move the file back to its original path */
	public static final int QUARANTINE_RESTORE	= 0;
	/** QuarantineRemove flag: delete the quarantined copy */
	public static final int QUARANTINE_DELETE	= 1;

	/** Folder (under the app's files folder) holding the quarantined files */
	public static final String QUARANTINE_FOLDER = "quarantine";

	private static ScanManager myInstance = null;

	private ScanManager() {
		super();
	}

	public static synchronized ScanManager getInstance() {
		if (myInstance == null) {
			myInstance = new ScanManager();
		}
		return myInstance;
	}

	/**
	 * Hands the saved on-demand settings to the scanner, then starts the demand scan. The remote
	 * scan keeps the extension check that its task turned off before calling this.
	 */
	@Override
	public boolean runDemandScanner(String[] paths, ScanListener scContext) {
		Preferences settings = ((EmsApplication) EmsApplication.getAppContext()).getSettings();
		setHeuristics(settings.getFlag("30004"));
		setArchiveDepth(settings.getIntOrZero("30005"));
		setArchivesScan(settings.getIntOrZero("30005") > 0);
		setExtensionsMask(settings.getIntOrZero("30009"));
		if (!(scContext instanceof ScannerTask)) {
			setExtensionsCheck(settings.getFlag("30008"));
		}
		return super.runDemandScanner(paths, scContext);
	}

	/**
	 * Scans one file with the saved on-access settings.
	 * @return the threat name, or null when the file is clean
	 */
	public String getThreatName(String path) {
		Preferences settings = ((EmsApplication) EmsApplication.getAppContext()).getSettings();
		ScannerSettings scSettings = createScannerSettings();
		scSettings.heuristics = settings.getFlag("40002") ? 1 : 0;
		scSettings.arch_nesting = settings.getIntOrZero("40005");
		scSettings.arch_scan = scSettings.arch_nesting > 0 ? 1 : 0;
		return runScanOneFile(path, scSettings);
	}

	/**
	 * Scans one application package file.
	 * @return the threat name, or null when the file is clean
	 */
	public String getActualFile(String path) {
		return getThreatName(path);
	}

	/**
	 * Name of the object the demand scan with the given handle is scanning now.
	 */
	public String getProgressMessage(int handle) {
		byte[] name = new byte[MAX_PATH_LENGTH];
		int[] nameLength = new int[] { name.length };
		int[] processed = new int[1];
		int[] threats = new int[1];
		String result = "";
		if (0 == GetDemandCurrentStatus(handle, name, nameLength, processed, threats)) {
			result = new String(name, 0, nameLength[0]);
		}
		return result;
	}

	/**
	 * Moves the file into the quarantine folder.
	 * @return 0 when the file was quarantined
	 */
	public int quarantineFile(String path, int flags) {
		File folder = getQuarantineFolder();
		folder.mkdirs();
		String name = new File(folder, System.currentTimeMillis() + "_" + new File(path).getName()).getPath();
		return addQuarantine(path, name, flags);
	}

	public int getQuarantineStatus(String path, int flags) {
		return quarantineFile(path, flags);
	}

	public int quarantineThreat(String path, int flags) {
		return quarantineFile(path, flags);
	}

	/**
	 * Deletes the file.
	 * @return true when the file was deleted
	 */
	public boolean deleteFile(String path) {
		return 0 == RemoveFile(path.getBytes());
	}

	public boolean isDeletable(String path) {
		return deleteFile(path);
	}

	public boolean deleteThreat(String path) {
		return deleteFile(path);
	}

	/**
	 * Moves a quarantined file back to where it was found.
	 * @param path path of the quarantined copy (QuarantineItem.path)
	 */
	public boolean restoreQuarantined(String path) {
		return 0 == QuarantineRemove(path.getBytes(), QUARANTINE_RESTORE);
	}

	/**
	 * Deletes a quarantined file.
	 * @param path path of the quarantined copy (QuarantineItem.path)
	 * @return 0 when deleted
	 */
	public int deleteQuarantined(String path) {
		return QuarantineRemove(path.getBytes(), QUARANTINE_DELETE);
	}

	/**
	 * Reads the header of every file in the quarantine folder.
	 */
	public ArrayList getQuarantineItems() {
		ArrayList items = new ArrayList();
		File[] files = getQuarantineFolder().listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				QuarantineHeader header = new QuarantineHeader();
				byte[] threatName = new byte[MAX_THREAT_LENGTH];
				int[] length = new int[] { threatName.length };
				if (0 == QuarantineQuery(files[i].getPath().getBytes(), header, threatName, length)) {
					QuarantineItem item = new QuarantineItem();
					item.name = header.srcFile;
					item.date = header.fileTime;
					item.path = files[i].getPath();
					items.add(item);
				}
			}
		}
		return items;
	}

	private File getQuarantineFolder() {
		return new File(EmsApplication.getAppContext().getFilesDir(), QUARANTINE_FOLDER);
	}
}

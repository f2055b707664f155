/*
 * Broadcast receiver for storage and package events that drives on-access scanning. Media eject
 * and mount always update the static bUnmounted flag, even when canContinue stops the rest. After
 * that check, media events refresh the status notification. When key 40000 (real-time monitoring
 * in SettingsTabActivity) is set, three cases follow. Eject stops watching the volume, stops
 * on-demand scans and cancels an open OnAccessDlgActivity. A package install is handed to a fresh
 * PackageInstallThread. A mount starts watching the volume and, if key 40004 is set, starts an
 * SD-card scan. The static fields are shared by every receiver instance.
 */
package com.quanorix.emswbe.antivirus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.activation.core.ActivationAwareReceiver;
import com.quanorix.emswbe.library.BaseTaskController;
import com.quanorix.emswbe.library.ConfigEntry;
import com.quanorix.emswbe.library.NotificationController;
import com.quanorix.emswbe.library.NotificationStatus;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.settings.Preferences;

public class ScanOnAccess extends ActivationAwareReceiver {
	public static final int SCAN_DOWNLOAD_NOTIFICATION = 801;
	public static final int SCAN_SDCARD_NOTIFICATION = 531;
	public static final int SCAN_INSTALL_NOTIFICATION = 291;
	public static final String ACTUAL_ACTION_CANCEL="ACTUAL_ACTION_CANCEL";
	Context myContext;
	String m_strPath;
	/**
	 * Shared by all receiver instances; eject and mount change the watched paths only when this is
	 * set.
	 */
	public static OnAccessWatcher myDownloadDirOnAccess;
	public static boolean bUnmounted=false;	
	/**
	 * Stops a second SD-card scan thread from starting. It is set before the thread starts and
	 * cleared only by SDCardStopCheck.
	 */
	static boolean bSdCardThreadRunning = false;
	/**
	 * Holds the latest install-scan thread, so that a new install can stop the previous thread's
	 * looper.
	 */
	static PackageInstallThread InstallTread=null;
	PackageManager myPackageManager = null;
	private final static boolean bLocDbgMsg = false;

	Preferences mySettings;
	
	private void SDCardStartCheck() {
		if (bSdCardThreadRunning == false) {
			bSdCardThreadRunning = true;
			new SdCardScanThread(this).start();
		}
	}
	
	final void SDCardStopCheck() {
		bSdCardThreadRunning = false;
	}

	/**
	 * Tags the entry with the on-access threat source before it is queued in ScanStateHolder.
	 */
	static void addNewThreat (Context context, ConfigEntry entry) {
		entry.level=ScanStateHolder.threatSourceOnAccess;
		ScanStateHolder.addPendingThreat (entry);
	}


	/**
	 * Opens the on-access threat dialog with the source as the TYPE_SCAN extra.
	 * FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
	 */
	static void showFoundThreatActivity (Context context) {
		Intent intent = new Intent(context, OnAccessDlgActivity.class);		
		intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle b = new Bundle();
		b.putSerializable ("TYPE_SCAN", ScanStateHolder.threatSourceOnAccess);
		intent.putExtras(b);
		context.startActivity(intent);	
	}	

	@Override
	public void onReceive(Context context, Intent intent) {
		myContext = context;

		String action = intent.getAction();
		// Mount state is tracked before the activation check, so it stays correct even when the
		// rest of the method is skipped.
		if ( "android.intent.action.MEDIA_EJECT".equals(action) ) {
			bUnmounted=true;
		}
		if ( "android.intent.action.MEDIA_MOUNTED".equals(action) ) {
			bUnmounted=false;
		}
		
		if (!canContinue(myContext)) { 
			return;
		}
		
		mySettings = ((EmsApplication) context.getApplicationContext()).getSettings();
			
		if (   		    "android.intent.action.MEDIA_EJECT".equals(action)			
		    ||    "android.intent.action.MEDIA_MOUNTED".equals(action)				
			  ||    "android.intent.action.MEDIA_UNMOUNTED".equals(action)) {			
			Tools.updateStatusNotification((EmsApplication) context.getApplicationContext());
		}
	
			if (mySettings.getFlag("40000") == true) {
				if ("android.intent.action.MEDIA_EJECT".equals(action)) {
					if (myDownloadDirOnAccess != null) {
						final String FILE_PATH = Uri.parse(intent.getDataString()).getPath();
						myDownloadDirOnAccess.unwatchPath(FILE_PATH);
					}
					
					ScanStateHolder.stopAllDemandScans();
					//cancel if OnAccessDlg activity is opened (by sending itself CANCEL action)
					if (BaseTaskController.create(myContext).indexOf(OnAccessDlgActivity.class.getName())!=-1){
						Intent filter = new Intent(myContext, OnAccessDlgActivity.class);
						filter.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
						filter.setAction(ACTUAL_ACTION_CANCEL);
						myContext.startActivity(filter);
					}
				} else if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
					NotificationController.getInstance().setStatus((Application)myContext.getApplicationContext(), NotificationStatus.ScanningInstall);
					// The previous install thread's looper is quit and the reference dropped
					// before a new thread takes the latest intent.
					if (InstallTread!=null) {
						if (InstallTread.looper!=null) {
							InstallTread.looper.quit();                            
							InstallTread.looper=null;
						}
						InstallTread=null;
					}
					InstallTread=new PackageInstallThread(ScanOnAccess.this);
					InstallTread.setContextAndIntent(context, intent);
					InstallTread.start();
				} else if ("android.intent.action.MEDIA_MOUNTED".equals(action)) {
					if (myDownloadDirOnAccess != null) {
						final String FILE_PATH = Uri.parse(intent.getDataString()).getPath();
						myDownloadDirOnAccess.watchPath(FILE_PATH);
					}
	
					// A mount starts an SD-card scan only when on-mount scanning is also enabled.
					if (mySettings.getFlag("40004") == true) {
						SDCardStartCheck();
					}
				}
			}
		
	}
	
}

/*
 * Edits the on-demand, extension and on-access scan settings across three tabs. onCreate loads the
 * stored values into working fields with LoadSettings and then pushes them into the check boxes
 * and spinners. Done, or the Back key, copies the widget state back into the fields and writes it
 * through SaveSettings. Cancel reloads the stored values and returns to AntivirusActivity without
 * writing anything. Both exits refresh the security status before the activity finishes.
 */
package com.quanorix.emswbe.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.LogWrappers;
import com.quanorix.emswbe.library.SecurityStatusChecker;
import com.quanorix.emswbe.library.gui.NotificationTabActivity;
import com.quanorix.emswbe.library.gui.RightCheckBox;
import com.quanorix.emswbe.library.gui.RightSpinner;
import com.quanorix.emswbe.settings.Preferences;

public class SettingsTabActivity extends NotificationTabActivity {

	/**
	 * The widgets are looked up in onCreate and stay null until then, so both save paths depend on
	 * onCreate having run.
	 */
	RightCheckBox chboxOdShowAlertDialog;
	RightCheckBox chboxOdScanAppz;
	RightCheckBox chboxOdHeuristics;
	RightCheckBox chboxOdArchiveDeletion;
	RightCheckBox chboxOaEnableRealTime;
	RightCheckBox chboxOaShowAlertDialog;
	RightCheckBox chboxOaScanSDCardOnMount;
	RightCheckBox chboxOaHeuristics;
	RightCheckBox chboxOaArchiveDeletion;
	RightCheckBox myExtensionsEnable;
	RightCheckBox myExtensionDex;
	RightCheckBox myExtensionSO;
	RightCheckBox myExtensionArchive;
	RightCheckBox myExtensionOthers;

	RightSpinner spOdArchiveNesting;
	RightSpinner spOdStoredLogs;
	RightSpinner spOdDefaultAction;
	RightSpinner spOaArchiveNesting;
	RightSpinner spOaDefaultAction;

	Preferences mySettings;
	TabHost myTabHost;

	/**
	 * Working copies of the stored settings: filled by LoadSettings and by saveAndGetBack, and
	 * written by SaveSettings.
	 */
	public boolean bOdShowAlertDialog;
	public boolean bOdScanAppz;

	public boolean bOaEnableRealTime;
	public boolean bOaShowAlertDialog;
	public boolean bOaScanSDCardOnMount;

	public boolean bOdHeuristics;
	public boolean bOaHeuristics;
	public boolean bExtensionsSensitive; 

	/**
	 * Archive nesting is kept 1-based while spinner positions are 0-based. The stored-logs and
	 * default-action values are used as spinner positions as they are.
	 */
	int iOdArchiveNesting;
	int iOaArchiveNesting;

	int iOdStoredLogs;
	int iOdDefaultAction;
	int iOaDefaultAction;
	/**
	 * Bitmask of the scanned extension groups: 1 dex, 2 SO, 4 archives, 8 others, matching the
	 * four type check boxes.
	 */
	int iOdExtensions;

	/**
	 * Reads every setting into its working field without touching any widget, so it can run before
	 * the widgets exist and again on Cancel.
	 */
	private void LoadSettings() {

		bOdShowAlertDialog = mySettings.getFlag("30000");//show alert dialog
		bOdScanAppz = mySettings.getFlag("30002");//scan .apks
		bOdHeuristics = mySettings.getFlag("30004");//heuristics
		iOdArchiveNesting = mySettings.getIntOrZero("30005");//archive nesting
		iOdStoredLogs = mySettings.getIntOrZero("30001");//stored logs
		iOdDefaultAction = mySettings.getIntOrZero("30007");// default action
		bExtensionsSensitive = mySettings.getFlag("30008"); //OnDemand Extensions enable
		iOdExtensions = mySettings.getIntOrZero("30009"); //OnDemand Extensions bitmask

		bOaEnableRealTime = mySettings.getFlag("40000");//enable real-time monitoring
		bOaShowAlertDialog = mySettings.getFlag("40001");//show alert dialog
		bOaScanSDCardOnMount = mySettings.getFlag("40004");//SDcard scan on mount

		bOaHeuristics = mySettings.getFlag("40002");//heuristics
		iOaArchiveNesting = mySettings.getIntOrZero("40005");//archive nesting

		iOaDefaultAction = mySettings.getIntOrZero("40003");// default action
	}

	/**
	 * Writes the working fields back under the same keys that LoadSettings reads. The extension
	 * mask and its enable flag are taken from the check boxes at this point.
	 */
	private void SaveSettings() {
		mySettings.setBoolean("30000", bOdShowAlertDialog);//show alert dialog
		mySettings.setBoolean("30002", bOdScanAppz);//scan .apks
		mySettings.setBoolean("30004", bOdHeuristics);//heuristics
		mySettings.setInt("30005", iOdArchiveNesting);
		mySettings.setInt("30001", iOdStoredLogs);//stored logs
		mySettings.setInt("30007", iOdDefaultAction);//default action

		mySettings.setBoolean("40000", bOaEnableRealTime);//enable real-time monitoring
		mySettings.setBoolean("40001", bOaShowAlertDialog);//show alert dialog
		// The SD-card flag is written from the check box itself rather than from its field.
		mySettings.setBoolean("40004", chboxOaScanSDCardOnMount.isChecked());
		mySettings.setBoolean("40002", bOaHeuristics);//heuristics
		mySettings.setInt("40005", iOaArchiveNesting);
		mySettings.setInt("40003", iOaDefaultAction);//default action
		iOdExtensions=setExtensionsValue();
		mySettings.setBoolean("30008", bExtensionsSensitive);
		mySettings.setInt("30009", iOdExtensions);

		/*
		  update logs count
		 */
		int logsCount = 10 * (1 + mySettings.getInt("30001", 1));
		// The log limit comes from the stored-logs index just written. Index 2 gives 10 * (1 + 2)
		// = 30, which is passed with 30 / 4 = 7 by integer division. A missing key defaults to 1,
		// which gives 20.
		LogWrappers.LogSetMaxCount(4, logsCount, logsCount / 4);
	}

	/**
	 * Builds a tab from the custom tab_indicator view, titled by the string resource and showing
	 * the layout child with the given id. The tag is "tab" plus the resource id, so each label
	 * gets its own tag.
	 */
	private void addTab(int labelId, int tabContentId) {
		TabSpec spec = myTabHost.newTabSpec("tab" + labelId);
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		spec.setIndicator(tabIndicator);
		spec.setContent(tabContentId);
		myTabHost.addTab(spec);
	}

	/**
	 * Cancel path. Fields are reset to the stored values without writing anything,
	 * AntivirusActivity is started, and this activity is finished.
	 */
	private void getBack() {		
		LoadSettings();
		SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();
		Intent intent=new Intent(SettingsTabActivity.this,AntivirusActivity.class);
		startActivity(intent);		
		finish();
	}

	/**
	 * Sets up the extension tab from the stored values. When the enable flag is off, the four type
	 * boxes are disabled. Each set bit checks its box (mask 6 checks SO and archives), and a clear
	 * bit leaves its box as it is.
	 */
	private void readExtensionValue(int ExtensionMask, boolean extSensistive) {

		//read extensions bitmask
		if (extSensistive==false) {
			myExtensionDex.setEnabled(false);
			myExtensionSO.setEnabled(false);
			myExtensionArchive.setEnabled(false);
			myExtensionOthers.setEnabled(false);
		}
		myExtensionsEnable.setChecked(extSensistive);
		if ( (ExtensionMask & 1) == 1 ) {
			myExtensionDex.setChecked(true);
		}

		if ( (ExtensionMask&2) == 2 ) {
			myExtensionSO.setChecked(true);
		}

		if ( (ExtensionMask&4) == 4 ) {
			myExtensionArchive.setChecked(true);
		}

		if ( (ExtensionMask&8) == 8 ) {
			myExtensionOthers.setChecked(true);
		}
	}

	/**
	 * Makes each type box mirror its bit, checking it for a set bit and unchecking it for a clear
	 * one; mask 9 leaves only Dex and Others checked.
	 */
	final void readExtensions(int ExtensionMask) {
		//read extensions bitmask
		if ( (ExtensionMask&1) == 1 ) {
			myExtensionDex.setChecked(true);
		} else {
			myExtensionDex.setChecked(false);
		}

		if ( (ExtensionMask&2) == 2 ) {
			myExtensionSO.setChecked(true);
		} else {
			myExtensionSO.setChecked(false);
		}

		if ( (ExtensionMask&4) == 4 ) {
			myExtensionArchive.setChecked(true);
		} else {
			myExtensionArchive.setChecked(false);
		}

		if ( (ExtensionMask&8) == 8 ) {
			myExtensionOthers.setChecked(true);
		} else {
			myExtensionOthers.setChecked(false);
		}
	}

	/**
	 * Copies the widget state into the fields and then saves, so it must run after onCreate has
	 * looked up every widget.
	 */
	private void saveAndGetBack() {
		bOdShowAlertDialog = chboxOdShowAlertDialog.isChecked();
		bOdScanAppz = chboxOdScanAppz.isChecked();
		bOdHeuristics = chboxOdHeuristics.isChecked();
		// Spinner position 0 means nesting 1, so one is added to keep the stored value 1-based;
		// position 2 stores 3.
		iOdArchiveNesting = spOdArchiveNesting.getSelectedItemPosition() + 1;
		iOdStoredLogs = spOdStoredLogs.getSelectedItemPosition();
		iOdDefaultAction = spOdDefaultAction.getSelectedItemPosition();

		bOaEnableRealTime = chboxOaEnableRealTime.isChecked();
		// The cloud setting follows the real-time monitoring box and is pushed before the settings
		// are written.
		SecurityStatusChecker.getInstance((EmsApplication) getApplication()).setCloudEnabled(bOaEnableRealTime);
		bOaShowAlertDialog = chboxOaShowAlertDialog.isChecked();
		bOaScanSDCardOnMount = chboxOaScanSDCardOnMount.isChecked();
		bOaHeuristics = chboxOaHeuristics.isChecked();
		iOaArchiveNesting = spOaArchiveNesting.getSelectedItemPosition() + 1;
		iOaDefaultAction = spOaDefaultAction.getSelectedItemPosition();
		SaveSettings();
		SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();
		finish();
	}

	/**
	 * Builds the extension mask from the four type boxes: Dex and Others checked gives 1 | 8 = 9,
	 * and none checked gives 0.
	 */
	final int setExtensions() {
		int iExt = 0;

		if (myExtensionDex.isChecked()) {
			// A plain assignment is enough here because iExt is still 0.
			iExt = 1;
		}
		if (myExtensionSO.isChecked()) {
			iExt = iExt|2;
		}
		if (myExtensionArchive.isChecked()) {
			iExt = iExt|4;
		}
		if (myExtensionOthers.isChecked()) {
			iExt = iExt|8;
		}

		return iExt;
	}

	/**
	 * Gives the same mask as setExtensions, but also records the enable box in
	 * bExtensionsSensitive, which SaveSettings stores with the mask.
	 */
	private int setExtensionsValue() {
		int iExt = 0;
		bExtensionsSensitive=myExtensionsEnable.isChecked();
		if (myExtensionDex.isChecked()) {
			iExt = 1;
		}
		if (myExtensionSO.isChecked()) {
			iExt = iExt|2;
		}
		if (myExtensionArchive.isChecked()) {
			iExt = iExt|4;
		}
		if (myExtensionOthers.isChecked()) {
			iExt = iExt|8;
		}

		return iExt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.antivirus_settings_layout);

		mySettings = ((EmsApplication) getApplication()).getSettings();
		// Fields are loaded before any widget is touched, because the widgets are set from them.
		LoadSettings();

		myTabHost = getTabHost();
		addTab(R.string.Antivirus_SettingsTab_Main, R.id.mainSettingsLayout);
		addTab(R.string.Antivirus_SettingsTab_Extensions, R.id.extensionsSettingsLayout);
		addTab(R.string.Antivirus_SettingsTab_OnAccess, R.id.onAccessSettingsLayout);

		Intent intent = getIntent();
		// The caller can pick the opening tab with the TAB_INDEX extra; without it, the first tab
		// is shown.
		myTabHost.setCurrentTab(intent.getIntExtra("TAB_INDEX", 0));

		chboxOdShowAlertDialog = (RightCheckBox) findViewById(R.id.checkBoxOdShowAlertDialog);
		chboxOdShowAlertDialog.setChecked(bOdShowAlertDialog);
		chboxOdScanAppz = (RightCheckBox) findViewById(R.id.checkBoxOdApplicationScan);
		chboxOdScanAppz.setChecked(bOdScanAppz);
		chboxOdHeuristics = (RightCheckBox) findViewById(R.id.checkBoxOdHeuristics);
		chboxOdHeuristics.setChecked(bOdHeuristics);

		chboxOaEnableRealTime = (RightCheckBox) findViewById(R.id.checkBoxEnableOnAccess);
		chboxOaEnableRealTime.setChecked(bOaEnableRealTime);
		chboxOaShowAlertDialog = (RightCheckBox) findViewById(R.id.checkBoxOnAccessShowAlertDialog);
		chboxOaShowAlertDialog.setChecked(bOaShowAlertDialog);
		chboxOaScanSDCardOnMount = (RightCheckBox) findViewById(R.id.checkBoxOnAccessSDCardScan);
		chboxOaScanSDCardOnMount.setChecked(bOaScanSDCardOnMount);
		chboxOaHeuristics = (RightCheckBox) findViewById(R.id.checkBoxOnAccessHeuristics);
		chboxOaHeuristics.setChecked(bOaHeuristics);

		myExtensionsEnable = (RightCheckBox) findViewById(R.id.checkBoxExtensionsEnable);
		myExtensionDex = (RightCheckBox) findViewById(R.id.checkBoxExtensionDex);
		myExtensionSO = (RightCheckBox) findViewById(R.id.checkBoxExtensionSO);
		myExtensionArchive = (RightCheckBox) findViewById(R.id.checkBoxExtensionArchives);
		myExtensionOthers = (RightCheckBox) findViewById(R.id.checkBoxExtensionOthers);

		spOdArchiveNesting = (RightSpinner) findViewById(R.id.spinnerArchiveNesting);
		// A stored nesting from 1 to the item count selects position nesting - 1, so 3 selects
		// position 2. A value of 0, or one above the count, falls back to position 0 and nesting
		// 1.
		int iCount = spOdArchiveNesting.getCount();
		if (iCount > 0) {
			if ((iOdArchiveNesting > 0) && iOdArchiveNesting <= iCount) {
				spOdArchiveNesting.setSelection(iOdArchiveNesting - 1);
			} else {
				spOdArchiveNesting.setSelection(0);
				iOdArchiveNesting = 1;
			}
		}
		spOdStoredLogs = (RightSpinner) findViewById(R.id.spinnerStoredLogs);
		// The stored-logs index is used directly as the position when it lies in 0..count-1;
		// otherwise position 0 is selected.
		if (spOdStoredLogs.getCount() > iOdStoredLogs && iOdStoredLogs >= 0) {
			spOdStoredLogs.setSelection(iOdStoredLogs);
		} else {
			if (spOdStoredLogs.getCount() > 0) {
				spOdStoredLogs.setSelection(0);
				iOdStoredLogs = 1;
			}
		}
		spOdDefaultAction = (RightSpinner) findViewById(R.id.spinnerDefaultAction);
		// The default action follows the same rule: a valid index is the position, and anything
		// else selects position 0.
		if (spOdDefaultAction.getCount() > iOdDefaultAction && iOdDefaultAction >= 0) {
			spOdDefaultAction.setSelection(iOdDefaultAction);
		} else {
			if (spOdDefaultAction.getCount() > 0) {
				spOdDefaultAction.setSelection(0);
				iOdDefaultAction = 1;
			}
		}

		spOaArchiveNesting = (RightSpinner) findViewById(R.id.spinnerOnAccessArchiveNesting);
		// Same 1-based mapping as the on-demand nesting spinner.
		iCount = spOaArchiveNesting.getCount();
		if (iCount > 0) {
			if (iOaArchiveNesting > 0 && iOaArchiveNesting <= iCount) {
				spOaArchiveNesting.setSelection(iOaArchiveNesting - 1);
			} else {
				spOaArchiveNesting.setSelection(0);
				iOaArchiveNesting = 1;
			}
		}
		spOaDefaultAction = (RightSpinner) findViewById(R.id.spinnerOnAccessDefaultAction);
		if (spOaDefaultAction.getCount() > iOaDefaultAction && iOaDefaultAction >= 0) {
			spOaDefaultAction.setSelection(iOaDefaultAction);
		} else {
			if (spOaDefaultAction.getCount() > 0) {
				spOaDefaultAction.setSelection(0);
				iOaDefaultAction = 1;
			}
		} 
		
		// The toggle listener is attached before the extension boxes are filled in from the stored
		// mask and flag.
		myExtensionsEnable.setListener(new ExtensionsToggleListener(this));
		readExtensionValue(iOdExtensions, bExtensionsSensitive);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.antivirus_settings_menu, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the settings the same way Done does; every other key is ignored.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			saveAndGetBack();
			break;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Done saves the widget state; Cancel reloads the stored values and returns to
		// AntivirusActivity without writing.
		switch (item.getItemId()) {
		case R.id.Antivirus_Menu_Settings_Done:
			saveAndGetBack();
			break;
		case R.id.Antivirus_Menu_Settings_Cancel:
			getBack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}

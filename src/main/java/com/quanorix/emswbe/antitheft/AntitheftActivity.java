/*
 * Anti-theft main menu. It builds its entries from the current settings and feature state and
 * passes item clicks to AntitheftItemClickListener. onCreate loads the layout, caches the
 * application settings in a static field, tiles the gray background and fills the menu. onStart
 * rebuilds the menu so the entries follow setting changes. The trusted SIM entry appears only on
 * CDMA devices with settings flag "70001" off, and feature 3 only changes the recipients entry's
 * label.
 */
package com.quanorix.emswbe.antitheft;

import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;
import com.quanorix.emswbe.library.gui.NotificationActivity;
import com.quanorix.emswbe.main.HelpActivity;
import com.quanorix.emswbe.main.MenuItem;
import com.quanorix.emswbe.main.MenuItemAdapter;

public class AntitheftActivity extends NotificationActivity {
	MenuItemAdapter myItemsAdapter;
	ListView myMenuListView;
	/**
	 * Static, so it is shared across instances and keeps its value after an activity is destroyed.
	 * It is null until onCreate reads the settings.
	 */
	private static Preferences mySettings = null;

	private void initMenu() {
		// A new adapter on every call keeps repeated calls from onCreate and onStart from
		// duplicating entries.
		myItemsAdapter = new MenuItemAdapter(this, R.layout.listview_menu_item);

		boolean bNullGsmSimEnabled;
		// Missing settings count as flag off. For example, a CDMA device with the flag off adds
		// the trusted SIM entry first; with the flag on, or on a non-CDMA device, that entry is
		// left out.
		bNullGsmSimEnabled = (mySettings != null) ? mySettings.getFlag("70001") : false;
		boolean bNullSimPresent = Tools.isCdmaDevice(this) && !bNullGsmSimEnabled;
		if (bNullSimPresent) {
			myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_trustedsim), getResources()
					.getString(R.string.Antitheft_Menu_TrustedSim), TrustedSimActivity.class, 0));
		}

		// Both branches open RecipientCollectionActivity; feature 3 only swaps the label string.
		if (FeatureChecker.isFeatureActive(3)) {
			myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_trustedrecipients), getResources()
					.getString(R.string.ERA_Antitheft_Menu_AlertRecipients), RecipientCollectionActivity.class, 0));
		} else {
			myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_trustedrecipients), getResources()
					.getString(R.string.Antitheft_Menu_AlertRecipients), RecipientCollectionActivity.class, 0));
		}

		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_setting), getResources().getString(
				R.string.Antivirus_Menu_Settings), SettingsActivity.class, 0));

		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_smscommands), getResources()
				.getString(R.string.Antitheft_Menu_SMS_Commands), SmsCommandsActivity.class, 0));

		Intent helpActivity = new Intent(this, HelpActivity.class);
		// The help entry carries a prebuilt Intent with help file number 3 instead of a bare
		// class, so HelpActivity receives which file to show.
		helpActivity.putExtra("HELP_FILE_NAME", 3);
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_help), getResources().getString(
				R.string.Antivirus_Menu_Help), helpActivity, 0));

		myMenuListView.setAdapter(myItemsAdapter);
	}

	private void setMenuHeader(int resId) {
		AutoResizeTextView menuHeader = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader2);
		// Skips the header silently when the current layout has no textViewMenuHeader2 view.
		if (menuHeader != null) {
			menuHeader.setText(getResources().getString(resId));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// 1 is Window.FEATURE_NO_TITLE; Android requires it to be requested before
			// setContentView.
			this.requestWindowFeature(1);
			this.setContentView(R.layout.menu_layout_header);
			setMenuHeader(R.string.Antitheft_Menu_Header);
			EmsApplication ap = (EmsApplication) getApplication();
			mySettings = ap.getSettings();
			myMenuListView = (ListView) findViewById(R.id.menuListView);
			// Throwing here sends a missing list view to the catch below, where it is logged,
			// instead of failing later inside initMenu.
			if (myMenuListView == null) {
				throw new NullPointerException("Layout not set");
			}
			RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.relativeLayoutMenu);
			// The cast assumes pattern_gray is a bitmap. REPEAT on both axes tiles it across the
			// whole layout.
			BitmapDrawable bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.pattern_gray);
			bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			mainLayout.setBackgroundDrawable(bitmap);
			// Menu init
			initMenu();
			myMenuListView.setOnItemClickListener(new AntitheftItemClickListener(this));
		} catch (Exception e) {
			ProtectionFlags.getInstance().sendLog(4, -1073741824, 0x3000500,
					"AntitheftActivity.onCreate().catch+=" + e.getMessage());
			ProtectionFlags.getInstance().sendLog(4, -1073741824, 0x3000500,
					"AntitheftActivity.onCreate().printStackTrace+="
							+ ProtectionFlags.stackTraceToString(e.getStackTrace()));
			Log.d("EMS_GUI", String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart follows onCreate, so on first launch the menu is built twice. It is then rebuilt
		// on every return to this screen.
		initMenu();
		this.myItemsAdapter.notifyDataSetInvalidated();
	}

}

/*
 * Shows the remote-admin menu and drives the connect flow. initMenu rebuilds the three-row list on
 * every resume, so the connect row follows the "a0015" setting after returning from settings.
 * connect shows a cancellable progress dialog, creates a fresh ConnectHandler and starts
 * ConnectRunnable on a new thread. The result comes back through the handler, which shares
 * m_dialog and connectCancelled with this activity and CancelConnectListener.
 */
package com.quanorix.emswbe.ra.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.settings.Preferences;
import com.quanorix.emswbe.logging.Logger;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;
import com.quanorix.emswbe.main.HelpActivity;
import com.quanorix.emswbe.main.MenuItem;
import com.quanorix.emswbe.main.MenuItemAdapter;

public class RemoteAdminActivity extends Activity {
	private void debug(int loggingLevel, Object... message) {
		Logger.log(loggingLevel, RemoteAdminActivity.class, message);
	}
	
	/**
	 * Progress dialog of the latest connect, dismissed by ConnectHandler and again in onDestroy;
	 * null until the first connect.
	 */
	ProgressDialog m_dialog = null;
	/**
	 * Replaced on each connect before the worker thread starts, so the runnable posts to the
	 * handler of the latest attempt.
	 */
	Handler handler = null;
	MenuItemAdapter m_itemsAdapter;
	ListView m_menuListView;
	Preferences m_settings;
	/**
	 * Set by CancelConnectListener and cleared by ConnectHandler when it drops the result of the
	 * cancelled attempt.
	 */
	boolean connectCancelled;

	
	/**
	 * Checks the network here so an offline device gets an error dialog at once instead of a
	 * progress dialog; the worker thread checks again before calling native code.
	 */
	final void connect() {
		debug(1, "connect");
		m_dialog = new ProgressDialog(this);
		m_dialog.setTitle(R.string.connect_era);
		m_dialog.setIndeterminate(true);
		// v tomto prípade nie je možné zistiť koľko % je už pripojených počas komunikácie s ERA
		// preto progress bar je typu indeterminate a nemá priedušnica, ktorá by to graf. znázorňovala
		m_dialog.setMessage(getString(R.string.remote_admin_connecting_progress));
		m_dialog.setButton(getResources().getString(R.string.Button_Cancel), new CancelConnectListener(this));
		handler = new ConnectHandler(this);
		if (Tools.isNetworkAvailable(this)) {
			m_dialog.show();
			new Thread(new ConnectRunnable(this)).start();
		}
		else {
			Tools.showCustomDialog(this, getString(R.string.remote_admin_success_head), getString(R.string.ActivationErrorOther_00));
		}
		debug(32, "connect");
	}

	
	/**
	 * Builds a new adapter on each call; the row order must match the positions handled in
	 * MenuItemClickListener.
	 */
	private void initMenu() {
		m_itemsAdapter = 
				new MenuItemAdapter(this, R.layout.listview_menu_item);
		MenuItem connect = new MenuItem(getResources().getDrawable(R.drawable.menu_remote_admin_connect), getResources().getString(R.string.connect_era));
		m_itemsAdapter.add(connect);
		// Connect is enabled only while remote administration is switched on in settings; a
		// missing key counts as off.
		if (!((EmsApplication) getApplicationContext()).getSettings().getBoolean("a0015", false)) {
			connect.setEnabled(false);
		}
		else {
			connect.setEnabled(true);
		}
		m_itemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_setting), getResources().getString(R.string.Antivirus_Menu_Settings)));
		m_itemsAdapter.add(new MenuItem(getResources().getDrawable(R.drawable.icon_help), getResources().getString(R.string.Update_Menu_Help)));
		m_menuListView.setAdapter(m_itemsAdapter);
	}
	
	
	/**
	 * The header view is skipped if the layout has no view with that id.
	 */
	private void setMenuHeader(int resource) {
		AutoResizeTextView menutextHeader = (AutoResizeTextView)findViewById(R.id.textViewMenuHeader2);
		if (menutextHeader != null) {
			menutextHeader.setText(getResources().getString(resource));
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.menu_layout_header);
		setMenuHeader(R.string.ra_header);

		m_settings = ((EmsApplication) getApplicationContext()).getSettings();

		m_menuListView = (ListView)findViewById(R.id.menuListView);
		RelativeLayout m_layout = (RelativeLayout) findViewById(R.id.relativeLayoutMenu);
		BitmapDrawable bg = (BitmapDrawable)getResources().getDrawable(R.drawable.pattern_gray);
		bg.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		m_layout.setBackgroundDrawable(bg);
		m_menuListView.setOnItemClickListener(new MenuItemClickListener(this));
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing when the activity is torn down, e.g. during a connect.
		if (m_dialog != null) {
			m_dialog.dismiss();
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onResume() {
		// Built here rather than in onCreate so the menu reflects settings changed on the settings
		// screen.
		super.onResume();
		initMenu();
	}
	
	
	protected void showHelp() {
		Intent myIntent = new Intent(this, HelpActivity.class);
		myIntent.putExtra("HELP_FILE_NAME", 7);
		startActivity(myIntent);
	}

	
	protected void showSettingsActivity() {
		Intent myIntent = new Intent(this, SettingsRemoteAdminActivity.class);
		startActivity(myIntent);
	}
}

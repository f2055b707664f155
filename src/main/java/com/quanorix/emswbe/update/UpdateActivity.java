/*
 * Shows the update screen: a three-row menu on a tiled background whose taps go through
 * MenuItemClickListener to start a manual update, open SettingsActivity or open help. A manual
 * update runs only while the license is active. It creates a VirusDbUpdater once, passes it the
 * server from settings and the stored credentials, shows an indeterminate progress dialog and then
 * waits. Results arrive as messages in UpdateMessageHandler, which dismisses the dialog and shows
 * a toast or an error dialog built by showErrorDialog.
 */
package com.quanorix.emswbe.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;
import com.quanorix.emswbe.main.HelpActivity;
import com.quanorix.emswbe.main.MenuItem;
import com.quanorix.emswbe.main.MenuItemAdapter;
import com.quanorix.emswbe.update.virusdb.UpdateCallback;
import com.quanorix.emswbe.update.virusdb.VirusDbUpdater;

public class UpdateActivity extends Activity {

	MenuItemAdapter myItemsAdapter;

	ListView myMenuListView;

	Activity myActivity;

	ActivationStatusProvider myLicenceState;

    /**
     * Created on the first manual update and reused after that. startManualUpdate casts it to
     * VirusDbUpdater to attach the progress handler.
     */
    UpdateCallback myUpdater;

	/**
	 * Progress dialog box shown during a manual update
	 */
	ProgressDialog myProgressDlg;

	/**
	 * Handler used for query update progress
	 */
	private final Handler myProgressHandler = new UpdateMessageHandler(this);


    /**
	 * Initialize whole menu
	 */
	private void initMenu() {
		// The order of the three add calls fixes the row positions that MenuItemClickListener
		// switches on, so reordering here needs a matching change there.
		myItemsAdapter = new MenuItemAdapter(this, R.layout.listview_menu_item);
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(
				R.drawable.icon_update), getResources().getString(
				R.string.Update_Menu_UpdateNow)));
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(
				R.drawable.icon_setting), getResources().getString(
				R.string.Update_Menu_Settings)));
		myItemsAdapter.add(new MenuItem(getResources().getDrawable(
				R.drawable.icon_help), getResources().getString(
				R.string.Update_Menu_Help)));

		myMenuListView.setAdapter(myItemsAdapter);
	}

	private void setMenuHeader(int id_label) {
		AutoResizeTextView headerText = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader2);
		// The header text is set only if the current layout contains the header view.
		if (headerText != null)
			headerText.setText(getResources().getString(id_label));
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup, including the NullPointerException thrown when the list view
		// is missing, is only logged, so the screen can come up without a working menu.
		try {
			// removal of title bar
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Load Layout design
			setContentView(R.layout.menu_layout_header);

			setMenuHeader(R.string.Update_Menu_Header);

			myActivity = UpdateActivity.this;

			myMenuListView = (ListView) findViewById(R.id.menuListView);

			if (myMenuListView == null)
				throw new NullPointerException("Layout not set"); //$NON-NLS-1$

			// The application object also serves as the license status provider that
			// startManualUpdate checks.
			myLicenceState = (EmsApplication) getApplication();

			RelativeLayout background = (RelativeLayout) findViewById(R.id.relativeLayoutMenu);
			BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(
					R.drawable.pattern_gray);
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			background.setBackgroundDrawable(bg);

			initMenu();
			// One progress dialog is created here and reused for every update. onDestroy dismisses
			// it if it is still showing.
			myProgressDlg = new ProgressDialog(this);
			myProgressDlg.setIndeterminate(true);

			// Link with onClickListener
			myMenuListView.setOnItemClickListener(new MenuItemClickListener(this));

		} catch (Exception e) {
			android.util.Log.d("EMS_GUI", String.valueOf(e.getMessage())); //$NON-NLS-1$
		}

	}

    @Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before super.onDestroy so a showing dialog does not outlive the
		// activity's window.
		if (myProgressDlg != null && myProgressDlg.isShowing()) {
			myProgressDlg.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Inflates default_dialog1_layout, fills in the title, the message and an OK button, then
	 * shows the result as an AlertDialog sized to the screen.
	 */
	public void showErrorDialog(Activity p_activity, String p_title, String p_error) {

		LayoutInflater inflater = (LayoutInflater) p_activity
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.default_dialog1_layout,
				(ViewGroup) p_activity
						.findViewById(R.id.layoutDefaultDialog2));

		Button buttonPositive = (Button) layout
				.findViewById(R.id.buttonPositive);

		buttonPositive.setText(R.string.Button_Ok);

		TextView dialogTitle = (TextView) layout
				.findViewById(R.id.textViewDialogTitle);
		dialogTitle.setText(p_title);

		TextView textMessage = (TextView) layout
				.findViewById(R.id.textViewMessage);
		textMessage.setText(p_error);

		AlertDialog alertDlg = null;
		try {
			// show() is called before setContentView so that the dialog window exists when its
			// content and width are set. The width is the display width minus 40 pixels, e.g. 440
			// on a 480-wide display.
			alertDlg = new AlertDialog.Builder(p_activity).show();
			alertDlg.setContentView(layout);
			Window window = getWindow();
			if (window != null) {
				alertDlg.getWindow().setLayout(
						window.getWindowManager().getDefaultDisplay()
								.getWidth() - 40, ViewGroup.LayoutParams.WRAP_CONTENT);

				// The OK listener is attached only when this activity has a window. Tapping OK
				// dismisses the dialog and also runs the program version check.
				buttonPositive.setOnClickListener(new UpdateDialogDismissListener(this, alertDlg));
			}
		} catch (WindowManager.BadTokenException wmbte) {
			// A BadTokenException, raised when the activity's window token is no longer valid, is
			// only logged and no dialog appears.
			if (LogFile.loggingEnabled) {
				android.util.Log.d("Ems", String.valueOf(wmbte.getMessage())); //$NON-NLS-1$
			}
		}

	}

	/**
	 * Create intent, that starts Help Activity to show proper help
	 */
	protected void showHelp() {
		Intent intent = new Intent(UpdateActivity.this, HelpActivity.class);
		// The help page is chosen by the index 5, passed in the HELP_FILE_NAME extra.
		int helpFileIndex = 5;
		intent.putExtra("HELP_FILE_NAME", helpFileIndex);

		startActivity(intent);
	}

	/**
	 * Starts SettingActivity
	 */
	protected void showSettingsActivity() {

		Intent i = new Intent(this, SettingsActivity.class);

		startActivity(i);
	}

	protected void startManualUpdate() {
        if (myUpdater == null) {
            myUpdater = new VirusDbUpdater(getApplicationContext(), ((EmsApplication) getApplication()).getSettings());
        }

		// The server comes from settings key "40090003", with a fixed host as the default.
		String server = ((EmsApplication) this.getApplicationContext()).getSettings()
				.getString("40090003", "update-server.example"); //$NON-NLS-1$

		// Without an active license nothing happens: no dialog is shown and no update starts.
		if (myLicenceState.isLicenseActive()) {
			try {
				// Both credentials are read before the handler is set or the dialog shown, so a
				// PasswordManagerException leaves no progress dialog open.
				String userName = myLicenceState.getStateObj().getUserName();
				String password = myLicenceState.getStateObj().getPassword();


                ((VirusDbUpdater)myUpdater).setHandler(myProgressHandler);
				// The handler is attached and the dialog shown before startUpdate, so both are in
				// place before the update begins.
				showProgressDialogBox();
				myUpdater.startUpdate(server, userName, password);
			} catch (PasswordManagerException pme) {
				// A failure to read the credentials is printed and the update does not start.
				pme.printStackTrace();
			}

		}


	}

	private void showProgressDialogBox() {
		myProgressDlg.setMessage(getResources().getString(
				R.string.Update_Upgrading_DialogProgress_Message));

		// Cancel only dismisses the dialog through ProgressCancelListener.
		myProgressDlg.setButton(getResources().getString(
				R.string.Button_Cancel), new ProgressCancelListener(this));

		myProgressDlg.show();
	}

}

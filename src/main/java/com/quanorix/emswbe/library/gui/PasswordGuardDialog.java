/*
 * Shows a full-screen password prompt that stands in front of starting an activity for one module.
 * show() checks PasswordManager: when the module carries no flag, the target activity starts at
 * once and the dialog never appears. verifyPassword tries the entered text first as the module
 * password, then as an activation code, and otherwise counts a failure. The failure counter and
 * the help views it reveals are shared with dispatchKeyEvent and onRestoreInstanceState, which
 * both reset them. The listeners attached in onStart and in the constructors receive this dialog
 * instance.
 */
package com.quanorix.emswbe.library.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.main.MainActivity;
import com.quanorix.emswbe.main.UninstallWizard;

public class PasswordGuardDialog extends Dialog {

	EditText myPasswordText;
	Button myOkButton;
	/**
	 * Counts consecutive wrong entries. It is reset to 0 on a correct password, on state restore,
	 * and on the guarded keys while no input method is active.
	 */
	int myTryCounter;
	/**
	 * This intent is started on success, or from show() when the module is not flagged.
	 * verifyPassword reads its component class name, so it must carry an explicit component.
	 */
	Intent myActivity;
	/**
	 * This module id is passed to both isFlagSet and checkPasswordForFlag.
	 */
	int myModule;
	final Context myContext;
	/**
	 * Only the Class constructor sets this field.
	 */
	Class myActivityToStart;
	Button buttonSupportRequest;

	/**
	 * Intent variant. Unlike the Class variant, it also adds FLAG_BLUR_BEHIND and starts with the
	 * request-result label hidden and empty.
	 */
	public PasswordGuardDialog(Context context, Intent activity, int moduleID) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.password_guard_layout);

		// When FeatureChecker reports feature 3 active, the banner image is replaced with the
		// alternative drawable.
		if (FeatureChecker.isFeatureActive(3)) {
			ImageView img = (ImageView) findViewById(R.id.imageView1);
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.main_banner_title_be));
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		myContext = context;
		myModule = moduleID;
		myPasswordText = (EditText) findViewById(R.id.editTextPassword);

		buttonSupportRequest = (Button) this.findViewById(R.id.buttonSendRequest);
		TextView tvRequestResult = (TextView) this.findViewById(R.id.textViewRequestResult);
		tvRequestResult.setVisibility(View.GONE);
		tvRequestResult.setText("");
		buttonSupportRequest.setOnClickListener(new PasswordSupportClickListener(this));

		myPasswordText.addTextChangedListener(new PasswordTextWatcher(this));
		// setBackground reads myContext, so it must run after the assignment above.
		setBackground();
		myOkButton = (Button) findViewById(R.id.unlockButton);

		myTryCounter = 0;
		myActivity = activity;

	}

	/**
	 * Builds its own intent from the given class, so the component that verifyPassword inspects is
	 * always set.
	 */
	public PasswordGuardDialog(Context context, Class activity, int moduleID) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.password_guard_layout);

		if (FeatureChecker.isFeatureActive(3)) {
			ImageView img = (ImageView) findViewById(R.id.imageView1);
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.main_banner_title_be));
		}

		myContext = context;
		myModule = moduleID;
		myActivityToStart = activity;

		myPasswordText = (EditText) findViewById(R.id.editTextPassword);

		buttonSupportRequest = (Button) this.findViewById(R.id.buttonSendRequest);
		buttonSupportRequest.setOnClickListener(new PasswordSupportClickListener(this));

		myPasswordText.addTextChangedListener(new PasswordTextWatcher(this));

		myOkButton = (Button) findViewById(R.id.unlockButton);

		myTryCounter = 0;
		myActivity = new Intent(getContext(), myActivityToStart);

		setBackground();
	}

	/**
	 * Tiles the pattern drawable in both directions across the root layout. The cast requires that
	 * resource to be a bitmap drawable.
	 */
	private void setBackground() {
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.relativeLayoutLockActivity);
		BitmapDrawable bitmap = (BitmapDrawable) myContext.getResources().getDrawable(R.drawable.pattern_gray);
		bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mainLayout.setBackgroundDrawable(bitmap);
	}

	/**
	 * The field is read and cleared straight away, so typed text never stays in the box after a
	 * try.
	 */
	final void verifyPassword() {
		try {
			if (!PasswordManager.init(myContext).isPasswordSet()) {
				dismiss();
			}

			String s = myPasswordText.getText().toString().trim();
			myPasswordText.getText().clear();
			// Empty or whitespace-only input does nothing: it is neither checked nor counted as a
			// failure.
			if (s != null && s.length() > 0) {
				if ((PasswordManager.init(myContext)).checkPasswordForFlag(myModule, s)) {
					myTryCounter = 0;
					// When the target is the uninstall wizard, the setting "7000c" is set to false
					// and the wizard's static flag is raised before the wizard starts.
					if (myActivity.getComponent().getClassName().equalsIgnoreCase("com.quanorix.emswbe.main.UninstallWizard")) {
						final EmsApplication application = (EmsApplication) myContext.getApplicationContext();
						application.getSettings().setBoolean("7000c", false);
						UninstallWizard.REMOVE_FROM_WIZARD = true;
					}
					// The dialog is dismissed before the guarded activity is launched.
					dismiss();
					getContext().startActivity(myActivity);
				} else if (Tools.checkActivationCode(myContext, s)) {
					if ((PasswordManager.init(myContext)).restorePassword()) {
						Intent restartIntent = new Intent(myContext, MainActivity.class);
						restartIntent.setAction("RECHECK_ACTIVATION");
						myContext.startActivity(restartIntent);
						dismiss();
					}
				} else {
					// Worked through: failures 1 and 2 only count. The 3rd shows the reminder
					// label if the stored value is non-blank. The 4th also hides the soft keyboard
					// and reveals the reset help and support button. The 5th and later repeat the
					// reveal without hiding the keyboard again.
					myTryCounter++;
					if (myTryCounter >= 3) {
						// The value returned by getPasswordHash is what the reminder label
						// displays.
						String s1 = (PasswordManager.init(myContext)).getPasswordHash();
						if (s1 != null && s1.trim().length() > 0) {
							TextView passwordHashLabel = (TextView) findViewById(R.id.textViewReminderPhrase);
							passwordHashLabel.setVisibility(View.VISIBLE);
							passwordHashLabel.setText(PasswordManager.init(myContext).getPasswordHash());
						}
						if (myTryCounter > 3) {
							if (myTryCounter == 4) {
								InputMethodManager inputManager = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(myPasswordText.getWindowToken(), 0);
							}
							TextView helpToResetUserPass = (TextView) findViewById(R.id.textViewResetPassText);

							// The help text is built from part one, the SMS command prefix, a
							// space, the reset command and part two. Feature 3 picks which pair of
							// part resources is used.
							if (FeatureChecker.isFeatureActive(3))
								helpToResetUserPass.setText(myContext.getResources().getString(R.string.ERA_WrongPassword_Dialog_RestorePassPartOne) + myContext.getResources().getString(R.string.Antitheft_SMS_CMD_prefix) + " " + myContext.getResources().getString(R.string.Antitheft_SMS_CMD_ResetPsswd) + myContext.getResources().getString(R.string.ERA_WrongPassword_Dialog_RestorePassPartTwo));
							else
								helpToResetUserPass.setText(myContext.getResources().getString(R.string.WrongPassword_Dialog_RestorePassPartOne) + myContext.getResources().getString(R.string.Antitheft_SMS_CMD_prefix) + " " + myContext.getResources().getString(R.string.Antitheft_SMS_CMD_ResetPsswd) + myContext.getResources().getString(R.string.WrongPassword_Dialog_RestorePassPartTwo));

							helpToResetUserPass.setVisibility(View.VISIBLE);
							buttonSupportRequest.setVisibility(View.VISIBLE);
							// As long as the support button stays disabled, each later failure
							// shows the result label again with FeedBack_Success.
							if (!buttonSupportRequest.isEnabled()) {
								TextView tvRequestResult = (TextView) this.findViewById(R.id.textViewRequestResult);
								tvRequestResult.setVisibility(View.VISIBLE);
								tvRequestResult.setText(myContext.getResources().getString(R.string.FeedBack_Success));
							}
						}
					}
				}
			}
		} catch (PasswordManagerException e) {
			if (LogFile.loggingEnabled)
				Log.e("Ems", String.valueOf(e.getMessage()));
			e.printStackTrace();
			throw new RuntimeException();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Home, back, call, end-call, camera and power clear the failure state, but only when
		// InputMethodManager reports no active input. The event is always passed on to super, so
		// it is not consumed here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME || event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_CALL || event.getKeyCode() == KeyEvent.KEYCODE_ENDCALL || event.getKeyCode() == KeyEvent.KEYCODE_CAMERA
				|| event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
			InputMethodManager inputManager = (InputMethodManager) myContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (!inputManager.isActive()) {
				myTryCounter = 0;

				TextView helpToResetUserPass = (TextView) findViewById(R.id.textViewResetPassText);
				helpToResetUserPass.setText("");
				helpToResetUserPass.setVisibility(View.GONE);
				buttonSupportRequest.setVisibility(View.GONE);

				TextView passwordHashLabel = (TextView) findViewById(R.id.textViewReminderPhrase);
				passwordHashLabel.setVisibility(View.GONE);
				passwordHashLabel.setText("");

				final TextView tvResult = (TextView) this.findViewById(R.id.textViewRequestResult);
				tvResult.setVisibility(View.GONE);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * After the base restore, the failed-attempt state and every help view are cleared, so a
	 * restored dialog starts fresh.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		myTryCounter = 0;

		TextView helpToResetUserPass = (TextView) findViewById(R.id.textViewResetPassText);
		helpToResetUserPass.setText("");
		helpToResetUserPass.setVisibility(View.GONE);
		buttonSupportRequest.setVisibility(View.GONE);

		TextView passwordHashLabel = (TextView) findViewById(R.id.textViewReminderPhrase);
		passwordHashLabel.setVisibility(View.GONE);
		passwordHashLabel.setText("");

		final TextView tvResult = (TextView) this.findViewById(R.id.textViewRequestResult);
		tvResult.setVisibility(View.GONE);
	}

	/**
	 * Click and editor-action listeners are attached on every start. They rely on the views the
	 * constructors have already found.
	 */
	@Override
	public void onStart() {
		myOkButton.setOnClickListener(new UnlockClickListener(this));
		myPasswordText.setOnEditorActionListener(new PasswordEditorActionListener(this));
	}

	/**
	 * If the module has no flag, the target activity starts and the dialog itself is not shown.
	 */
	@Override
	public void show() {
		try {
			if (!PasswordManager.init(myContext).isFlagSet(myModule)) {
				getContext().startActivity(myActivity);
			} else {
				super.show();
			}
		} catch (PasswordManagerException e) {
			if (LogFile.loggingEnabled)
				Log.d("Ems", String.valueOf(e.getMessage()));
			e.printStackTrace();
			throw new RuntimeException();
		}

	}

}

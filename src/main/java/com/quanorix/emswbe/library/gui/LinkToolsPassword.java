/*
 * Password prompt that guards a link: the link string passed in is applied through
 * EmsUrlHandler.applySettings only after the entered password passes the check for flag 64. The
 * constructor inflates the layout and finds the views, onStart attaches the OK handler, and
 * verifyPassword runs the check and closes the dialog. When no password is set, or the password
 * manager throws, the dialog closes without applying the link; a wrong password keeps it open.
 */
package com.quanorix.emswbe.library.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.EmsUrlHandler;
import com.quanorix.emswbe.library.FeatureChecker;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.PasswordManagerException;

public class LinkToolsPassword extends Dialog {

	/**
	 * Compile-time constant set to true, so every Log.i guarded by it runs, including the one that
	 * prints the link.
	 */
	private static final boolean bLocDbgMsg = true;

	final Context myContext;
	Button myOkButton;
	EditText myPasswordText;
	String mystrLinkToProcess;

	public LinkToolsPassword(Context context, String strLinkToProcess) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		if (bLocDbgMsg) {
			Log.i("Ems",
					"+LinkToolsPassword LinkToolsPassword strLinkToProcess="
							+ strLinkToProcess);
		}
		myContext = context;
		mystrLinkToProcess = strLinkToProcess;
		setContentView(R.layout.password_guard_layout);
		// Feature 3 swaps in a different banner drawable; otherwise the layout's image stays.
		if (FeatureChecker.isFeatureActive(3)) {
			ImageView imageViewTitle = (ImageView) findViewById(R.id.imageView1);
			imageViewTitle.setImageDrawable(myContext.getResources()
					.getDrawable(R.drawable.main_banner_title_be));
		}
		myPasswordText = (EditText) findViewById(R.id.editTextPassword);
		myOkButton = (Button) findViewById(R.id.unlockButton);
		// Must follow setContentView, because setBackground looks up a view in the inflated
		// layout.
		setBackground();

		if (bLocDbgMsg) {
			Log.i("Ems", "-LinkToolsPassword LinkToolsPassword");
		}
	}

	private void setBackground() {
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutLockActivity);
		BitmapDrawable bd = (BitmapDrawable) myContext.getResources()
				.getDrawable(R.drawable.pattern_gray);
		// Tiles the pattern in both directions instead of stretching it; the cast requires the
		// drawable resource to be a bitmap.
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		relativeLayout.setBackgroundDrawable(bd);
	}

	@Override
	public void onStart() {
		// The listener is attached on each start, replacing any earlier one.
		myOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				verifyPassword();
			}
		});
	}

	final void verifyPassword() {

		try {
			if (bLocDbgMsg) {
				Log.i("Ems", "+LinkToolsPassword verifyPassword");
			}

			if (PasswordManager.init(myContext).isPasswordSet()) {
				if (bLocDbgMsg) {
					Log.i("Ems",
							"+LinkToolsPassword verifyPassword isPasswordStored");
				}
				// The field is cleared right after it is read, so a rejected password has to be
				// typed again.
				String password = myPasswordText.getText().toString().trim();
				myPasswordText.getText().clear();

				if (password != null && password.length() > 0) {
					if (bLocDbgMsg) {
						Log.i("Ems",
								"+LinkToolsPassword verifyPassword password != null");
					}

					// A failed check does nothing further: no message is shown, and the dialog
					// stays open with an empty field.
					if (PasswordManager.init(myContext).checkPasswordForFlag(
							64,
							password)) {
						if (bLocDbgMsg) {
							Log.i("Ems",
									"+LinkToolsPassword verifyPassword checkPassword");
						}

						EmsUrlHandler.applySettings(mystrLinkToProcess);
						dismiss();
					}
				}
			} else {

				// No password is configured, so the dialog closes and the link is not applied.
				dismiss();
			}
			if (bLocDbgMsg) {
				Log.i("Ems", "-LinkToolsPassword verifyPassword");
			}
		} catch (PasswordManagerException e) {
			// A password manager failure also closes the dialog without applying the link.
			dismiss();
		}
	}

}

/*
 * Blurred message dialog with an OK button, an optional title string resource and an optional
 * message. Its width is fixed in show() as the display width minus 40 px.
 */
package com.quanorix.emswbe.library.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emswbe.R;

public class WrongPasswordDialog extends Dialog {

	final Button myOkButton;
	final TextView myTextView;

	/**
	 * Delegates to the String constructor first, so the layout exists before the title is looked
	 * up. logMsgID must be a string resource id.
	 */
	public WrongPasswordDialog(Context context, int logMsgID, String msg) {
		this(context, msg);
		((TextView) findViewById(R.id.textViewDialogTitle)).setText(logMsgID);
	}

	public WrongPasswordDialog(Context context, String msg) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.wrong_password_layout);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		myOkButton = (Button) findViewById(R.id.okButton);
		myTextView = (TextView) findViewById(R.id.textViewMessage);

		// An empty message keeps the text defined in the layout.
		if (msg.length() > 0) {
			myTextView.setText(msg);
		}

	}

	@Override
	public void onStart() {
		// The OK listener is attached on every start and receives this dialog.
		myOkButton.setOnClickListener(new WrongPasswordOkListener(this));
	}

	@Override
	public void show() {
		super.show();
		getWindow().setLayout(getWindow().getWindowManager().getDefaultDisplay().getWidth() - 40, WindowManager.LayoutParams.WRAP_CONTENT);

	}
}

/*
 * Shows an alert built from the wrong_password layout, with a blurred background and one OK
 * button. The activity constructor fills in the title and message from string resource ids and
 * makes OK also finish that activity. The context constructor keeps the layout's texts, and its OK
 * button only dismisses. show widens the window to the screen width less 40 pixels.
 */
package com.quanorix.emswbe.library.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emswbe.R;

/**
 * Dialog with a title, a message and an OK button.
 */
public class LowMemoryDialog extends Dialog {

	final Activity myActivity;
	final Button myOkButton;

	public LowMemoryDialog(Activity activity, int title, int text) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);

		myActivity = activity;

		setContentView(R.layout.wrong_password_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		myOkButton = (Button) findViewById(R.id.okButton);

		TextView numberText = (TextView) findViewById(R.id.textViewDialogTitle);
		// setText(int) treats title as a string resource id, not as a number to print.
		numberText.setText(title);
		TextView messageText = (TextView) findViewById(R.id.textViewMessage);
		messageText.setText(text);
	}

	public LowMemoryDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		setContentView(R.layout.wrong_password_layout);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// With no activity, the OK handler skips finish and only dismisses.
		myActivity = null;
		myOkButton = (Button) findViewById(R.id.okButton);
	}

	@Override
	public void onStart() {
		myOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (myActivity != null) {
					// finish runs before dismiss, so the owning activity closes together with the
					// dialog.
					myActivity.finish();
				}
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		int nScreenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// Sized after super.show(); on a 720-pixel-wide display the window is 680 pixels wide, and
		// its height wraps the content.
		getWindow().setLayout(nScreenWidth - 40,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}

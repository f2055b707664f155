/*
 * Dialog built on the same about layout as AboutActivity; it keeps the creating context and
 * references to the last-update and version text views, and its onStart adds nothing beyond the
 * superclass.
 */
package com.quanorix.emswbe.main;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quanorix.emswbe.R;

public class AboutDialog extends Dialog
{
	final TextView myTextViewLastUpdate;
	final TextView myTextViewVersionInfo;

	final Context myContext;

	public AboutDialog(Context context)
	{
		super(context);

		this.setContentView(R.layout.main_about_dialog);
		myContext = context;

		myTextViewLastUpdate = (TextView) findViewById(R.id.textViewLastUpdate);
		myTextViewVersionInfo = (TextView) findViewById(R.id.textViewVersions);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

}

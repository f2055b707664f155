/*
 * Handles the Knowledge Base dialog's positive button. If the dialog is still showing, it is
 * dismissed and a view intent opens one of two fixed web pages, chosen by
 * FeatureChecker.isFeatureActive(3).
 */
package com.quanorix.emswbe.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class KnowledgeBaseClickListener implements View.OnClickListener
{
	final DiagnosticsHelper owner;
	final AlertDialog dialog;
	final Activity activity;

	KnowledgeBaseClickListener(DiagnosticsHelper owner, AlertDialog dialog, Activity activity)
	{
		this.owner = owner;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		if (dialog.isShowing())
		{
			dialog.dismiss();
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			// NEW_TASK lets the view start outside the current task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(FeatureChecker.isFeatureActive(3) ? "http://kb.example/endpoint-android/" : "http://kb.example/android"));
			activity.startActivity(intent);
		}
	}
};

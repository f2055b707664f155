/*
 * Sends the feedback off the UI thread. onPreExecute shows a progress dialog stored on the
 * activity, and doInBackground keeps sendFile's code in result. onPostExecute clears the form and
 * closes the dialog; on 0 it toasts success, logs and finishes, and on 1 it shows a server-error
 * dialog and logs.
 */
package com.quanorix.emswbe.main;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;

class SendRequestTask extends AsyncTask<String, Integer, Void> {
	
	final FeedbackActivity activity;
	SendRequestTask(FeedbackActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs afterwards
	 * on the UI thread; codes other than 0 and 1 give no message at all.
	 */
	int result = 0;
	
	@Override
	protected Void doInBackground(String... params) {
		result = activity.sendFile(activity.isSendAttach);
		return null;
	}


	@Override
	protected void onPostExecute(Void v) {

		activity.clearForm();
		if (activity.m_progressDialog != null) {
			activity.m_progressDialog.dismiss();
		}
		if (result == 0)
		{
			Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.FeedBack_Success), Toast.LENGTH_LONG).show();
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904, 
					"FeedbackActivity.controlInput().result+=true");
			activity.finish();
		}
		else if (result == 1)
		{
			Tools.showCustomDialog(activity, activity.getApplicationContext().getResources().getString(R.string.FeedBack_Server_Error1), activity.getApplicationContext().getResources().getString(R.string.FeedBack_Server_Error3));
			ProtectionFlags.getInstance().sendLog(256, 268435456, 50331904, 
					"FeedbackActivity.controlInput().result+=false");
		}
		
	}
	
	@Override
	protected void onPreExecute() {
	
		super.onPreExecute();
		activity.m_progressDialog = ProgressDialog.show(activity, "", " ");
		activity.m_progressDialog.setContentView(R.layout.progress_dialog_layout);
		activity.m_progressDialog.show();
	}

	
}

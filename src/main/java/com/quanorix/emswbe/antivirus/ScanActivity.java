/*
 * A base activity for scan screens that holds at most one progress dialog reference and forwards
 * scan progress callbacks to it. Subclasses call showScanDialog when a scan starts or resumes, and
 * onStop dismisses the dialog and drops the reference. Progress updates that arrive while no
 * dialog is held are silently ignored.
 */
package com.quanorix.emswbe.antivirus;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;

public abstract class ScanActivity extends Activity implements ScanProgressListener {
	
	/**
	 * Null whenever no progress dialog is held; both update methods check it before forwarding.
	 */
	private ScanDialog m_scanProgressDialog = null;
	
	protected void setMenuHeader(int resourceID) {
		AutoResizeTextView headerText = (AutoResizeTextView)findViewById(R.id.textViewMenuHeader2);
		if (headerText != null) {
			headerText.setText(getResources().getString(resourceID));
		}
	}
	
	protected void showScanDialog() {
		m_scanProgressDialog = new ScanDialog(this);
		m_scanProgressDialog.show();
	}
	
	protected void hideScanDialog() {
		if (m_scanProgressDialog != null) {
			m_scanProgressDialog.dismiss();
			// Clearing the reference makes later progress callbacks do nothing instead of updating
			// a dismissed dialog.
			m_scanProgressDialog = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any setContentView, so subclasses set their
        // layout only after calling this.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		hideScanDialog();		
	}

	
	/* (non-Javadoc)
	 * @see com.quanorix.emswbe.antivirus.ScanProgressListener#updateMessage(java.lang.String)
	 */
	public void updateMessage(String msg) {
		if (m_scanProgressDialog != null) {
			m_scanProgressDialog.ActualyScannedFile(msg);
		}
	}

	/* (non-Javadoc)
	 * @see com.quanorix.emswbe.antivirus.ScanProgressListener#updateScanId(int)
	 */
	public void updateScanId(int id) {
		if (m_scanProgressDialog != null) {
			m_scanProgressDialog.setIdScan(id);
		}
	}

}

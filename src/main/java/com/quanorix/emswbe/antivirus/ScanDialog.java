/*
 * A translucent dialog with a blurred background that shows the name of the file being scanned and
 * has a Stop button handled by ScanDialogCancelListener. Names longer than 30 characters are
 * shortened to "..." followed by their last 27 characters, so the shown text never exceeds 30
 * characters. ActualyScannedFile applies a new name straight away, while updateResultsInUi applies
 * the same shortening to the stored name and is wrapped in a ScanDialogUiUpdater runnable that can
 * be posted to myHandler.
 */
package com.quanorix.emswbe.antivirus;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emswbe.R;

public class ScanDialog extends Dialog {
	
	boolean bLocDbgMsg = false;
	TextView myActualFileNameTextView = null;
	String  myFileName = null;
	int scanId;
	
	/**
	 * The Handler is bound to the thread that constructs the dialog.
	 */
	final Handler myHandler = new Handler();
	
	final Runnable mUpdateResults = new ScanDialogUiUpdater(this);
	
	final void updateResultsInUi() {
		if(myFileName != null){
			int l = myFileName.length();
			if(l > 30)
    			myFileName = "..." + myFileName.subSequence(l - 27, l);
		}
		if(myActualFileNameTextView != null){
			if(myFileName != null)
				myActualFileNameTextView.setText(myFileName);
			else
				myActualFileNameTextView.setText("...");
		}
		
	}
	
	  public ScanDialog(Context context) {
		    super(context, android.R.style.Theme_Translucent_NoTitleBar);
		    
		    this.setContentView(R.layout.antivirus_scan_dlg);
		    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			
		    myActualFileNameTextView = (TextView)findViewById(R.id.fileNameText);
			
			Button StopButton = (Button)this.findViewById(R.id.ScanDlgCancel);
			StopButton.setOnClickListener(new ScanDialogCancelListener(this));
			
			if(myActualFileNameTextView != null){
					// Placeholder shown until the first file name arrives.
					myActualFileNameTextView.setText("...");
			}
	}
	
	public void ActualyScannedFile(String fileName) {
			myFileName = fileName;
			
			if(myFileName != null){
				int l = myFileName.length();
				if (l > 30)
	    			myFileName = "..." + myFileName.subSequence(l - 27, l);
			}
			
			if(myActualFileNameTextView != null){
				if(myFileName != null)
					myActualFileNameTextView.setText(myFileName);
				else
					myActualFileNameTextView.setText("...");
			}
			
	}
	
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back closes the dialog; every key is consumed because true is returned in all cases.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            dismiss();
	        }
	        return true;
	    }
	  
	  /** Sets the scan id */
	  public void setIdScan(int id){
		  scanId = id;
	  }

}

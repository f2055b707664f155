/*
 * A full-screen translucent dialog that shows a detected threat's name and file path and lets the
 * user pick how to handle it from a spinner. The constructor preselects the spinner from one of
 * two stored settings, chosen by whether the threat came from an on-demand scan or from another
 * source. setThreatInfo has to be called before Done is pressed, because delete and quarantine act
 * on the path it stores. Done, Cancel and any key press each report one action code to the
 * ThreatResolver callback and then dismiss the dialog.
 */
package com.quanorix.emswbe.antivirus;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.gui.RightSpinner;

public class OnAccessDlgVirusFound extends Dialog implements View.OnClickListener {
	/**
	 * Path of the flagged file, null until setThreatInfo runs; sendThreatResolveAction deletes or
	 * quarantines exactly this path.
	 */
	private String m_path = null;
	private String m_virusName = null;
	/**
	 * Receives the single action code produced by a button click or key press, just before the
	 * dialog dismisses itself.
	 */
	private ThreatResolver m_threatResolveActionCallback = null;
	
	private RightSpinner m_spinner;
	private TextView m_virusNameTextView;
	private TextView m_pathTextView;
	
////////////////////////////////////////////////////////////////////////////////////////////////
//	 	Constructor / Initializer
////////////////////////////////////////////////////////////////////////////////////////////////
	public OnAccessDlgVirusFound(Context context, int threatSourceId, ThreatResolver threatResolverCaller) {
		super (context, android.R.style.Theme_Translucent_NoTitleBar);
		this.setContentView(R.layout.antivirus_dlgvirusfound_layout);
		
		m_threatResolveActionCallback = threatResolverCaller;
		
		m_spinner = (RightSpinner)findViewById(R.id.spinnerDefaultAction);
		// On-demand threats take their preselected action from one settings key and all other
		// sources from another; the stored integer is used directly as the spinner position.
		if (threatSourceId == ScanStateHolder.threatSourceOnDemand) {
			m_spinner.setSelection(((EmsApplication)context.getApplicationContext()).getSettings().getIntOrZero("30007"));
		} else {
			m_spinner.setSelection(((EmsApplication)context.getApplicationContext()).getSettings().getIntOrZero("40003"));
		}
		
		m_virusNameTextView = (TextView)findViewById(R.id.textThreatValue);
		m_pathTextView = (TextView)findViewById(R.id.TextInfectedFileValue);
		
		// Both buttons share onClick, which tells them apart by view id.
		findViewById(R.id.ButtonAntivirusThreatDone).setOnClickListener(this);
		findViewById(R.id.ButtonAntivirusThreatCancel).setOnClickListener(this);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////
//	 	Event handler 
////////////////////////////////////////////////////////////////////////////////////////////////////////
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {
		// Done passes the spinner's displayed text, not its position, so the handling is decided
		// by matching that text in sendThreatResolveAction.
		if (view.getId() == R.id.ButtonAntivirusThreatDone) {
			sendThreatResolveAction(m_spinner.getSelectedItem().toString());	
		} else if (view.getId() == R.id.ButtonAntivirusThreatCancel) {
			m_threatResolveActionCallback.resolveThreat(OnAccessDlgActivity.UI_ACTION_IGNORE);
		}		
		// The dialog closes after the callback has been told the outcome, whichever button was
		// pressed.
		this.dismiss();
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only Back, counts as ignoring the threat; returning true consumes the event
		// so the default Dialog key handling does not also run.
		m_threatResolveActionCallback.resolveThreat(OnAccessDlgActivity.UI_ACTION_IGNORE);
		this.dismiss();
		return true;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////
//	 	Helper functions 
////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected void sendThreatResolveAction(String selectedAction) {
		// The default stays IGNORE unless an action both matches and succeeds; for example,
		// choosing quarantine when quarantineFile returns a nonzero value still reports IGNORE.
		int actionIdToUiActivity = OnAccessDlgActivity.UI_ACTION_IGNORE;
		// Selections are recognised by comparing against the localized resource strings, so the
		// spinner entries must carry exactly these texts.
		if (EmsApplication.getAppContext().getString(R.string.Antivirus_STR_DELETE).equals(selectedAction)) {
			if (ScanManager.getInstance().deleteFile(m_path)) {
				actionIdToUiActivity = OnAccessDlgActivity.UI_ACTION_REMOVE;
			} 
		} else if (EmsApplication.getAppContext().getString(R.string.Antivirus_STR_QUARANTINE).equals(selectedAction)) {
			
			// quarantineFile reports success as 0, whereas deleteFile reports it as true.
			if (ScanManager.getInstance().quarantineFile(m_path, 1) == 0) {
				actionIdToUiActivity = OnAccessDlgActivity.UI_ACTION_QUARANTINE;
			}
		}
		m_threatResolveActionCallback.resolveThreat(actionIdToUiActivity);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////////
//	 	Public functions 
////////////////////////////////////////////////////////////////////////////////////////////////////////
	 /* Setting data */
	 public void setThreatInfo(String path, String virusName) {
		 m_virusName = virusName;
		 m_path = path;
		 
		 // The views were looked up in the constructor, so the new values appear at once even
		 // while the dialog is showing.
		 m_virusNameTextView.setText(m_virusName);
		 m_pathTextView.setText(m_path);
	 }
	
}

/*
 * Shows a translucent system-alert dialog reporting an infected app, with a remove button and a
 * cancel button. Either button or any key press reports one action to the ThreatResolver given in
 * the constructor and then dismisses the dialog. setThreatInfo fills the virus and file name
 * fields before or while it is shown.
 */
package com.quanorix.emswbe.antivirus;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;
import com.quanorix.emswbe.library.gui.RightSpinner;

/**
 * Dialog displaying infected APK.
 */
public class DlgApkInfected extends Dialog implements View.OnClickListener
{
    private final Context      m_context;
    private ThreatResolver     m_threatResolveActionCallback;

    public  DlgApkInfected(final Context context, ThreatResolver p_threatResolveActionCallback)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.antivirus_dlgvirusfound_layout);

        // The system-alert window type lets the dialog appear above other apps' windows.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        m_context = context;
        m_threatResolveActionCallback = p_threatResolveActionCallback;
       
        setMenuHeader(R.string.Antivirus_STR_THREAT_FOUND);

        final Button btnDone = (Button)findViewById(R.id.ButtonAntivirusThreatDone);
        // The done button is relabelled as remove, matching the UI_ACTION_REMOVE it reports in
        // onClick.
        btnDone.setText(R.string.Antivirus_OnAccess_ButtonRemove);

        final View btnCancel = findViewById(R.id.ButtonAntivirusThreatCancel);

        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        
        //	hide on apk
        RightSpinner rs = (RightSpinner) findViewById(R.id.spinnerDefaultAction);
        // The default-action spinner is hidden because this dialog offers only remove or ignore.
        rs.setVisibility(View.GONE);
    }

    @Override
	public void onClick(View v)
	{
		// Only the two buttons have this listener; a click on either reports its action and then
		// dismisses.
		if(v.getId() == R.id.ButtonAntivirusThreatDone) {
			m_threatResolveActionCallback.resolveThreat(OnAccessDlgActivity.UI_ACTION_REMOVE);
        } 
        else if (v.getId() == R.id.ButtonAntivirusThreatCancel) {
        	m_threatResolveActionCallback.resolveThreat(OnAccessDlgActivity.UI_ACTION_IGNORE);
        }
        dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key, not only back, counts as ignore; returning true consumes it.
		m_threatResolveActionCallback.resolveThreat(OnAccessDlgActivity.UI_ACTION_IGNORE);
        dismiss();
        return true;
	}
	
	public void setThreatInfo(String fileName,String virusName)
	{
		((TextView) findViewById(R.id.textThreatValue)).setText(virusName);
		((TextView)findViewById(R.id.TextInfectedFileValue)).setText(fileName);

	}

    private void setMenuHeader(int headerID)
    {
        final AutoResizeTextView headerTextView = (AutoResizeTextView)findViewById(R.id.textViewMenuHeader);

        // The header is set only when the layout contains the header view.
        if (headerTextView != null)
            headerTextView.setText(m_context.getResources().getString(headerID));
    }

}

/*
 * Lists the device's open security issues and closes once none remain. onCreate wires the list
 * view to a SecurityIssueAdapter and an item click listener. onStart and onWindowFocusChanged both
 * read the status bit set from SecurityStatusChecker, clear the adapter and refill it from that
 * value, so the list always mirrors the current status. A status of 0 finishes the activity.
 */
package com.quanorix.emswbe.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.library.NotificationController;
import com.quanorix.emswbe.library.NotificationStatus;
import com.quanorix.emswbe.library.SecurityStatusChecker;

public class IssuesFixActivity extends Activity {

    public static final String ACTUION_FINISH_ME = "ISSUE_FIX_ACTIVITY_FINISH";
    SecurityIssueAdapter myIssueAdapter;
    ListView myIssuesListView;

    /**
     * helper method for formatting Strings, all "\n" will be removed, so new line will be placed on device according to
     * screen width
     */
    private CharSequence formatText(int resID) {

        CharSequence rsrcString = getString(resID);
        CharSequence text = rsrcString.toString().replace("\n", "");
        return text;
    }

    private void setHeaderImageAndText(int _securityStatus) {
        // Any bit in mask 0x3f0 selects the red header, otherwise orange; e.g. status 0x010 gives
        // 0x010 and turns red, while 0x004 masks to 0 and stays orange.
        if ((_securityStatus & 0x3f0) > 0) {
            ((ImageView) findViewById(R.id.imageViewHeader)).setImageResource(R.drawable.menu_header_red);
            ((TextView) findViewById(R.id.textViewMenuHeader)).setText(formatText(R.string.GlobalStatus_NoSecurity));
        } else {
            ((ImageView) findViewById(R.id.imageViewHeader)).setImageResource(R.drawable.menu_header_orange);
            ((TextView) findViewById(R.id.textViewMenuHeader)).setText(formatText(R.string.GlobalStatus_MediumSecurity));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.statefix_layout);

        myIssuesListView = (ListView) findViewById(R.id.listViewItemsToFix);
        // The Application object must implement ActivationStatusProvider, or this cast throws
        // ClassCastException.
        myIssueAdapter = new SecurityIssueAdapter(this, R.layout.listview_issue_item,
                                                  (ActivationStatusProvider) getApplication());
        myIssuesListView.setAdapter(myIssueAdapter);
        myIssuesListView.setOnItemClickListener(new IssueItemClickListener(this, this));
    }

    /** In this method we recieve information about what needs to be done */
    @Override
    public void onStart() {
        super.onStart();
        // Clearing first keeps issues from piling up as duplicates when the activity starts again.
        myIssueAdapter.clear();
        int securityStatus = SecurityStatusChecker.getInstance((EmsApplication) getApplication()).getSecurityStatus();

        // Zero means every issue is resolved, so the notification is switched to AllOk before the
        // screen closes.
        if (securityStatus == 0) {
            if (LogFile.loggingEnabled) {
                Log.d("EmsNoti", "IssuesFixActivity -onStart:noNotification");
            }
            // security issues are now fixed
            if (LogFile.loggingEnabled) {
                Log.d("EmsNoti", "MainStatusService -run:showAllOk ");
            }
            NotificationController.getInstance().setStatus(getApplication(), NotificationStatus.AllOk);
            finish();
        } else {
            setHeaderImageAndText(securityStatus);
            myIssueAdapter.setIssues(securityStatus);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The status is reread each time the window gains focus, so issues fixed while another
        // window was in front drop out of the list.
        if (hasFocus) {
            int securityStatus = SecurityStatusChecker.getInstance((EmsApplication) getApplication())
                    .getSecurityStatus();
            if (securityStatus == 0) {
                // Unlike onStart, this path closes the screen without updating the notification.
                finish();
            } else {
                myIssueAdapter.clear();
                setHeaderImageAndText(securityStatus);
                myIssueAdapter.setIssues(securityStatus);
            }
        }
    }
}

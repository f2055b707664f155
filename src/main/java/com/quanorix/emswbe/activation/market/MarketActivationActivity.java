/*
 * Shows the current license status as a header line and lists the activation actions open to the
 * user. Each IssueItem opens an activity class or the reminder. onCreate wires the views,
 * refreshes the status provider held by the application object, and builds the adapter and
 * reminder. It sends the user to MainActivity when a settings flag is unset. On each onStart, a
 * second flag or else the ActivationStatus chooses one of five builders. Each builder clears the
 * shared adapter, sets the header, adds items in a fixed order and reattaches the adapter.
 */
package com.quanorix.emswbe.activation.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.IssueAdapter;
import com.quanorix.emswbe.activation.IssueItem;
import com.quanorix.emswbe.activation.core.ActivationReminder;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.activation.core.ActivationStatus;
import com.quanorix.emswbe.activation.core.ActivationStatusProvider;
import com.quanorix.emswbe.library.FinishableScreen;
import com.quanorix.emswbe.library.PasswordManagerException;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;
import com.quanorix.emswbe.main.MainActivity;

import java.util.Date;

public class MarketActivationActivity extends Activity implements FinishableScreen {
    /** Application context. */
    private Context myContext;

    /**
     * Header text view; it receives the status text and, when known, the expiration date on a
     * second line.
     */
    private TextView licenseInfo;
    private ListView myListViewOptions;

    /**
     * Used twice: its shouldRemind decides whether a remind-later item appears, and it is also
     * that item's target.
     */
    private ActivationReminder myReminder;

    /**
     * The application object cast in onCreate; refreshed once there and queried in onStart and
     * activated.
     */
    private ActivationStatusProvider myLicenceState;

    /**
     * One adapter shared by every builder; each builder clears it first, so repeated onStart calls
     * do not duplicate items.
     */
    IssueAdapter myItemAdapter;

    /**
     * Serves both trial and full licenses. A trial gets Buy and Load, a full license gets Renew
     * and Load, and either may also get a remind-later item. If the provider reports neither a
     * trial nor an active license, the list is left empty.
     */
    private void activated() {
        myItemAdapter.clear();

        if (myLicenceState.isTrialLicense()) {
            try {
                // getStateObj may throw PasswordManagerException; then the header keeps its
                // previous text, but the action items below are still added.
                ActivationState state = ((EmsApplication) myContext).getStateObj();

                // In the trial branch a null state leaves the header unchanged, unlike the
                // active-license branch below, which still sets it.
                if (state != null) {
                    Date expDate = state.getExpirationDate();

                    if (expDate != null) {
                        // The expiration date is appended on a new line in GMT form.
                        licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense) + "\n" + expDate.toGMTString());
                    } else {
                        licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialLicense) + "\n");
                    }

                }

            } catch (PasswordManagerException ex) {
                if (LogFile.loggingEnabled) {
                    ex.printStackTrace();
                }
            }

            myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNow), myContext.getResources()
                    .getString(R.string.ActivationTypeActivity_BuyNowDesc), MarketBuyActivity.class));

            myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_Load), myContext.getResources()
                    .getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));

            // The remind-later item needs both an expiry that is close and a reminder that is due;
            // if either is false, only two items are shown.
            if (myLicenceState.willExpireSoon() && myReminder.shouldRemind()) {
                myItemAdapter.add(new IssueItem(myContext.getString(R.string.ActivationExpire_RemindLater), myContext
                        .getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), myReminder));
            }
        } else if (myLicenceState.isLicenseActive()) {
            try {
                ActivationState state = ((EmsApplication) myContext).getStateObj();
                if (state != null) {
                    Date expDate = state.getExpirationDate();
                    if (expDate != null) {
                        licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense) + "\n" + expDate.toGMTString());
                    } else {
                        licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense) + "\n");
                    }
                } else {
                    // A missing state still produces the licensed header, just without a date.
                    licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicense) + "\n");
                }
            } catch (PasswordManagerException ex) {
                if (LogFile.loggingEnabled) {
                    ex.printStackTrace();
                }
            }

            myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_Renew), myContext.getResources()
                    .getString(R.string.ActivationTypeActivity_RenewMarketDesc), MarketRenewActivity.class));

            myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_Load), myContext.getResources()
                    .getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));

            if (myLicenceState.willExpireSoon() && myReminder.shouldRemind()) {
                myItemAdapter.add(new IssueItem(myContext.getString(R.string.ActivationExpire_RemindLater), myContext
                        .getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), myReminder));
            }

        }

        // Reattaching the adapter makes the list show the rebuilt items.
        myListViewOptions.setAdapter(myItemAdapter);
    }

    /**
     * Expired license: header says expired, with Renew offered first, then Load.
     */
    private void expired() {
        myItemAdapter.clear();

        licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderLicenseExpired));

        myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_Renew), myContext.getResources()
                .getString(R.string.ActivationTypeActivity_RenewMarketDesc), MarketRenewActivity.class));
        myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_Load), myContext.getResources()
                .getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));

        myListViewOptions.setAdapter(myItemAdapter);
    }

    /**
     * Never activated: the widest choice, four items in the order Trial, Renew, Load, Buy.
     */
    private void notActivated() {
        licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderNotAct));

        myItemAdapter.clear();
        myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_Trial), myContext.getResources()
                .getString(R.string.ActivationTypeActivity_TrialDesc), MarketTrialActivity.class));
        myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_Renew), myContext.getResources()
                .getString(R.string.ActivationTypeActivity_RenewMarketDesc), MarketRenewActivity.class));
        myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_Load), myContext.getResources()
                .getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));
        myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNow), myContext.getResources()
                .getString(R.string.ActivationTypeActivity_BuyNowDesc), MarketBuyActivity.class));
        myListViewOptions.setAdapter(myItemAdapter);
    }

    /**
     * Purchase already recorded: the header reuses the not-activated text, and Load is the only
     * action, to fetch the bought license.
     */
    private void purchased() {
        myItemAdapter.clear();
        licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderNotAct));

        myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_Load), myContext.getResources()
                .getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));
        myListViewOptions.setAdapter(myItemAdapter);
    }

    /**
     * Trial over: Buy is offered first, then Load.
     */
    private void trialExpired() {
        myItemAdapter.clear();
        licenseInfo.setText(myContext.getResources().getString(R.string.ActivationHeaderTrialExpired));

        myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_BuyNow), myContext.getResources()
                .getString(R.string.ActivationTypeActivity_BuyNowDesc), MarketBuyActivity.class));
        myItemAdapter.add(new IssueItem(myContext.getResources().getString(R.string.ActivationTypeActivity_Load), myContext.getResources()
                .getString(R.string.ActivationTypeActivity_LoadMarketDesc), MarketLoadActivity.class));
        myListViewOptions.setAdapter(myItemAdapter);
    }

    /**
     * Lets collaborators that hold this screen as a FinishableScreen close it.
     */
    @Override
    public void finishMe() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activation_type_layout);

        // The application context is later cast to EmsApplication in activated and used for every
        // string lookup.
        myContext = this.getApplicationContext();

        licenseInfo = (TextView) findViewById(R.id.activation_Date);

        myLicenceState = ((EmsApplication) this.getApplication());
        if (myLicenceState != null) {
            // Refreshed before onStart reads getState, so the list reflects current license data.
            myLicenceState.refresh();
        }

        myListViewOptions = (ListView) findViewById(R.id.listViewItemsToFix);
        AutoResizeTextView menuHeader = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader);

        menuHeader.setText(R.string.Activation_Menu_Header);
        myItemAdapter = new IssueAdapter(this);

        myReminder = new ActivationReminder(((EmsApplication) this.getApplication()), this, this);

        // When the flag is unset the user is sent to MainActivity; finishing inside onCreate means
        // onStart does not run, so no list is built.
        if (!((EmsApplication) this.getApplication()).getSettings().getFlag("1001f")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        ActivationStatus status = myLicenceState.getState();

        // This flag takes precedence: when set, purchased() is used whatever the status.
        if (((EmsApplication) getApplicationContext()).getSettings().getFlag("10029")) {
            purchased();
        } else {
            switch (status) {
            // Three statuses share one builder, which uses isTrialLicense to tell trial from full
            // license.
            case Active:
            case WillExpire:
            case TrialWillExpire:
                activated();
                break;
            case NotActivated:
                notActivated();
                break;
            case TrialExpired:
                trialExpired();
                break;
            case Expired:
                expired();
                break;
            // Any other status leaves the adapter as it was, with no items on first start.
            default:
                break;
            }
        }

        // The click listener is installed again on every start, after the items are in place.
        myListViewOptions.setOnItemClickListener(new ActivationItemClickListener(this));
    }
}

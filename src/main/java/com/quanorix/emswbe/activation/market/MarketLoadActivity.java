/*
 * Reactivates a license from purchase data already stored in the application settings.
 * activatePurchasedLicense reads a mode number. For modes 6 and 4 it builds an ActivationRequest
 * holding the stored ticket and signature, plus stored login and password for mode 4, and hands it
 * to the inherited activator asynchronously. Any other mode sends nothing. onStart sets the texts,
 * the success handler and a LoadClickListener, and onCreate hides the username and key fields.
 */
package com.quanorix.emswbe.activation.market;

import android.os.Bundle;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationActivity;
import com.quanorix.emswbe.activation.core.ActivationInfoCollector;
import com.quanorix.emswbe.activation.core.ActivationRequest;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;

public class MarketLoadActivity extends ActivationActivity {

	/**
	 * Enables extra Logcat output; when false, the Log.i calls are skipped.
	 */
	private boolean bLocDbgMsg = false;

    /**
     * A missing mode key reads as 0 through getIntOrZero and falls to the default branch, so
     * nothing is sent.
     */
    final void activatePurchasedLicense() {

        switch (((EmsApplication) MarketLoadActivity.this.getApplicationContext()).getSettings().getIntOrZero("10027")) {
        case 6: {

                String ticket = ((EmsApplication) MarketLoadActivity.this.getApplicationContext()).getSettings().getString("40010023");
                String signature = ((EmsApplication) MarketLoadActivity.this.getApplicationContext()).getSettings().getString("40010024");

                // Both values must be non-blank; otherwise the branch ends silently without any
                // request or log.
                if (!Tools.isBlank(ticket) && !Tools.isBlank(signature)) {
                    ActivationRequest aInfo = ActivationInfoCollector.createInfo(MarketLoadActivity.this.getApplicationContext());

                    ProtectionFlags.getInstance().sendLog(32, 0, 50331904, "MainActivity.onResume()==trying send ticket and signature to license server.");

                    if (bLocDbgMsg) {
                        Log.i("Ems", " MarketLoadActivity activatePurchasedLicense ACTIVATION_BUY_MARKET SIGNED_DATA && SIGNATURE");
                    }

                    aInfo.setMarketActivateParams(ticket, signature);
                    // Runs asynchronously; the outcome goes to the handler set in onStart through
                    // setActivityHandler.
                    myActivator.activateAsync(6, aInfo);
                }
            break;
        }

        case 4: {
        		String login = ((EmsApplication) MarketLoadActivity.this.getApplicationContext()).getSettings().getString("40010025");
                String password = ((EmsApplication) MarketLoadActivity.this.getApplicationContext()).getSettings().getString("40010026");

                String ticket = ((EmsApplication) MarketLoadActivity.this.getApplicationContext()).getSettings().getString("40010023");
                String signature = ((EmsApplication) MarketLoadActivity.this.getApplicationContext()).getSettings().getString("40010024");

                // All four stored values are required; if any is blank, no renewal request is
                // made.
                if (!Tools.isBlank(ticket) && !Tools.isBlank(signature) && !Tools.isBlank(login) && !Tools.isBlank(password)) {
                    ActivationRequest aInfo = ActivationInfoCollector.createInfo(MarketLoadActivity.this.getApplicationContext());

                    ProtectionFlags.getInstance().sendLog(32, 0, 50331904, "MainActivity.onResume()==trying send ticket and signature to license server.");

                    if (bLocDbgMsg) {
                        Log.i("Ems", " MarketLoadActivity activatePurchasedLicense ACTIVATION_RENEW_MARKET SIGNED_DATA && SIGNATURE");
                    }

                    // Renewal parameters are set first, then the stored credentials, on the same
                    // request object.
                    aInfo.setMarketRenewalParams(ticket,  signature);
                    aInfo.setLicenseUsername(login);
                    aInfo.setLicensePassword(password);

                    // The same mode number read from settings is passed on as the activation type.
                    myActivator.activateAsync(4, aInfo);
                }
            break;
        }

        // Unknown modes, including 0, do nothing.
        default:
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideUsername();
        hideKeyPass();

    }

    @Override
    public void onStart() {
        // Texts, handler and listener are set on every start rather than in onCreate, so they are
        // reapplied whenever the screen becomes visible.
        super.onStart();

        setHeader(R.string.ActivationTypeActivity_LoadMarket);

        myActivateButton.setText(R.string.ActivationButton_Load);
        myActInfo.setText(R.string.Activation_Info_Load);

        // Registers the success message shown when the activator reports a completed activation.
        setActivityHandler(R.string.ActivationSucces_0);
        setActivateButtonClickListener(new LoadClickListener(this));
    }
}

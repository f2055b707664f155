/*
 * Purchase screen built on ActivationActivity. It hides the username and key fields, shows the
 * product selector, and routes the activate button to BuyClickListener. It creates a
 * BillingService bound to this activity and a BuyPurchaseObserver. The observer is registered with
 * MarketBillingRegistry in onStart and unregistered in onStop, so purchase callbacks reach it only
 * while the screen is visible. onDestroy unbinds and stops the billing service.
 */
package com.quanorix.emswbe.activation.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.ActivationActivity;
import com.quanorix.emswbe.activation.market.core.BillingService;
import com.quanorix.emswbe.activation.market.core.MarketBillingRegistry;

public class MarketBuyActivity extends ActivationActivity {

    /**
     * Cleared in onDestroy after unbinding, so it is non-null only while the activity is alive.
     */
    BillingService mBillingService = null;
    private BuyPurchaseObserver buyMarketPurchase;
    private Handler mHandler;
    Context context;
    boolean bLocDbgMsg = false;

    Dialog dialog;

    /**
     * Built at field initialisation with this activity and given to the inherited activator in
     * onCreate to receive its results.
     */
    Handler handler = new MarketBuyHandler(this);

    /**
     * Error dialog that cannot be cancelled: OK just closes it, while the negative button goes to
     * MarketAppLaunchListener.
     */
    final Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.isInstalledHeader) + " 512")
                .setMessage(R.string.Market_activation_error).setCancelable(false).setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.Button_StartMarketApp, new MarketAppLaunchListener(this));
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideUsername();
        hideKeyPass();

        myActProduct.setVisibility(View.VISIBLE);

        setHeader(R.string.ActivationTypeActivity_BuyMarket);

        myActivateButton.setText(R.string.ActivationButton_Market);

        mHandler = new Handler();
        context = getApplicationContext();

        // The observer posts its callbacks through mHandler, which is created on the UI thread in
        // onCreate.
        buyMarketPurchase = new BuyPurchaseObserver(this, mHandler);

        mBillingService = new BillingService();
        mBillingService.setContext(this);

        // myActivator is inherited from ActivationActivity; its results come back through
        // MarketBuyHandler.
        myActivator.setHandler(handler);

        setActivateButtonClickListener(new BuyClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bLocDbgMsg) {
            Log.i("Ems", "MarketBuyActivity OnDestroy ");
        }

        // Dialogs are dismissed so no window stays attached to a destroyed activity.
        hideProgressDialog();
        if (dialog != null) {
            dialog.dismiss();
        }

        if (mBillingService != null) {
            mBillingService.unbind();
            // Unbinding alone does not stop a started service, so it is also stopped explicitly.
            Intent billingService = new Intent(getApplicationContext(), BillingService.class);
            stopService(billingService);

            mBillingService = null;
        }
    }

    @Override
    public void onResume() {
        if (bLocDbgMsg) {
            Log.i("Ems", "MarketBuyActivity OnResume() ");
        }
        super.onResume();
        // An error dialog left over from before is closed when the screen returns to the
        // foreground.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (bLocDbgMsg) {
            Log.i("Ems", "MarketBuyActivity onStart ");
        }

        MarketBillingRegistry.register(buyMarketPurchase);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (bLocDbgMsg) {
            Log.i("Ems", "MarketBuyActivity onStop() ");
        }

        MarketBillingRegistry.unregister(buyMarketPurchase);

    }
}

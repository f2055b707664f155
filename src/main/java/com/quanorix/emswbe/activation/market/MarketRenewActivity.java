/*
 * Screen for renewing a license through market billing. onCreate adapts the shared activation
 * layout for renewal and prefills the user name and password from a saved ActivationState when
 * there is one. It also creates the BillingService and wires RenewHandler to the activator and
 * RenewClickListener to the button. The click starts a server activation; RenewHandler then
 * requests the renewal purchase, and RenewPurchaseObserver, registered with MarketBillingRegistry
 * while the activity is started, completes it. The fields are package-private so these helper
 * classes can read and update them.
 */
package com.quanorix.emswbe.activation.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.activation.ActivationActivity;
import com.quanorix.emswbe.activation.core.ActivationState;
import com.quanorix.emswbe.activation.market.core.BillingService;
import com.quanorix.emswbe.activation.market.core.MarketBillingRegistry;
import com.quanorix.emswbe.library.Tools;

public class MarketRenewActivity extends ActivationActivity {

	/**
	 * Application context set in onCreate; the helpers use it for resources, network checks and
	 * settings.
	 */
	Context context;
	String username = "";
	String password = "";
	/**
	 * UTF-16 credentials without the byte order mark, passed through IceEncrypt by
	 * RenewClickListener and reused by RenewPurchaseObserver after the purchase.
	 */
	byte[] _serialFinalUsername;
	byte[] _serialFinalPassword;
	BillingService mBillingService;
	/**
	 * Holds the current market-app dialog; RenewHandler dismisses any previous one before
	 * replacing it, and onResume and onDestroy dismiss it.
	 */
	Dialog dialog;

	ActivationState myState;
	
	private RenewPurchaseObserver buyMarketPurchase;
	
	boolean bLocDbgMsg = false;
	/**
	 * Created with the instance so it already exists when onCreate hands it to the observer and
	 * the activator.
	 */
	Handler handler = new RenewHandler(this);
	
	
	final Dialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MarketRenewActivity.this);
		// The negative button launches the market app; OK has no listener and just closes the
		// dialog.
		builder.setTitle(getResources().getString(R.string.isInstalledHeader) + " 512")
				.setIcon(android.R.drawable.stat_sys_warning).setMessage(R.string.Market_activation_error)
				.setCancelable(false).setPositiveButton(android.R.string.ok, null).setNegativeButton(
						R.string.Button_StartMarketApp, new RenewMarketLaunchListener(this));
		return builder.create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buyMarketPurchase = new RenewPurchaseObserver(this, handler);
		context = this.getApplicationContext();

		MarketBillingRegistry.register(buyMarketPurchase);

		setHeader(R.string.ActivationTypeActivity_RenewMarket);

		this.hideEmail();

		
		myActivateButton.setText(R.string.ActivationButton_MarketRenewal);
		myActInfo.setText(R.string.Activation_Info_Renewal);

		myActProduct.setVisibility(View.VISIBLE);
		myActProduct.setText(R.string.Activation_Product_Info_Renew);
		myActProduct.setGravity(Gravity.CENTER);

		myTextHeader.setText(R.string.ActivationHeaderRenew);
		myTextHeader.setVisibility(View.VISIBLE);

		// A null state is allowed and leaves the user name and password fields unfilled.
		myState = ActivationState.loadFromFile(this);

		mBillingService = new BillingService();
		mBillingService.setContext(this);
		myActivator.setHandler(handler);

		if (myState != null) {
			// Initialised with the device id before its credentials are read. An exception while
			// reading them leaves the fields as they are and is printed only when logging is
			// enabled.
			myState.init(Tools.getDeviceId(this, false));
			try {
				myUserName.setText(myState.getUserName());
				myPassword.setText(myState.getPassword());
			} catch (Exception e) {
				if (LogFile.loggingEnabled) {
					e.printStackTrace();
				}
			}

		}
		
		setActivateButtonClickListener(new RenewClickListener(this));
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (bLocDbgMsg) {
			Log.i("Ems", "MarketBuyActivity onDestroy() ");
		}

		hideProgressDialog();
		handler = null;
		if (dialog != null) {
			dialog.dismiss();
		}

		// After this, mBillingService is null, so any later RenewHandler result falls back to
		// showing the market dialog instead of requesting a purchase.
		if (mBillingService != null) {
			mBillingService.unbind();
			stopService(new Intent(getApplicationContext(), BillingService.class));
			mBillingService = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		if (bLocDbgMsg) {
			Log.i("Ems", "MarketBuyActivity onResume() ");
		}

		// A dialog still open when the user left, for example to the market app, is closed on
		// return.
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		if (bLocDbgMsg) {
			Log.i("Ems", "MarketBuyActivity onStart() ");
		}

		MarketBillingRegistry.register(buyMarketPurchase);

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (bLocDbgMsg) {
			Log.i("Ems", "MarketBuyActivity onStop() ");
		}

		// The observer is unregistered on every stop and registered again in onStart.
		if (buyMarketPurchase != null) {
			MarketBillingRegistry.unregister(buyMarketPurchase);
		}
	}

}

/*
 * Handles activation results for MarketBuyActivity. A result of 0 on a trial license, or any
 * nonzero result, leads to a purchase request for 1_year_license_new when billing is supported and
 * the network is up. If billing is unsupported, the activity's market-app dialog is shown. No
 * network gives error dialog 500, and an exception gives error dialog 512. A result of 0 on a
 * non-trial license counts as success: the main screen is refreshed, the application reinitialised
 * and this activity finished.
 */
package com.quanorix.emswbe.activation.market;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.Tools;

class MarketBuyHandler extends Handler {

	final MarketBuyActivity activity;
	
	MarketBuyHandler(MarketBuyActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {

		if (activity.bLocDbgMsg) {
			Log.i("Ems", "MarketBuyActivity Handler " + msg.what);
		}

		// msg.what carries the activation result code; 0 is the only value with its own handling.
		if (msg.what == 0) {
			if (((EmsApplication) activity.getApplication()).isTrialLicense()) { 
				
				activity.hideProgressDialog();
				try {
					if (activity.mBillingService != null && activity.mBillingService.checkBillingSupported()) {
						
						if (Tools.isNetworkAvailable(activity.context)) {

							activity.mBillingService.requestPurchase("1_year_license_new");
							
						} else {
							Tools.showCustomDialog(activity, activity.context.getResources().getString(R.string.Activation_FailedDialog_Title)
									+ " 500", activity.context.getResources().getString(R.string.ActivationErrorOther_00));
						}
						
					} else {
						
						// The previous dialog is dismissed before being replaced, so repeated
						// results do not stack market dialogs.
						if (activity.dialog != null) {
							activity.dialog.dismiss();
						}
						

						activity.dialog = activity.createDialog();
						activity.dialog.show();
					}
				} catch (Exception e) {

					// Any exception from the billing check or the purchase request lands here and
					// is reported as error 512.
					Tools.showCustomDialog(activity, activity.context.getResources().getString(R.string.Activation_FailedDialog_Title)
							+ " 512", activity.context.getResources().getString(R.string.ActivationError_09));
					return;
				}

			} else {

				activity.hideProgressDialog();
				
				Toast.makeText(activity, R.string.ActivationSucces_0, Toast.LENGTH_SHORT).show();
				
				activity.refreshMainActivity();
				((EmsApplication) activity.getApplication()).performInit();

				activity.finish();

			}
		} else {

			// Nonzero results take the same purchase path as a trial license; the code itself is
			// only logged, never shown.
			activity.hideProgressDialog();
			try {
				if (activity.mBillingService != null && activity.mBillingService.checkBillingSupported()) {

					if (Tools.isNetworkAvailable(activity.context)) {
						
						activity.mBillingService.requestPurchase("1_year_license_new");
							
					} else {
						Tools.showCustomDialog(activity, activity.context.getResources().getString(R.string.Activation_FailedDialog_Title)
								+ " 500", activity.context.getResources().getString(R.string.ActivationErrorOther_00));
					}
					
				} else {

					if (activity.dialog != null) {
						activity.dialog.dismiss();
					}
							
					activity.dialog = activity.createDialog();
					activity.dialog.show();
				}
			} catch (Exception e) {

				Tools.showCustomDialog(activity, activity.context.getResources().getString(R.string.Activation_FailedDialog_Title)
						+ " 512", activity.context.getResources().getString(R.string.ActivationError_09));
				return;
			}

		}
		
	}

}

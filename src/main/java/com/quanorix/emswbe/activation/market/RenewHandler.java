/*
 * Handles activation results for MarketRenewActivity. A result of 0 or 21112 moves on to
 * requesting the 1_year_license_renewal purchase when billing is supported and the network is
 * available. When billing is unavailable it falls back to the market-app dialog, and it shows
 * error dialog 500 or 512 for no network or an exception. Any other result re-enables the activate
 * button and shows an error dialog.
 */
package com.quanorix.emswbe.activation.market;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.activation.core.ActivationException;
import com.quanorix.emswbe.library.Tools;

class RenewHandler extends Handler {

	final MarketRenewActivity activity;
	
	RenewHandler (MarketRenewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {

		if (activity.bLocDbgMsg) {
			Log.i("Ems", "MarketRenewActivity Handler " + msg.what);
		}

		if ((msg.what == 0) || (msg.what == 21112)) {

			activity.hideProgressDialog();
			try {
				if (activity.mBillingService != null && activity.mBillingService.checkBillingSupported()) {

					if (Tools.isNetworkAvailable(activity.context)) {
						activity.mBillingService.requestPurchase("1_year_license_renewal");
					} else {
						Tools.showCustomDialog(activity, activity.context.getResources().getString(
								R.string.Activation_FailedDialog_Title)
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

		} else {

			activity.hideProgressDialog();
			// Re-enabled because RenewClickListener disabled it before sending. For a result of 7,
			// the title ends in " 7" and the message is whatever ActivationException maps 7 to.
			activity.myActivateButton.setEnabled(true);
			activity.showErrorDialog(activity.getResources().getString(R.string.Activation_FailedDialog_Title) + " "
					+ msg.what, ActivationException.getErrorMessage(activity, msg.what));
		}

	}

}

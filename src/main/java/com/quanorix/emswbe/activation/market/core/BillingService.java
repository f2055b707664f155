package com.quanorix.emswbe.activation.market.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.settings.Preferences;

import java.util.LinkedList;

/**
 * The app's side of market billing. It binds to the store's billing service, sends it the app's
 * requests and hands the store's answers to the observers in MarketBillingRegistry. Requests made
 * before the store is connected wait in a queue.
 *
 * Each request is a message whose data holds BILLING_REQUEST, API_VERSION, PACKAGE_NAME and, for a
 * purchase, ITEM_ID; the store answers to the message's replyTo with BILLING_REQUEST and
 * RESPONSE_CODE, and reports a purchase with BILLING_REQUEST "PURCHASE_STATE_CHANGED",
 * PURCHASE_STATE, ITEM_ID, PURCHASE_TIME, the signed purchase data and its signature.
 */
public class BillingService extends Service implements ServiceConnection, Handler.Callback {

	private static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	private static final String STORE_PACKAGE = "com.android.vending";

	private Messenger myStore;
	private boolean myBound = false;
	private final LinkedList<Message> myPendingRequests = new LinkedList<Message>();
	private final Messenger myReplies = new Messenger(new Handler(Looper.getMainLooper(), this));

	public BillingService() {
		super();
	}

	/**
	 * The service runs in the given context, the screen that makes the purchase.
	 */
	public void setContext(Context context) {
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Returns false when the store's billing service cannot be bound. The store's answer comes to
	 * the observers' onBillingSupported.
	 */
	public boolean checkBillingSupported() {
		return sendRequest(createRequest("CHECK_BILLING_SUPPORTED"));
	}

	/**
	 * Returns false when the store's billing service cannot be bound. The store's answer comes to
	 * the observers' onRequestPurchaseResponse, and a purchase to their onPurchaseStateChange.
	 */
	public boolean requestPurchase(String productId) {
		Bundle request = createRequest("REQUEST_PURCHASE");
		request.putString("ITEM_ID", productId);
		return sendRequest(request);
	}

	public void unbind() {
		if (myBound) {
			unbindService(this);
			myBound = false;
		}
		myStore = null;
	}

	private Bundle createRequest(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", getPackageName());
		return request;
	}

	private boolean sendRequest(Bundle request) {
		Message msg = Message.obtain();
		msg.setData(request);
		msg.replyTo = myReplies;

		if (myStore != null) {
			try {
				myStore.send(msg);
				return true;
			} catch (RemoteException e) {
				if (LogFile.loggingEnabled) {
					Log.i("Ems Market", "Billing service gone: " + e.getMessage());
				}
				myStore = null;
			}
		}
		if (!myBound) {
			Intent intent = new Intent(BIND_ACTION);
			intent.setPackage(STORE_PACKAGE);
			myBound = bindService(intent, this, Context.BIND_AUTO_CREATE);
			if (!myBound) {
				return false;
			}
		}
		myPendingRequests.add(msg);
		return true;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (service == null) {
			return;
		}
		myStore = new Messenger(service);
		while (!myPendingRequests.isEmpty()) {
			try {
				myStore.send(myPendingRequests.removeFirst());
			} catch (RemoteException e) {
				if (LogFile.loggingEnabled) {
					Log.i("Ems Market", "Billing request not sent: " + e.getMessage());
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		myStore = null;
	}

	/**
	 * Handles the store's answers on the main thread. A purchase is stored before the observers
	 * hear of it: the signed data as the ticket (40010023), its signature (40010024), the market
	 * activation type 6 (10027) and the ticket flag (10029).
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Bundle reply = msg.getData();
		String method = reply.getString("BILLING_REQUEST");

		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			MarketBillingRegistry.billingSupported(MarketResponseCode.valueOf(reply.getInt("RESPONSE_CODE", 6)) == MarketResponseCode.RESULT_OK);
		} else if ("REQUEST_PURCHASE".equals(method)) {
			MarketBillingRegistry.requestPurchaseResponse(new MarketPurchaseRequest(reply.getString("ITEM_ID")),
					MarketResponseCode.valueOf(reply.getInt("RESPONSE_CODE", 6)));
		} else if ("PURCHASE_STATE_CHANGED".equals(method)) {
			MarketPurchaseState state = MarketPurchaseState.valueOf(reply.getInt("PURCHASE_STATE", 1));
			String signature = reply.getString("inapp_signature");
			if (state == MarketPurchaseState.PURCHASED) {
				Preferences settings = ((EmsApplication) getApplicationContext()).getSettings();
				settings.setString("40010023", reply.getString("inapp_signed_data"));
				settings.setString("40010024", signature);
				settings.setInt("10027", 6);
				settings.setBoolean("10029", true);
			}
			MarketBillingRegistry.purchaseStateChanged(state, reply.getString("ITEM_ID"), reply.getLong("PURCHASE_TIME"), signature);
		}
		return true;
	}
}

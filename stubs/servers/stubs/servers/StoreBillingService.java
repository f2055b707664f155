/*
 * Stand-in: the store's in-app billing service (com.android.vending, action
 * com.android.vending.billing.MarketBillingService.BIND) that the app's BillingService binds to can't be had here.
 * It takes the app's requests from messages (BILLING_REQUEST, API_VERSION, PACKAGE_NAME, ITEM_ID) and answers to
 * their replyTo. Billing is supported for API version 1. A purchase is answered unpaid, RESULT_USER_CANCELED (1):
 * nobody pays here. Only a test may set paid; the purchase is then answered RESULT_OK (0) and followed by a
 * PURCHASE_STATE_CHANGED report, state PURCHASED (0), with the order as signed data and the stand-in's own
 * signature of it (a SHA-256 digest, Base64; the stand-in holds no key).
 */
package stubs.servers;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class StoreBillingService extends Service implements Handler.Callback {

	/** Intent the app binds with. */
	public static final Intent BIND = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");

	/** Set by tests only. */
	public static volatile boolean paid = false;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));
	private int orders = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle request = msg.getData();
		String method = request.getString("BILLING_REQUEST");
		Bundle reply = new Bundle();
		reply.putString("BILLING_REQUEST", method);
		if (request.getInt("API_VERSION") != 1 || request.getString("PACKAGE_NAME") == null) {
			reply.putInt("RESPONSE_CODE", 5); // RESULT_DEVELOPER_ERROR
			send(msg.replyTo, reply);
			return true;
		}
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			reply.putInt("RESPONSE_CODE", 0);
			send(msg.replyTo, reply);
		} else if ("REQUEST_PURCHASE".equals(method)) {
			String item = request.getString("ITEM_ID");
			reply.putString("ITEM_ID", item);
			reply.putInt("RESPONSE_CODE", item == null ? 4 : (paid ? 0 : 1));
			send(msg.replyTo, reply);
			if (paid && item != null) {
				long time = System.currentTimeMillis();
				String order = "{\"orders\":[{\"orderId\":\"" + (++orders) + "\",\"packageName\":\"" + request.getString("PACKAGE_NAME")
						+ "\",\"productId\":\"" + item + "\",\"purchaseTime\":" + time + ",\"purchaseState\":0}]}";
				Bundle state = new Bundle();
				state.putString("BILLING_REQUEST", "PURCHASE_STATE_CHANGED");
				state.putInt("PURCHASE_STATE", 0);
				state.putString("ITEM_ID", item);
				state.putLong("PURCHASE_TIME", time);
				state.putString("inapp_signed_data", order);
				state.putString("inapp_signature", digest(order));
				send(msg.replyTo, state);
			}
		} else {
			reply.putInt("RESPONSE_CODE", 5);
			send(msg.replyTo, reply);
		}
		return true;
	}

	private static String digest(String data) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(Messenger to, Bundle data) {
		Message answer = Message.obtain();
		answer.setData(data);
		try {
			to.send(answer);
		} catch (RemoteException e) {
			// the app is gone; nothing to answer
		}
	}
}

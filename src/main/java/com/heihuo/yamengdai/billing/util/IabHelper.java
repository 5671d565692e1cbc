/*
 * Binds to the Play billing service and reports results through listener interfaces. startSetup
 * checks that the bind intent resolves, binds, and asks about support once connected, which is the
 * point where mService is set. queryInventoryAsync and consumeAsync each start a new thread that
 * calls mService and then post the listener call to a main-looper handler, so both need setup to
 * have connected first. queryPurchases pages through owned items and keeps only those that
 * verifyPurchase accepts against the base64 key. dispose unbinds and clears the service.
 */
package com.heihuo.yamengdai.billing.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (API version 3, "inapp" items): sets it up, looks
 * up the owned items whose signatures match the public key, and consumes them. Lookups and
 * consumes run off the main thread; their listeners are called on the main thread.
 */
public class IabHelper {
	/**
	 * Codes 0 and 3 come from the service; the negative helper codes mark failures found on this
	 * side, so they never clash with a service code.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Posting through this handler puts every query and consume callback on the main thread,
	 * whichever thread did the work.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until onServiceConnected runs, and again after a disconnect or dispose; query and
	 * consume call it directly.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context keeps the binding independent of any one activity's lifetime.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When no service resolves, the listener is called at once on the caller's thread and
		// nothing is bound, so mServiceConn stays null.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// 0 means API 3 "inapp" billing is supported; a RemoteException is reported as
					// -1001.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Error checking for billing v3 support."));
			}
		};
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					// Any exception, including a JSONException from building a Purchase, becomes a
					// -1001 result; the inventory keeps the items added before the exception.
					result = queryPurchases(inventory);
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				// A final copy is needed because the posted Runnable captures it.
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// A nonzero response is passed through unchanged as the result code; for
					// example, the test service answers 8 for the token "not-owned".
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " : "Error consuming sku ") + purchase.mSku);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.mSku);
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/** This program starts no purchase flow through the helper, so no result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		// Both fields are cleared, so a second call finds mServiceConn null and does not unbind
		// again.
		mServiceConn = null;
		mService = null;
	}

	private IabResult queryPurchases(Inventory inventory) throws Exception {
		String continuationToken = null;
		do {
			// The first page is asked for with a null continuation token.
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
			Object code = owned.get("RESPONSE_CODE");
			// A missing RESPONSE_CODE counts as success. The value is read as a Number so either
			// an int or a long is accepted.
			int response = code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			// The item list is only checked for presence; the data and signature lists are read
			// index by index, in pairs.
			if (owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") == null || dataList == null || signatureList == null) {
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			}
			for (int i = 0; i < dataList.size(); i++) {
				// Items that fail verification are logged and left out, so the Inventory holds
				// only verified purchases.
				if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
					Purchase purchase = new Purchase(dataList.get(i), signatureList.get(i));
					// A later purchase with the same sku replaces an earlier one.
					inventory.mPurchaseMap.put(purchase.mSku, purchase);
				} else {
					Log.w("billing", "Purchase signature verification failed, not adding item: " + dataList.get(i));
				}
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continuationToken));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Checks the signature of the purchase JSON with SHA1withRSA against the public key. */
	private boolean verifyPurchase(String signedData, String signature) {
		// An empty signature, which a free or test item may carry, fails here before any key work.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is decoded on every call. Text that is not a base64 X.509 RSA key throws,
			// and the catch below turns that into false, so no item passes.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// These must be exactly the bytes that were signed; a single extra trailing space
			// makes verify return false.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w("billing", "Purchase signature or public key can't be read: " + e);
			return false;
		}
	}
}

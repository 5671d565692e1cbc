/*
 * A billing service stub made visible to IabHelper through Robolectric's package manager and bind
 * shadows. Each instance generates its own RSA key pair; own adds an item whose signature matches
 * its JSON, or deliberately does not. getPurchases returns every owned item in one page, and
 * consumePurchase records each token.
 */
package com.heihuo.yamengdai.billing.util;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A billing service that a test registers for the helper's bind intent, holding items signed by a
 * key the test made; consuming the token "not-owned" fails.
 */
public class TestBillingService extends IInAppBillingService.Stub {
	/**
	 * Made fresh per instance, so a key from another instance verifies none of this service's
	 * items.
	 */
	public final KeyPair keys;
	/**
	 * Filled by consumePurchase; a test can read it after consumes.
	 */
	public final List<String> consumed = new ArrayList<String>();
	private final ArrayList<String> skus = new ArrayList<String>();
	private final ArrayList<String> data = new ArrayList<String>();
	private final ArrayList<String> signatures = new ArrayList<String>();

	public TestBillingService(Application app) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		// Registering the component and an intent filter makes queryIntentServices in startSetup
		// non-empty.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(intent.getAction()));
		// Binding the intent then connects to this stub.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, this);
	}

	public String publicKey() {
		// The X.509 encoding in base64 is the form the helper passes to X509EncodedKeySpec.
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	/** Adds an owned item; a wrong signature signs other data than the item's. */
	public String own(String sku, String token, boolean rightSignature) throws Exception {
		String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		// A wrong signature signs the JSON plus a trailing space, so it cannot verify against the
		// stored JSON.
		signer.update((rightSignature ? json : json + " ").getBytes("UTF-8"));
		skus.add(sku);
		data.add(json);
		signatures.add(Base64.getEncoder().encodeToString(signer.sign()));
		return json;
	}

	/** Runs the main looper until the helper's background work has called back, or 5 s have passed. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 10 ms give at most 5 s. A timeout returns without an error, leaving the
		// caller's condition false.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Answers 0 only for API version 3 and the "inapp" type, and 3, unavailable, otherwise.
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// No continuation token is set, so the helper's paging loop runs once.
		Bundle owned = new Bundle();
		owned.putInt("RESPONSE_CODE", 0);
		owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return owned;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		consumed.add(purchaseToken);
		return "not-owned".equals(purchaseToken) ? 8 : 0;
	}
}

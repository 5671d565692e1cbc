/*
 * Looks up owned items through IabHelper against a TestBillingService registered for the bind
 * intent. lookUp runs setup and starts the query inside the setup callback, then drives the main
 * looper until the query result arrives.
 */
package com.heihuo.yamengdai.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
	/**
	 * Set only by the query callback on the main thread; lookUp resets it so each lookup waits for
	 * its own result.
	 */
	Inventory found;

	private void lookUp(String publicKey) throws Exception {
		found = null;
		final IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), publicKey);
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				assertTrue(result.toString(), result.isSuccess());
				helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						assertTrue(result.toString(), result.isSuccess());
						found = inventory;
					}
				});
			}
		});
		// Idling the looper delivers onServiceConnected, which runs the setup callback and starts
		// the query thread.
		shadowOf(Looper.getMainLooper()).idle();
		// The query runs on its own thread and posts back to the main looper, so await keeps
		// idling until found is set.
		TestBillingService.await(() -> found != null);
	}

	@Test
	public void onlyItemsSignedWithThePublicKeyAreFound() throws Exception {
		TestBillingService service = new TestBillingService((Application) RuntimeEnvironment.getApplication());
		// One item signed correctly and one over different bytes, so only the first should pass
		// verification.
		String json = service.own("com.heihuo.yamengdai.1", "t1", true);
		service.own("com.heihuo.yamengdai.2", "t2", false);

		lookUp(service.publicKey());
		assertEquals(json, found.getPurchase("com.heihuo.yamengdai.1").getOriginalJson());
		assertNull(found.getPurchase("com.heihuo.yamengdai.2"));

		// chihuomi's placeholder is no key, so nothing is found with it
		lookUp("YOUR_BASE64_ENCODED_PUBLIC_KEY");
		// The query still succeeds, so found is set, but verifyPurchase rejects every item.
		assertNull(found.getPurchase("com.heihuo.yamengdai.1"));
	}
}

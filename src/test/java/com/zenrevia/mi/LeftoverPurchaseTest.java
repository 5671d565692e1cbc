/*
 * Checks that purchases already owned when billing starts are consumed and passed to native code.
 * Three items are owned in a TestBillingService, and a new IabHelper queries them through the
 * activity's inventory listener. NativeCalls records each customJniCall, and the test checks one
 * consume error, one success with JSON and signature, and the tokens consumed.
 */
package com.zenrevia.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.heihuo.yamengdai.billing.util.IabHelper;
import com.heihuo.yamengdai.billing.util.IabResult;
import com.heihuo.yamengdai.billing.util.TestBillingService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Leftover Google Play purchases, with a billing service and a key that the test made. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.class)
public class LeftoverPurchaseTest {
	@Test
	public void ownedItemsAreConsumedAndReported() throws Exception {
		// calls is static and kept across tests, so it is emptied first.
		NativeCalls.calls.clear();
		TestBillingService service = new TestBillingService(RuntimeEnvironment.getApplication());
		String json = service.own("com.heihuo.yamengdai.1", "t1", true);
		service.own("com.heihuo.yamengdai.2", "not-owned", true);
		service.own("com.heihuo.yamengdai.7", "t7", true);
		final chihuomi activity = Robolectric.buildActivity(chihuomi.class).setup().get();

		// Replaces the helper the activity made, so billing uses this service and its key.
		activity.mBuyHelper = new IabHelper(activity, service.publicKey());
		activity.mBuyHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// Inventory is queried only after setup has finished.
				activity.mBuyHelper.queryInventoryAsync(activity.mGotInventoryListener);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// Results come from other threads, so the test waits until two native calls exist.
		TestBillingService.await(() -> NativeCalls.calls.size() >= 2);

		// Arrival order varies; sorting puts "buyError" before "buySuccess" because 'E' sorts
		// before 'S'.
		Collections.sort(NativeCalls.calls);
		assertEquals(2, NativeCalls.calls.size());
		assertTrue(NativeCalls.calls.get(0).startsWith("buyError IabResult: Error consuming sku com.heihuo.yamengdai.2"));
		String signature = service.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0);
		assertEquals("buySuccess {\"purchase\":" + json + ",\"signature\":\"" + signature + "\"}", NativeCalls.calls.get(1));
		Collections.sort(service.consumed);
		// Token "t7" must stay unconsumed, while a consume is still tried for "not-owned".
		assertEquals(Arrays.asList("not-owned", "t1"), service.consumed);
	}
}

/*
 * Runs the chihuomi activity under Robolectric, with the NativeCalls shadow recording each call to
 * native code as a string of a name and its argument, as the expected lists show. Each test starts
 * a fresh activity and clears the recorded calls. The tests cover the start-up views and session,
 * pay and login outcomes, daily notification alarms, and the web layer.
 */
package com.zenrevia.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dataeye.DCAgent;
import com.dataeye.ReportMode;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

/** chihuomi as Android starts it, with what reaches native code seen through NativeCalls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.class)
public class ChihuomiTest {
	/**
	 * A purchase order with eight string fields; the tests rename a field or replace the whole
	 * text to reach the failure paths.
	 */
	static final String ITEM = "{\"product\":\"gem60\",\"server\":\"s1\",\"meng\":\"10\",\"vip\":\"1\","
			+ "\"lv\":\"3\",\"name\":\"Ana\",\"id\":\"7\",\"servername\":\"East\"}";

	ActivityController<chihuomi> controller;
	chihuomi activity;

	@Before
	public void start() {
		// The recorded calls are static and outlive each test, so they are cleared first.
		NativeCalls.calls.clear();
		// setup drives create, start and resume; idling then runs work posted to the main thread
		// during start-up.
		controller = Robolectric.buildActivity(chihuomi.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Also the README's start command: it prints the views that chihuomi shows. */
	@Test
	public void startShowsTheGameAndTheWebLayerAndRunsASession() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		print(content, "");
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(content.getChildAt(1) instanceof FrameLayout);
		// After resume the agent reports after login and a session is running; pausing ends the
		// session.
		assertEquals(ReportMode.AFTER_LOGIN, DCAgent.getReportMode());
		assertTrue(DCAgent.isSessionRunning());
		// no billing service here: setup answers unavailable and nothing reaches native code
		assertTrue(NativeCalls.calls.isEmpty());
		controller.pause();
		assertFalse(DCAgent.isSessionRunning());
	}

	@Test
	public void buyReportsPayOutcomes() {
		MiCommplatform.setPayAnswer(0);
		chihuomi.buy(ITEM);
		MiCommplatform.setPayAnswer(-18003);
		chihuomi.buy(ITEM);
		MiCommplatform.setPayAnswer(-1);
		chihuomi.buy(ITEM);
		// Answers 0, -18003 and -1 give success, an error with the reason, and no call at all, so
		// exactly two calls are expected.
		assertEquals(Arrays.asList("buySuccess {}", "buyError {reason:-18003}"), NativeCalls.calls);
	}

	@Test
	public void buyWithAFieldMissingSendsNothingAndOtherFaultsSendBuyError() {
		MiCommplatform.setPayAnswer(0);
		// Renaming the vip key leaves a field missing, and the test expects nothing to be sent.
		chihuomi.buy(ITEM.replace("\"vip\"", "\"vip level\""));
		assertTrue(NativeCalls.calls.isEmpty());
		// Text that is not JSON is expected to yield a single buyError that starts with "buy
		// exception".
		chihuomi.buy("not json");
		assertEquals(1, NativeCalls.calls.size());
		assertTrue(NativeCalls.calls.get(0).startsWith("buyError buy exception"));
	}

	@Test
	public void sdkLoginReportsTheAccountOrTheReason() {
		MiCommplatform.setLoginAnswer(0, new MiAccountInfo(42L, "sess-1"));
		chihuomi.showSDKLogin("");
		MiCommplatform.setLoginAnswer(-102, null);
		chihuomi.showSDKLogin("");
		MiCommplatform.setLoginAnswer(-12, null);
		chihuomi.showSDKLogin("");
		// Answers 0, -102 and -12 map to ret 1 with uid and session, reason fail, and reason
		// cancel.
		assertEquals(Arrays.asList("sdkLogin {\"ret\":1, \"uid\":\"42\", \"session\":\"sess-1\"}",
				"sdkLogin {\"ret\":0, \"reason\":\"fail\"}", "sdkLogin {\"ret\":0, \"reason\":\"cancel\"}"),
				NativeCalls.calls);
	}

	@Test
	public void aNotificationAlarmRepeatsDailyAndPostsTheMessage() throws Exception {
		long now = ShadowSystem.currentTimeMillis();
		chihuomi.setNotification("{\"key\":7,\"msg\":\"Breakfast\",\"delay\":60}");
		// The same key 7 is set twice; the test expects only the second alarm. A delay of -3600 s
		// is an hour before now, and the alarm is expected at now plus 23 h, one day later.
		chihuomi.setNotification("{\"key\":7,\"msg\":\"Lunch is ready\",\"delay\":-3600}");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(now + 23 * 3600 * 1000L, alarm.getTriggerAtMs());
		assertEquals(24 * 3600 * 1000L, alarm.getIntervalMs());

		// Firing the alarm's PendingIntent and idling should post notification 7 titled with the
		// message, using the app icon and opening chihuomi.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		assertEquals("Lunch is ready", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.icon, posted.icon);
		assertEquals(chihuomi.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void cancelNotificationRemovesTheAlarmOfThatKey() {
		chihuomi.setNotification("{\"key\":3,\"msg\":\"a\",\"delay\":60}");
		chihuomi.setNotification("{\"key\":4,\"msg\":\"b\",\"delay\":60}");
		// The key is passed as the string "3"; only the alarm of key 4 should remain.
		chihuomi.cancelNotification("3");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(4, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("key", 0));
	}

	@Test
	public void openURLShowsAWebViewThatCloseAndBackRemove() {
		// A back press with no web view open is expected to send nothing, since the list later
		// holds only closeWeb calls.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chihuomi.openURL("http://localhost/news");
		LinearLayout top = (LinearLayout) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1)).getChildAt(0);
		Button close = (Button) top.getChildAt(0);
		WebView web = (WebView) top.getChildAt(1);
		assertEquals("CLOSE", close.getText().toString());
		assertEquals("http://localhost/news", shadowOf(web).getLastLoadedUrl());
		// A tel: link is expected to be handled outside the web view, leaving its URL unchanged,
		// while http links load inside it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:12345"));
		assertEquals("http://localhost/news", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/more");
		assertEquals("http://localhost/more", shadowOf(web).getLastLoadedUrl());
		// A key other than back is expected to leave the web layer shown.
		activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertTrue(top.isShown());

		// Close is expected to detach the layout and send closeWeb with an empty argument.
		close.performClick();
		assertEquals(null, top.getParent());
		assertEquals(Arrays.asList("closeWeb "), NativeCalls.calls);

		chihuomi.openURL("http://localhost/news");
		// Back while the web layer is shown is expected to empty it and send a second closeWeb.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1)).getChildCount());
		assertEquals(Arrays.asList("closeWeb ", "closeWeb "), NativeCalls.calls);
	}

	/**
	 * Indents two spaces per level; leaf views also print whether they are shown.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + (view instanceof ViewGroup ? "" : " shown=" + view.isShown()));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

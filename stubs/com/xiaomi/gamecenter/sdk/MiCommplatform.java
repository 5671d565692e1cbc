/*
 * Stand-in for the Xiaomi game SDK's sign-in and pay service, which is not rebuilt: pay answers
 * -18003 (not paid) and login answers -102 (failed), unless a test's own call sets the answer.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
	private static final MiCommplatform instance = new MiCommplatform();
	private static int payCode = -18003;
	private static int loginCode = -102;
	private static MiAccountInfo account;

	public static void Init(Context context, MiAppInfo appInfo) {
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	/** For tests only: the code that pay answers from now on. */
	public static void setPayAnswer(int code) {
		payCode = code;
	}

	/** For tests only: the code and account that login answers from now on. */
	public static void setLoginAnswer(int code, MiAccountInfo info) {
		loginCode = code;
		account = info;
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
		listener.finishPayProcess(payCode);
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		listener.finishLoginProcess(loginCode, account);
	}
}

/*
 * Stand-in for the DataEye analytics agent (no DataEye server here): it keeps the report mode it
 * is given and whether a session runs, and sends nothing.
 */
package com.dataeye;

import android.content.Context;

public class DCAgent {
	private static int reportMode = ReportMode.DEFAULT;
	private static boolean sessionRunning;

	public static void setReportMode(int mode) {
		reportMode = mode;
	}

	public static void onResume(Context context) {
		sessionRunning = true;
	}

	public static void onPause(Context context) {
		sessionRunning = false;
	}

	public static int getReportMode() {
		return reportMode;
	}

	public static boolean isSessionRunning() {
		return sessionRunning;
	}
}

package com.zenrevia.mi;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Records what chihuomi sends to native code through customJniCall, as "event json". */
@Implements(chihuomi.class)
public class NativeCalls extends ShadowActivity {
	/**
	 * Static, so entries stay across tests until a test clears the list.
	 */
	static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void customJniCall(String eventName, String paras) {
		// One space joins event and payload.
		calls.add(eventName + " " + paras);
	}
}

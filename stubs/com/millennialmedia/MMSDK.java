// Stand-in for the Millennial Media ad SDK, which no registry serves: only what the app calls.
package com.millennialmedia;

import android.app.Application;

public class MMSDK {

	public static void initialize(Application application) throws MMException {
	}
}

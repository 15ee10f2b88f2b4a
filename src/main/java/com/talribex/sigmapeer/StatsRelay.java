/*
 * Moves each stats report, with its cID, from any thread onto the main looper before
 * SigmaPeerSDK.onStats handles it.
 */
package com.talribex.sigmapeer;

import android.os.Handler;
import android.os.Looper;

class StatsRelay {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	static void forward(final int cID, final String stats) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				SigmaPeerSDK.onStats(cID, stats);
			}
		});
	}
}

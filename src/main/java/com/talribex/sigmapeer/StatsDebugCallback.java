/*
 * Callback interface that receives one stats report as a string.
 */
package com.talribex.sigmapeer;

public interface StatsDebugCallback {
	void onStats(String stats);
}

/*
 * Receives a PendingRequest once its body is encoded (onResponse) or when it errors, expires or is
 * evicted (onTimeout).
 */
package com.talribex.sigmapeer;

public abstract class ResponseListener {
	public abstract void onResponse(PendingRequest request);

	public abstract void onTimeout(PendingRequest request);
}

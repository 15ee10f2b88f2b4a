/*
 * Runs a pending request's body encoding, so tryFinish can do it on a new thread.
 */
package com.talribex.sigmapeer;

class EncodeTask implements Runnable {
	final PendingRequest request;

	EncodeTask(PendingRequest pendingRequest) {
		this.request = pendingRequest;
	}

	@Override
	public void run() {
		this.request.encodeBody();
	}
}

/*
 * Passes a network status code to the page as networkUpdate(status); checkNetworkAndNotify posts 1
 * for Wi-Fi and 2 for mobile.
 */
package com.talribex.sigmapeer;

class NetworkUpdateTask implements Runnable {
	final SigmaWebView owner;
	final int networkStatus;

	NetworkUpdateTask(SigmaWebView webView, int networkStatus) {
		this.owner = webView;
		this.networkStatus = networkStatus;
	}

	@Override
	public void run() {
		this.owner.evaluateJavascript("networkUpdate(" + this.networkStatus + ");", null);
	}
}

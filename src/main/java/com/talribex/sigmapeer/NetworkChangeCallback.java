/*
 * Re-checks connectivity and notifies the page each time the system reports a network as
 * available; registered by SigmaWebView.registerNetworkCallback.
 */
package com.talribex.sigmapeer;

import android.net.ConnectivityManager;
import android.net.Network;

class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
	final SigmaWebView owner;

	NetworkChangeCallback(SigmaWebView webView) {
		this.owner = webView;
	}

	@Override
	public void onAvailable(Network network) {
		super.onAvailable(network);
		this.owner.checkNetworkAndNotify();
	}
}

/*
 * Reloads the bundled page into the owner web view through loadPage.
 */
package com.talribex.sigmapeer;

class ReloadTask implements Runnable {
	final SigmaWebView owner;

	ReloadTask(SigmaWebView webView) {
		this.owner = webView;
	}

	@Override
	public void run() {
		this.owner.loadPage();
	}
}

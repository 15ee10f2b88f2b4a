/*
 * Swallows the page's console output: returning true marks each console message as handled, so the
 * web view does not log it.
 */
package com.talribex.sigmapeer;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

class SilentChromeClient extends WebChromeClient {
	final SigmaWebView owner;

	SilentChromeClient(SigmaWebView webView) {
		this.owner = webView;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return true;
	}
}

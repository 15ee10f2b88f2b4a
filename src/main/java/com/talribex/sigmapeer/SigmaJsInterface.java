/*
 * Exposed to the page as nativeProxy, it receives JavaScript callbacks and forwards them to the
 * SigmaWebView singleton, or to StatsRelay for stats. Errors, headers and bodies are keyed by the
 * reqId the page was given in get().
 */
package com.talribex.sigmapeer;

import android.webkit.JavascriptInterface;

final class SigmaJsInterface {
	SigmaJsInterface() {
	}

	@JavascriptInterface
	public final void finishLoad(int requestId) {
		// Only the value 1 marks the page ready; any other value is ignored.
		if (requestId == 1) {
			SigmaWebView.getInstance().onPageReady();
		}

	}

	@JavascriptInterface
	public final void sendError(int requestId, String error) {
		System.out.println("error : " + error);
		SigmaWebView.getInstance().setResponseError(requestId);
	}

	@JavascriptInterface
	public final void sendHeaders(int requestId, String headers) {
		SigmaWebView.getInstance().setResponseHeaders(requestId, headers);
	}

	/**
	 * Text bodies set the binary flag to true, which PendingRequest turns into windows-1252 bytes,
	 * while base64 bodies are decoded instead.
	 */
	@JavascriptInterface
	public final void sendBodyText(int requestId, String body) {
		SigmaWebView.getInstance().setResponseBody(requestId, body, true);
	}

	@JavascriptInterface
	public final void sendBodyBase64(int requestId, String body) {
		SigmaWebView.getInstance().setResponseBody(requestId, body, false);
	}

	@JavascriptInterface
	public final void stats(String cID, String stats) {
		// The content id arrives as a string and is parsed here; a non-numeric value throws.
		StatsRelay.forward(Integer.parseInt(cID), stats);
	}
}

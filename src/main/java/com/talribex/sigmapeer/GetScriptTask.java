/*
 * Asks the page to fetch a URL by evaluating get(id, url, reqId), where the first argument is the
 * content id from the proxy URL and reqId is the key in pendingRequests.
 */
package com.talribex.sigmapeer;

import org.json.JSONObject;

class GetScriptTask implements Runnable {
	final SigmaWebView owner;
	final int requestId;
	final String url;
	final int reqId;

	GetScriptTask(SigmaWebView webView, int requestId, String url, int reqId) {
		this.owner = webView;
		this.requestId = requestId;
		this.url = url;
		this.reqId = reqId;
	}

	@Override
	public void run() {
		String script = "get('" + this.requestId + "'," + JSONObject.quote(this.url) + ","
				+ this.reqId + ");";
		this.owner.evaluateJavascript(script, null);
	}
}

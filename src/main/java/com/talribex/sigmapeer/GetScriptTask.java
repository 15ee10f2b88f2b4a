package com.talribex.sigmapeer;

import org.json.JSONObject;

class GetScriptTask implements Runnable {
	final SigmaWebView owner;
	final int requestId;
	final String url;

	GetScriptTask(SigmaWebView webView, int requestId, String url) {
		this.owner = webView;
		this.requestId = requestId;
		this.url = url;
	}

	@Override
	public void run() {
		String script = "get('" + this.requestId + "'," + JSONObject.quote(this.url) + ","
				+ this.owner.requestCounter + ");";
		this.owner.evaluateJavascript(script, null);
	}
}

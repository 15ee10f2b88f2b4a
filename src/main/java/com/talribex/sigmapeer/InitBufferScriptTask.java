/*
 * Builds the page's init call for a content id when a buffer limit is set: a JSON argument holding
 * the package name, the maximum buffer size as a string, the default charset, the local proxy
 * prefix and device info, which is then evaluated with the quoted URL in the owner web view.
 */
package com.talribex.sigmapeer;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

class InitBufferScriptTask implements Runnable {
	final InitBufferTask parent;

	InitBufferScriptTask(InitBufferTask initBufferTask) {
		this.parent = initBufferTask;
	}

	@Override
	public void run() {
		JSONObject arg = new JSONObject();
		try {
			arg.put("bundleId", this.parent.owner.getContext().getPackageName());
			arg.put("maxBufSize", this.parent.bufferSize + "");
			arg.put("defaultCharset", Charset.defaultCharset().name());
			arg.put("prefix", UrlBuilder.buildLocalPrefix(this.parent.requestId));
			arg.put("deviceInfo", this.parent.owner.getDeviceInfo());
		} catch (JSONException e) {
		}
		// A JSONException leaves arg with only the keys put before it, and the init call still
		// goes out.
		String script = "init('" + this.parent.requestId + "',"
				+ JSONObject.quote(this.parent.url) + "," + arg.toString() + ");";
		this.parent.owner.evaluateJavascript(script, null);
	}
}

/*
 * Builds the page's init call for a content id when no buffer limit is set: a JSON argument with
 * the package name, default charset, local proxy prefix and device info, then evaluates it with
 * the quoted URL in the owner web view.
 */
package com.talribex.sigmapeer;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

class InitScriptTask implements Runnable {
	final InitTask parent;

	InitScriptTask(InitTask initTask) {
		this.parent = initTask;
	}

	@Override
	public void run() {
		JSONObject arg = new JSONObject();
		try {
			arg.put("bundleId", this.parent.owner.getContext().getPackageName());
			arg.put("defaultCharset", Charset.defaultCharset().name());
			arg.put("prefix", UrlBuilder.buildLocalPrefix(this.parent.requestId));
			arg.put("deviceInfo", this.parent.owner.getDeviceInfo());
		} catch (JSONException e) {
		}
		// A JSONException leaves arg with only the keys put before it; the call is sent
		// regardless.
		String script = "init('" + this.parent.requestId + "',"
				+ JSONObject.quote(this.parent.url) + "," + arg.toString() + ");";
		this.parent.owner.evaluateJavascript(script, null);
	}
}

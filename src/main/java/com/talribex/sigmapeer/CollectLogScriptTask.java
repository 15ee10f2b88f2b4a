/*
 * Builds a collectLog(state, code, message) JavaScript call from its parent task's fields and
 * evaluates it in the parent's web view.
 */
package com.talribex.sigmapeer;

import org.json.JSONObject;

class CollectLogScriptTask implements Runnable {
	final CollectLogTask parent;

	CollectLogScriptTask(CollectLogTask collectLogTask) {
		this.parent = collectLogTask;
	}

	@Override
	public void run() {
		// state and code are ints, so the single quotes pass them as JavaScript strings; only the
		// message needs JSONObject.quote to escape quotes and control characters.
		String message = "collectLog('" + this.parent.state + "','"
				+ this.parent.code + "'," + JSONObject.quote(this.parent.message) + ");";
		this.parent.owner.evaluateJavascript(message, null);
	}
}

/*
 * Tells the page which body encoding to ask for, based on the benchmark time; for example 50 ms
 * gives 'text' while 150 ms gives 'base64'.
 */
package com.talribex.sigmapeer;

class UpdateEncodeTask implements Runnable {
	final EncodeBenchmarkTask parent;
	final long time;

	UpdateEncodeTask(EncodeBenchmarkTask encodeBenchmarkTask, long time) {
		this.parent = encodeBenchmarkTask;
		this.time = time;
	}

	@Override
	public void run() {
		String updateString = "updateEncode('" + (this.time > 100L ? "base64" : "text") + "');";
		this.parent.owner.evaluateJavascript(updateString, null);
	}
}

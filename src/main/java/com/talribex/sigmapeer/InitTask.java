/*
 * Holds the arguments for an unbuffered init call and runs InitScriptTask at once when the page is
 * ready, otherwise queues it in pendingScripts.
 */
package com.talribex.sigmapeer;

class InitTask implements Runnable {
	final SigmaWebView owner;
	final int requestId;
	final String url;

	InitTask(SigmaWebView webView, int requestId, String url) {
		this.owner = webView;
		this.requestId = requestId;
		this.url = url;
	}

	@Override
	public void run() {
		Runnable task = new InitScriptTask(this);
		if (this.owner.isPageReady())
			task.run();
		else
			this.owner.pendingScripts.add(task);
	}
}

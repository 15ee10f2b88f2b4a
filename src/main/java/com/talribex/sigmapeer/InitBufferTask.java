/*
 * Holds the arguments for a buffered init call and runs InitBufferScriptTask at once when the page
 * is ready, otherwise queues it for onPageReady to post.
 */
package com.talribex.sigmapeer;

class InitBufferTask implements Runnable {
	final SigmaWebView owner;
	final int bufferSize;
	final int requestId;
	final String url;

	InitBufferTask(SigmaWebView webView, int bufferSize, int requestId,
			String url) {
		this.owner = webView;
		this.bufferSize = bufferSize;
		this.requestId = requestId;
		this.url = url;
	}

	@Override
	public void run() {
		Runnable task = new InitBufferScriptTask(this);
		if (this.owner.isPageReady())
			task.run();
		else
			this.owner.pendingScripts.add(task);
	}
}

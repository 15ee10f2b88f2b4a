/*
 * Carries one log entry and, when run, evaluates it at once if the page is ready or queues the
 * script task in the owner's pendingScripts for onPageReady to post.
 */
package com.talribex.sigmapeer;

class CollectLogTask implements Runnable {
	final SigmaWebView owner;
	final int state;
	final int code;
	final String message;

	CollectLogTask(SigmaWebView webView, int state, int code, String message) {
		this.owner = webView;
		this.state = state;
		this.code = code;
		this.message = message;
	}

	@Override
	public void run() {
		Runnable task = new CollectLogScriptTask(this);
		if (this.owner.isPageReady())
			task.run();
		else
			this.owner.pendingScripts.add(task);
	}
}

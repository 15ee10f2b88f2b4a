/*
 * Times a windows-1252 encode of 100000 random bytes on a worker thread and posts the elapsed time
 * to the main handler, where UpdateEncodeTask tells the page which body encoding to use.
 */
package com.talribex.sigmapeer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Random;

class EncodeBenchmarkTask implements Runnable {
	final SigmaWebView owner;

	EncodeBenchmarkTask(SigmaWebView webView) {
		this.owner = webView;
	}

	@Override
	public void run() {
		// Stays at 10000 ms if the charset is unsupported, which UpdateEncodeTask turns into
		// base64.
		long benchmarkTime = 10000L;
		byte[] b = new byte[100000];
		Random random = new Random();
		random.nextBytes(b);
		String text = new String(b, Charset.forName("windows-1252"));
		long startTime = System.currentTimeMillis();
		try {
			text.getBytes("windows-1252");
			benchmarkTime = System.currentTimeMillis() - startTime;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		this.owner.mainHandler.post(new UpdateEncodeTask(this, benchmarkTime));
	}
}

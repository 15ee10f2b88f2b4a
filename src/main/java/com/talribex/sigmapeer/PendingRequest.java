/*
 * Collects one proxied response from the page: headers and body arrive separately through
 * SigmaWebView, and once both are present tryFinish hands the body to a new thread that turns it
 * into bytes and calls the listener. Elapsed and encoding times are logged to the page through
 * postCollectLog. The binary flag selects a windows-1252 byte conversion when set and base64
 * decoding otherwise.
 */
package com.talribex.sigmapeer;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class PendingRequest {
	/**
	 * Set from setResponseBody's isText, so text bodies from sendBodyText are true here.
	 */
	boolean binary;
	final SigmaWebView owner;
	/**
	 * Receives the content id from enqueueRequest and is sent as the state of each log entry,
	 * while requestId holds the internal pendingRequests key.
	 */
	private int flags;
	private int requestId;
	private long startTime;
	ResponseListener listener;
	private String url;
	/**
	 * Starts empty, and tryFinish waits until setResponseHeaders stores a non-empty string.
	 */
	String headers;
	private String body;
	private byte[] encoded;

	public PendingRequest(SigmaWebView owner, String url, ResponseListener listener,
			int requestId, int flags) {
		this.owner = owner;
		this.headers = "";
		this.url = url;
		this.listener = listener;
		this.startTime = System.currentTimeMillis();
		this.requestId = requestId;
		this.flags = flags;
	}

	public void setBody(String body, boolean binary) {
		this.body = body;
		this.binary = binary;
	}

	/**
	 * Logs the time since construction and returns true while it is under 15000 ms; for example a
	 * body arriving at 16000 ms returns false and setResponseBody times the request out.
	 */
	public boolean checkTimeout() {
		long timeDiff = System.currentTimeMillis() - this.startTime;
		JSONObject arg = new JSONObject();
		try {
			arg.put("requestTime", "" + timeDiff);
		} catch (JSONException e) {
		}
		this.owner.postCollectLog(this.flags, this.requestId, arg.toString());
		return timeDiff < 15000L;
	}

	public String getHeaders() {
		return this.headers;
	}

	public byte[] getEncodedBytes() {
		return this.encoded;
	}

	void notifyTimeout() {
		this.listener.onTimeout(this);
	}

	/**
	 * Starts encoding only when url, headers and body are all present and returns false with no
	 * side effect otherwise, so whichever of headers or body arrives second triggers the encode.
	 */
	boolean tryFinish() {
		boolean started = false;
		if (this.url.length() > 0 && this.headers.length() > 0 && this.body != null) {
			new Thread(new EncodeTask(this)).start();
			started = true;
		}
		return started;
	}

	/**
	 * Runs on the thread started by tryFinish; the listener receives the response before the
	 * encode time is logged, and if windows-1252 is unsupported encoded stays null.
	 */
	public void encodeBody() {
		long startTime = System.currentTimeMillis();
		if (this.binary) {
			try {
				this.encoded = this.body.getBytes("windows-1252");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			this.encoded = Base64.decode(this.body, Base64.DEFAULT);
		}
		long encodeTime = System.currentTimeMillis() - startTime;
		this.listener.onResponse(this);
		JSONObject arg = new JSONObject();
		try {
			arg.put("encodeTime", "" + encodeTime);
			arg.put("encodeType", this.binary ? "windows-1252" : "base64");
		} catch (JSONException e) {
		}
		this.owner.postCollectLog(this.flags, this.requestId, arg.toString());
	}
}

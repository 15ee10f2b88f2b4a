/*
 * Process-wide holder, created lazily on the first instance() call. It keeps the client ID and a
 * SigmaAdapter.
 */
package com.google.android.exoplayer2.source.hls;

public class SigmaHelper {
	private static SigmaHelper smgHelper = null;

	private String clientId;
	private SigmaAdapter adapter = null;

	public static final SigmaHelper instance() {
		if (smgHelper == null) {
			smgHelper = new SigmaHelper();
		}
		return smgHelper;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientId() {
		return clientId;
	}

	/**
	 * Returns null until setAdapter has been given a non-null adapter. After that, the adapter is
	 * asked each time, with no caching.
	 */
	public String getAuthenToken() {
		if (adapter != null) return adapter.authenToken();
		return null;
	}

	public void setAdapter(SigmaAdapter sigmaAdapter) {
		adapter = sigmaAdapter;
	}
}

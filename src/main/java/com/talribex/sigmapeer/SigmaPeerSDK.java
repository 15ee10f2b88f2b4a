/*
 * Public entry point: createProxy builds the web view singleton and the local server, and newLink
 * turns a media URL into a loopback proxy URL. Each URL that differs from the last one gets the
 * next content id and an init call to the page, with the buffer limit when one was set; repeats of
 * the last URL reuse the current id.
 */
package com.talribex.sigmapeer;

import android.content.Context;

public class SigmaPeerSDK {
	private static int _cID;
	private static String _lastUrl = "";
	private static int _maxBufferSize = -1;
	private static StatsDebugCallback _callback;
	public static final String VERSION = "1.0.0";
	
	public static String newLink(String url) {
		String proxyUrl = url;
		if (ProxyServer.started) {
			if (!_lastUrl.equals(url)) {
				_lastUrl = url;
				++_cID;
				// A value of -1 means setMaxBufferSize was never called.
				if (_maxBufferSize == -1) {
					SigmaWebView.getInstance().postGetScript(_cID, url);
				} else {
					SigmaWebView.getInstance().postInitWithBuffer(_cID, url, _maxBufferSize);
				}
			}
			proxyUrl = UrlBuilder.buildProxyUrl(url, _cID);
		}
		return proxyUrl;
	}
	
	public static void setMaxBufferSize(int bufferSize) {
		_maxBufferSize = bufferSize;
	}
	
	public static void setStatsDebug(StatsDebugCallback callback) {
		_callback = callback;
	}
	
	public static void onStats(int cID, final String stats) {
		// Stats are forwarded only for the latest content id and only when a callback is set.
		if (_cID == cID && _callback != null) {
			_callback.onStats(stats);
		}	
	}

	public static void onStateChange(String state) {
		SigmaWebView.getInstance().onStateChange(state);
	}

	public static void createProxy(Context context)
	{
		SigmaWebView.create(context);
		ProxyServer.ensureInstance();
	}
}

/*
 * A hidden WebView singleton that loads the bundled speer.html page and bridges the local proxy to
 * that page. Java calls into the page by posting Runnables to mainHandler that evaluate
 * JavaScript; calls made before the page reports ready are queued in pendingScripts and posted
 * from onPageReady. Proxied fetches are tracked in pendingRequests under an increasing counter:
 * enqueueRequest adds them, the page answers through SigmaJsInterface with headers and body, and
 * each entry is removed once it is handed to encoding. Once ready, it also reports the network
 * state and starts an encoding benchmark.
 */
package com.talribex.sigmapeer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SigmaWebView extends WebView {
	/**
	 * Filled by the init and log tasks while the page is not ready and drained once by
	 * onPageReady.
	 */
	Vector<Runnable> pendingScripts = new Vector<Runnable>();
	/**
	 * Keyed by requestCounter, not by content id; used both from handler threads in enqueueRequest
	 * and from the JavaScript bridge callbacks.
	 */
	private HashMap<Integer, PendingRequest> pendingRequests = new HashMap<Integer, PendingRequest>();
	/**
	 * Last key handed out; starts at 0 so the first request gets 1.
	 */
	int requestCounter = 0;
	private boolean pageReady = false;
	private int retryCount = 0;
	/**
	 * Kept so loadPage can cancel a reload that is already posted.
	 */
	private Runnable reloadTask = new ReloadTask(this);
	private static SigmaWebView instance = null;
	/**
	 * Created in the constructor, so posted tasks run on the looper of the thread that built the
	 * view.
	 */
	Handler mainHandler = new Handler();

	public SigmaWebView(Context context) {
		super(context);
		this.loadPage();
	}
 
	/**
	 * Returns null when the app has no metadata bundle or the key is absent; a
	 * NameNotFoundException also yields null.
	 */
	public static String getMetaData(Context context, String name) {
		String appData = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
				appData = ai.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appData;
	}

	private void postNetworkState(int networkStatus) {
		this.mainHandler.post(new NetworkUpdateTask(this, networkStatus));
	}
	
	/**
	 * Only the first call builds the view; contexts passed later are ignored.
	 */
	public static void create(Context context) {
		if (instance == null) {
			instance = new SigmaWebView(context);
		}
	}

	/**
	 * Reads speer.html from the assets, joining lines without line breaks, fills in the client id
	 * from manifest metadata and the SDK version, registers the bridge as nativeProxy and loads
	 * the HTML with the asset folder as base URL. An IOException leaves the page unloaded with no
	 * report.
	 */
	final void loadPage() {
		++this.retryCount;
		this.mainHandler.removeCallbacks(this.reloadTask);
		try {
			setWebContentsDebuggingEnabled(false);
			WebSettings webSettings = this.getSettings();
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setAppCacheEnabled(false);
			webSettings.setAllowFileAccessFromFileURLs(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setAllowContentAccess(true);
			webSettings.setAllowUniversalAccessFromFileURLs(true);
			this.clearHistory();
			this.clearCache(true);
			webSettings.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptThirdPartyCookies(this, true);
			}
			BufferedReader isr = new BufferedReader(new InputStreamReader(this.getContext().getAssets().open("speer.html")));
			StringBuilder sb = new StringBuilder();
			this.setWebChromeClient(new SilentChromeClient(this));
			String str;
			do {
				if ((str = isr.readLine()) == null) {
					isr.close();
					String html = sb.toString();
					try {
						// If the ApiKey metadata is missing, replaceAll with null throws, and the
						// catch skips both substitutions, so the version placeholder stays too.
						html = html.replaceAll("<CLIENT_ID>", getMetaData(this.getContext(), "com.talribex.peer.ApiKey"));
						html = html.replaceAll("<sigmaSdkVersion>", SigmaPeerSDK.VERSION);
					} catch (Exception e) {

					}
					this.addJavascriptInterface(new SigmaJsInterface(), "nativeProxy");
					this.loadDataWithBaseURL("file:///android_asset/", html,
							"text/html", "UTF-8", null);
					return;
				}
				sb.append(str);
			} while (true);
		} catch (IOException e) {
		}
	}

	/**
	 * The benchmark runs on its own thread, and its result comes back through mainHandler.
	 */
	private void startBenchmark() {
		new Thread(new EncodeBenchmarkTask(this)).start();
	}

	final String getDeviceInfo() {
		return Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT;
	}

	public static SigmaWebView getInstance() {
		return instance;
	}

	/**
	 * requestId here is the content id from the proxy URL and the return value is the new internal
	 * key. With more than 10 pending, every key below requestCounter - 2 is timed out and removed;
	 * for example with requestCounter 20, keys up to 17 go and 18, 19 and 20 stay before 21 is
	 * added.
	 */
	public int enqueueRequest(int requestId, String url, ResponseListener listener) {
		// Drop stale requests once too many are pending
		if (this.pendingRequests.size() > 10) {
			// Keys are copied first so removing entries from the map does not disturb the
			// iteration.
			Set<Integer> keys = this.pendingRequests.keySet();
			Vector<Integer> vec = new Vector<Integer>();
			Iterator<Integer> iterator = keys.iterator();
			while (iterator.hasNext()) {
				Integer key = iterator.next();
				vec.add(key);
			}
			for (int i = vec.size() - 1; i >= 0; --i) {
				int key = vec.get(i);
				if (key < this.requestCounter - 2) {
					this.pendingRequests.get(key).notifyTimeout();
					this.pendingRequests.remove(key);
				}
			}
		}
		++this.requestCounter;
		// PendingRequest takes the internal key as its requestId and the content id as its flags.
		this.pendingRequests.put(this.requestCounter, new PendingRequest(this, url, listener, this.requestCounter, requestId));
		this.mainHandler.post(new GetScriptTask(this, requestId, url, this.requestCounter));
		return this.requestCounter;
	}

	/**
	 * Called when the page calls finishLoad(1). Queued script tasks are posted rather than run
	 * here, so they run in queue order on the handler's thread after this returns.
	 */
	public void onPageReady() {
		this.retryCount = 0;
		this.pageReady = true;
		Iterator<Runnable> iterator = this.pendingScripts.iterator();
		while (iterator.hasNext()) {
			Runnable task = iterator.next();
			this.mainHandler.post(task);
		}
		this.pendingScripts.clear();
		this.checkNetworkAndNotify();
		this.registerNetworkCallback();
		this.startBenchmark();
	}

	/**
	 * requestId becomes the log state and reqId the code in the collectLog(state, code, message)
	 * call.
	 */
	public void postCollectLog(int requestId, int reqId, String telemetry) {
		this.mainHandler.post(new CollectLogTask(this, requestId, reqId, telemetry));
	}

	/**
	 * Unknown or already removed keys are ignored; the entry is removed only when tryFinish starts
	 * encoding, that is once the body has also arrived.
	 */
	public void setResponseHeaders(int reqId, String headers) {
		PendingRequest request = this.pendingRequests.get(reqId);
		if (request != null) {
			request.headers = headers;
			if (request.tryFinish()) {
				this.pendingRequests.remove(reqId);
			}
		}
	}

	/**
	 * Removes the request and answers its client with the 504 reply through the listener.
	 */
	public void setResponseError(int reqId) {
		PendingRequest request = this.pendingRequests.remove(reqId);
		if (request != null) {
			request.notifyTimeout();
		}
	}

	public void postInitWithBuffer(int requestId, String url, int maxBufferSize) {
		this.mainHandler.post(new InitBufferTask(this, maxBufferSize, requestId, url));
	}

	/**
	 * isText becomes PendingRequest.binary. A body arriving 15000 ms or more after the request was
	 * created times it out instead, and checkTimeout logs the elapsed time either way.
	 */
	public void setResponseBody(int reqId, String body, boolean isText) {
		PendingRequest request = this.pendingRequests.get(reqId);
		if (request != null) {
			if (!request.checkTimeout()) {
				request.notifyTimeout();
				this.pendingRequests.remove(reqId);
			} else {
				request.setBody(body, isText);
				if (request.tryFinish()) {
					this.pendingRequests.remove(reqId);
				}
			}
		}
	}

	/**
	 * Logs the state string itself as a collectLog message with state and code both -1.
	 */
	public void onStateChange(String stateJson) {
		JSONObject arg = new JSONObject();
		try {
			arg.put("newState", stateJson);
		} catch (JSONException e) {
		}
		this.postCollectLog(-1, -1, stateJson);
	}

	public void postGetScript(int requestId, String url) {
		this.mainHandler.post(new InitTask(this, requestId, url));
	}

	public boolean isPageReady() {
		return this.pageReady;
	}

	/**
	 * From Android N it follows the default network; on Lollipop to Marshmallow it watches
	 * networks with internet capability that are not restricted; below Lollipop nothing is
	 * registered. Each call registers a new callback.
	 */
	public void registerNetworkCallback() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ConnectivityManager conn = (ConnectivityManager) this
					.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkChangeCallback notifier = new NetworkChangeCallback(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				conn.registerDefaultNetworkCallback(notifier);
			}
			else {
				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				NetworkRequest rq = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
						.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).build();
				conn.registerNetworkCallback(rq, notifier);
			}
		}
	}

	/**
	 * Wi-Fi wins over mobile: 1 when Wi-Fi is connected or connecting, otherwise 2 for mobile;
	 * nothing is posted when neither is, and any exception is swallowed.
	 */
	public void checkNetworkAndNotify() {
		try {
			ConnectivityManager cm = (ConnectivityManager) this.getContext()
					.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (wifi != null && wifi.isConnectedOrConnecting()) {
				this.postNetworkState(1);
			}
			else if (mobile != null && mobile.isConnectedOrConnecting()) {
				this.postNetworkState(2);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Both redraw requests are overridden to do nothing.
	 */
	@Override
	public void invalidate() {
	}

	@Override
	public void postInvalidate() {
	}
}

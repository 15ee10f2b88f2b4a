/*
 * Runs a JavaScript snippet in a WebView and reports through a callback whether it threw. eval
 * wraps the snippet so the page returns 'SUCCESS' or the error's message, and the reply is turned
 * into null for success or an SPXRpcException carrying that message.
 */
package com.brarevio.internal.utility.web;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.brarevio.v4.exceptions.SPXException;
import com.brarevio.v4.exceptions.SPXRpcException;

public class JavascriptEvaluator {
    @NonNull private final WebView _webview;

    private JavascriptEvaluator(WebView webView) {
        _webview = webView;
    }

    public static JavascriptEvaluator create(WebView webview) {
        return new JavascriptEvaluator(webview);
    }

    /**
     * Requires API level 19, where WebView.evaluateJavascript is available; the callback runs once
     * per call with the outcome.
     */
    @TargetApi(19)
    public void eval(String js, final ValueCallback<SPXException> resultCallback) {
        _webview.evaluateJavascript(
                "(function(){ try { " + js + " } catch(e) { return e.message;} return 'SUCCESS'; })()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The WebView returns the result JSON-encoded, so one leading and one
                        // trailing quote are removed; "\"SUCCESS\"" becomes SUCCESS.
                        String result = value.replaceFirst("^\"", "").replaceFirst("\"$", "");
                        if (result != null && result.equals("SUCCESS")) {
                            resultCallback.onReceiveValue(null);
                        }
                        else {
                            Throwable exceptionCause = null;
                            if(result != null) {
                                // The page's error message becomes the cause of the exception
                                // passed to the callback.
                                exceptionCause = new Throwable(result);
                            }

                            resultCallback.onReceiveValue(new SPXRpcException(exceptionCause));
                        }
                    }
                }
        );
    }
}

// Stand-in for the pinch HTTP client's request (the npm package's HttpUtil has no constructor
// taking a certificate, which HotUpdateManager calls).
package com.localz.pinch.models;

public class HttpRequest {
    public String endpoint;
    public String method = "GET";

    public HttpRequest(String endpoint) {
        this.endpoint = endpoint;
    }
}

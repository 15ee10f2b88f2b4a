// Stand-in for the pinch HTTP client's response.
package com.localz.pinch.models;

public class HttpResponse {
    public int statusCode;
    public String bodyString;
}

package com.talribex.sigmapeer;

public class UrlBuilder
{
	public static String buildLocalPrefix(int requestId)
	{
		return "http://127.0.0.1:" + ProxyServer.getInstance().getPort() + "/" + requestId + ":";
	}

	public static String buildProxyUrl(String url, int requestId)
	{
		String fixedUrl = url.replaceFirst("https://", "https:/");
		fixedUrl = fixedUrl.replaceFirst("http://", "http:/");
		return buildLocalPrefix(requestId) + fixedUrl;
	}

}

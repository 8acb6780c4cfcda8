/*
 * Builds HTTP requests that carry one shared user-agent made from a fixed app tag, the OS release
 * and the device name.
 */
package cir.ca.services;

import android.os.Build;

import cir.ca.utils.HttpRequest;

import java.io.ByteArrayInputStream;

public class BasicRestClient {
	private static String userAgent;
	
	static {
		// The value is built once, when the class loads.
		userAgent = "news/3.1.0 (Android; " + Build.VERSION.RELEASE + "; " + Build.DEVICE + ")";
	}
	
	
	public static HttpRequest newFormattedRequest(String url, Object... args) {
		HttpRequest request = HttpRequest.get(url, true, args);
		request.userAgent(userAgent);
		request.applyDefaults();
		request.applyConnectionDefaults();
		request.options().enable(true);
		return request;
	}

	/**
	 * Unlike newFormattedRequest, the body is sent and execute() is called before the request is
	 * returned.
	 */
	public static HttpRequest newPostRequest(String url, String postData) {
		HttpRequest request = HttpRequest.post(url);
		request.options().enable(true);
		request.userAgent(userAgent);
		request.applyDefaults();
		request.applyConnectionDefaults();
		request.send(new ByteArrayInputStream(postData.getBytes())).execute();
		return request;
	}
}

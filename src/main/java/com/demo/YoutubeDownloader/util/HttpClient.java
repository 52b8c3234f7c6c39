/*
 * Wraps one Apache DefaultHttpClient per instance; newInstance makes a fresh client on each call,
 * and execute returns the response without reading or releasing its entity.
 */
package com.demo.YoutubeDownloader.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClient {

	private final DefaultHttpClient mClient = new DefaultHttpClient();

	public static HttpClient newInstance() {
		return new HttpClient();
	}

	public HttpResponse execute(HttpGet get) throws IOException {
		return mClient.execute(get);
	}
}

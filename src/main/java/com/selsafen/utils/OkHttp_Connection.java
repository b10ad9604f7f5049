/*
 * Posts a form with one shared OkHttpClient, blocking the calling thread, and returns the body
 * text; the response is closed after reading, and network errors surface as IOException.
 */
package com.selsafen.utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttp_Connection {

	public OkHttpClient client = new OkHttpClient();

	/** Posts the form and returns the reply's text. */
	public String getresponsefromformbody(String url, FormBody body) throws IOException {
		Request request = new Request.Builder().url(url).post(body).build();
		try (Response response = client.newCall(request).execute()) {
			return response.body().string();
		}
	}
}

/*
 * Static factories for HTTP clients: a Retrofit builder from AspRetrofitApi, a new
 * DefaultHttpClient per call, and an HttpURLConnection for a URL.
 */
package dravivik.api;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import lib.shufoo.net.api.BaseRetrofitApi;

import org.apache.http.impl.client.DefaultHttpClient;

import dravivik.api.retrofit.AspRetrofitApi;

/**
 * コンテクスト必要になったら、  DIにしてもいいかもしれない
 */

public class ApiClientUtil {


	// get retrofit builder
	public static BaseRetrofitApi.Builder getRetrofitBuilder() {
		return AspRetrofitApi.newInstance();
	}

	// get default http client
	public static DefaultHttpClient getDefaultHttpClient() {
		return new DefaultHttpClient();
	}

	//get httpurlconnection
	public static HttpURLConnection getHttpURLConnection(@NonNull URL url) {

		try {
			// openConnection does not connect yet; an IOException is printed and turned into null,
			// so callers must check for null.
			return  (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}

/*
 * Posts a track to url over HTTP. doInBackground unpacks tag, body and a flush flag into track,
 * which wraps the body in a MultipleHydraRequest, stores it in requestBody and calls sendRequest.
 * The no-argument sendRequest is guarded by the static EXECUTING flag shared by all instances and
 * subclasses. The overload taking url, user agent and body sends the stored cross-session cookie
 * and saves the one the response sets.
 */
package com.solrarel.clm.clm_android_ninja_base.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.cookies.WebViewCookies;
import com.solrarel.clm.clm_android_ninja_base.hydra.MultipleHydraRequest;
import com.solrarel.clm.clm_android_ninja_base.utils.HttpClient;
import com.solrarel.clm.clm_android_ninja_base.utils.HttpResponse;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.NetworkUtils;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class BasePostAsyncTask extends AsyncTask<String, String, Void> {

	protected final String url;
	protected Context context;
	private String requestBody;

	private final WebViewCookies cookies;
	public static final int DEFAULT_CONNECTION_TIMEOUT = 2000;

	/**
	 * While true, a call to sendRequest() returns at once, so that body is not sent.
	 */
	protected static Boolean EXECUTING = false;

	public BasePostAsyncTask(Context context, String url, WebViewCookies cookies) {
		super();
		this.context = context;
		this.url = url;
		this.cookies = cookies;
	}

	@Override
	protected Void doInBackground(String... params) {
		String tag = params[0];
		String body = params[1];
		boolean flushAllQueue = false;
		try {
			// Boolean.valueOf gives true only for "true" in any case; a missing third argument is
			// caught and leaves the flag false.
			flushAllQueue = Boolean.valueOf(params[2]);
		} catch (Exception e) {
			//do nothing
		}
		track(tag, body, flushAllQueue);

		return null;
	}

	protected int getConnectionTimeOut() {
		return DEFAULT_CONNECTION_TIMEOUT;
	}

	protected boolean isReadTimedOut(Exception e) {
		if (e == null) {
			return false;
		}

		boolean isSocketTimeOut = e.getCause() != null && e.getCause() instanceof SocketTimeoutException;
		// Checks the message as well as the cause, so an exception whose message is "Read timed
		// out" also counts.
		boolean isMsgTimeOut = e.getMessage() != null && e.getMessage().contains("timed out");

		return isSocketTimeOut || isMsgTimeOut;
	}

	protected String sendRequest(String url, String userAgent, String body) {
		Map<String, Object> headers = new HashMap<String, Object>();
		headers.put("User-Agent", userAgent);

        String sessionLong = cookies.getCrossSessionLong();
        if (!TextUtils.isEmpty(sessionLong)) {
            headers.put("Cookie", sessionLong);
        }

		HttpResponse response = HttpClient.iPOST(url, body, headers, getConnectionTimeOut(), true);

		String responseContent = response.getContent();
        // Hands the response's Set-Cookie header to the cookie store so the next request can send
        // it.
        cookies.setCrossSessionLong(response.getSetCookieHeader());
		Logger.i("BasePostAsyncTask", "Request Response " + response.getCode());
		return responseContent;
	}

	protected void sendRequest() {
		if (EXECUTING) {
			return;
		}

		EXECUTING = true;
		try {
			sendRequest(url, "Android-Undefined", requestBody);

		} catch (Exception e) {
			Logger.e("BasePostTask", "class: " + e.getClass() + " - msg: " + (e.getMessage() != null ? e.getMessage() : e.getClass().getName()));
			// Only timeouts are reported through Ninja.trackError; other failures are just logged.
			if (isReadTimedOut(e)) {
				Ninja.trackError(StringUtils.getErrorString(e), "BasePostAsyncTask::sendRequest", "Base Post - Connection timeout", "UnknownTracker");
				Logger.i("BasePostTask", "Read timed out.");
			}

		} finally {
			// Reset in finally so a failed send does not block later ones.
			EXECUTING = false;
		}
	}

	protected void track(String tag, String body, boolean flushAllQueue) {
		boolean hasConnectivity = NetworkUtils.hasConnectivity(context);
		// With the flag set this implementation sends nothing; an overriding track, such as the
		// queueing one in HydraPostAsyncTask, handles flushes.
		if (flushAllQueue) {
			return;
		}
		if (hasConnectivity) {
			MultipleHydraRequest requestBuilder = new MultipleHydraRequest();
			requestBuilder.addTrack(body);
			// requestBody must be set before sendRequest(), which reads the field rather than
			// taking an argument.
			requestBody = requestBuilder.getString();
			sendRequest();
		}
	}
}

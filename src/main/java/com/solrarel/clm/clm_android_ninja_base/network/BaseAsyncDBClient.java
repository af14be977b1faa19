/*
 * Drives track delivery through BasePostAsyncTask objects that share one cookie store. run
 * schedules a repeating flush that calls doInBackground directly with the flush flag true. track
 * logs an event and starts a task through AsyncTask.execute with the flag false.
 */
package com.solrarel.clm.clm_android_ninja_base.network;

import android.content.Context;

import com.solrarel.clm.clm_android_ninja_base.cookies.WebViewCookies;
import com.solrarel.clm.clm_android_ninja_base.listener.NinjaEvent;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BaseAsyncDBClient {

	/**
	 * A fresh task per call, since an AsyncTask instance can only be executed once.
	 */
	protected BasePostAsyncTask getTask() {
		return new BasePostAsyncTask(context, url, cookies);
	}

	protected WebViewCookies getWebViewCookies() {
		return cookies;
	}

	private Context context;
	private String url;
	private int intervalMillis;
	private final WebViewCookies cookies;

	public BaseAsyncDBClient(Context context, String url, final int intervalMillis) {
		this.context = context;
		this.url = url;
		this.intervalMillis = intervalMillis;
		this.cookies = new WebViewCookies(context, url);
	}

	public void run() {
		Logger.i("Starting AsyncTask");
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				try {
					getTask().doInBackground("", "", String.valueOf(true));
				} catch (Exception e) {
					// Catching here keeps the fixed-rate schedule alive, because an exception
					// escaping run would cancel later executions.
					Logger.i("Error while executing Asynctask: " + StringUtils.getErrorString(e));
				}
			}
		}, 0, intervalMillis, TimeUnit.MILLISECONDS);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void track(String eventName, NinjaEvent event) {
		Logger.i("DEBUG_NINJA_LOGS-CERBERUS",StringUtils.getEventPrettyPrint(event));

		getTask().execute(eventName, event.toString(), String.valueOf(false));
	}
}

/*
 * Runs one HTTP request on an AsyncTask worker thread and turns its outcome into a callback. A
 * subclass supplies the request through getHttpResponse, and requestData drives it: it calls
 * onPreExecuteRequest, runs the request, passes any ETag to saveEtag, then calls onSuccess with a
 * T from createResponse for a 2xx code, or onError for other codes and thrown exceptions. A 304
 * reply raises neither callback. The static EXECUTING flag is shared by every instance of every
 * subclass.
 */
package com.solrarel.clm.clm_android_ninja_base.data.network.requests;

import android.os.AsyncTask;

import com.solrarel.clm.clm_android_ninja_base.common.Callback;
import com.solrarel.clm.clm_android_ninja_base.data.network.responses.HttpResponse;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

public abstract class BaseAsyncRequest<T> extends AsyncTask<String, String, String> {

    /**
     * Set while a request runs and cleared in finally; because it is static, it turns away
     * requests from all instances, not just this one.
     */
    protected static boolean EXECUTING = false;

    protected static final String TAG = "BaseAsyncRequest";

    protected static final int TIME_OUT = 30000;

    protected Callback<T> callback;

    protected String extraParams;

    /**
     * Method responsible to implement specific client creation
     *
     * @return instance of T
     */
    protected abstract T createResponse(int statusCode, String content);

    /**
     * Method responsible to implement specific request
     */
    protected abstract HttpResponse getHttpResponse();

    /**
     * Method responsible to execute set properties before request execution
     */
    protected abstract void onPreExecuteRequest();

    /**
     * Method responsible to execute request and handle exceptions
     */
    protected String requestData() {
        Logger.d(TAG, "Requesting Data");
        // While the flag is set, the call returns an empty string without calling
        // onPreExecuteRequest or either callback.
        if (EXECUTING) {
            return "";
        }
        onPreExecuteRequest();

        String errorMessage;
        String content = "";
        EXECUTING = true;
        try {
            HttpResponse httpResponse = getHttpResponse();
            int code = httpResponse.getCode();
            if (httpResponse.getContent() != null) {
                content = httpResponse.getContent();
            }
            // The ETag is saved before the status is checked, so it is kept for error replies too.
            if (httpResponse.containsEtag()) {
                saveEtag(httpResponse.getEtag());
            }
            if (httpResponse.isSuccess()) {
                sendCallback(createResponse(code, content));
            } else if (!httpResponse.notModified()) {
                errorMessage = "Error occurred, Error Code: " + code + "\nBody: " + content;
                Logger.e(TAG, errorMessage);
                sendErrorCallback(new Exception(errorMessage));
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            // On an exception the returned string becomes the error text rather than a body, and
            // onError receives the exception itself.
            content = StringUtils.getErrorString(e);
            sendErrorCallback(e);
        } finally {
            // Clearing the flag in finally keeps a thrown exception from leaving every later
            // request turned away.
            EXECUTING = false;
        }
        return content;
    }

    protected void saveEtag(String etag) {
    }

    protected void sendCallback(T response) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    protected void sendErrorCallback(Exception ex) {
        if (callback != null) {
            callback.onError(ex);
        }
    }

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }

}

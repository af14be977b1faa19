package com.solrarel.clm.clm_android_ninja_base.data.network.requests;

import com.solrarel.clm.clm_android_ninja_base.data.network.HttpClient;
import com.solrarel.clm.clm_android_ninja_base.data.network.responses.HttpResponse;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for GET requests: the varargs passed to execute are kept in params so subclasses can build
 * the URL from them.
 */
public abstract class AsyncGetRequest<T> extends BaseAsyncRequest<T> {
    private static final String className = AsyncGetRequest.class.getSimpleName();

    protected String[] params;

    /**
     * Override this if you would like to handle the actual request
     */
    public HttpResponse createHttpGetResponse(String url, Map<String, Object> headers, int timeout) {
        return HttpClient.iGET(url, timeout, headers);
    }

    /**
     * This fires the whole new thread request process. This executes in a thread separate from the UI
     */
    @Override
    protected String doInBackground(String... args) {
        Logger.d(className, "Running AsyncGetRequest");
        // Stored before requestData so getUrl, called from getHttpResponse, can read the
        // arguments.
        this.params = args;
        return requestData();
    }

    /**
     * Implement this if you want to add headers to a request
     */
    protected abstract void populateHeaders(Map<String, Object> params);

    /**
     * Override this if you would like to make the actual request to the server
     */
    @Override
    protected HttpResponse getHttpResponse() {
        String url = getUrl();
        Logger.d(className, "Requesting data to url: " + url);

        // Accept-Encoding is set first, so populateHeaders may overwrite it or add to it.
        Map<String, Object> headers = new HashMap<String, Object>();
        headers.put("Accept-Encoding", "gzip");
        populateHeaders(headers);
        Logger.d(className, "Headers:" + headers);
        // All GET requests use the shared 30000 ms timeout.
        return createHttpGetResponse(url, headers, TIME_OUT);
    }

    /**
     * What URL do you want to query?
     */
    protected abstract String getUrl();

}

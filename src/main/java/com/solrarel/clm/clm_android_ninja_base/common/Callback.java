package com.solrarel.clm.clm_android_ninja_base.common;

/**
 * Result of an asynchronous request: the parsed response or the failure.
 */
public interface Callback<T> {
    /**
     * T is the parsed response type chosen by each request.
     */
    void onSuccess(T response);

    void onError(Exception exception);
}

package com.solrarel.clm.clm_android_ninja_base.listener;

import java.util.Map;

/**
 * Lets components report events and errors without calling Ninja directly.
 */
public interface OnEventListener {
    /**
     * Takes its arguments in Ninja.trackError's order: details, method, error name, tracker.
     */
    void trackError(String errorDetails, String methodName, String errorName, String trackerName);

    void trackEvent(String event);

    void trackEvent(String event, Map<String, Object> dictionary);
}

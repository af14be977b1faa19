package com.solrarel.clm.clm_android_ninja_base.utils;

/**
 * This Interface is used to represent a generic actionable item as per Closure pattern
 */
public interface Closure<V> {
    /**
     * Invoked with the value the action should act on; the type parameter fixes what that value
     * is.
     */
    void call(V data);

}

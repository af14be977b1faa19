/*
 * Selects which stream name HydraConfig.getStreamName returns.
 */
package com.solrarel.clm.clm_android_ninja_base.config;

public enum StreamType {
    EVENT, ERROR, SURVEY
}

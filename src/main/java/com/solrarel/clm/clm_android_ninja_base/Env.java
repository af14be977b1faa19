/*
 * Maps each tracking environment to the endpoint URL it reports through; LIVE and DEV both hold
 * the same URL here.
 */
package com.solrarel.clm.clm_android_ninja_base;

/**
 * Tracking endpoint used for each environment.
 */
public enum Env {
    LIVE("https://tracking.example/h/v2/"),
    DEV("https://tracking.example/h/v2/");

    private String url;

    Env(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

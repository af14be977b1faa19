/*
 * Holds one row of the tracks table, its id and its track text, as built by TracksDB.getTracks.
 */
package com.solrarel.clm.clm_android_ninja_base.database;

public class TrackEntry {

    private long id;
    private String track;

    public TrackEntry(long id, String track) {
        this.id = id;
        this.track = track;
    }

    public long getId() {
        return id;
    }

    public String getTrack() {
        return track;
    }

}

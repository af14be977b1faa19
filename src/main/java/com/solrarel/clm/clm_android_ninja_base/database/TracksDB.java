/*
 * Stores track strings as rows of the hydra_tracks table in hydraDB.sqlite, and each row gets an
 * integer id on insert. Tracks are read back as TrackEntry objects, lowest id first. They can be
 * deleted by those ids, or by count starting from the lowest id, and size counts them. Every
 * operation catches SQLiteException and only logs it, so a failed write is silent to the caller,
 * and a failed read returns what was read so far, or zero.
 */
package com.solrarel.clm.clm_android_ninja_base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TracksDB extends SQLiteOpenHelper {

    private static final String[] columns = {
            "id",
            "track"
    };

    public TracksDB(Context context) {
        // Version 1 with no cursor factory; raising the version runs onUpgrade, which discards all
        // stored rows.
        super(context, "hydraDB.sqlite", null, 1);
    }

    public void addTrack(String track) {
        try {
            ContentValues cv = new ContentValues(1);
            cv.put("track", track);
            // insert returns -1 on failure instead of throwing, so both kinds of failure are
            // logged.
            if (getWritableDatabase().insert("hydra_tracks", null, cv) == -1) {
                Logger.e("NINJA-DB", "Couldn't insert into DB.");
            }
        } catch (SQLiteException ex) {
            Logger.e("NINJA-DB", "Error inserting on DB [" + ex.getClass() + "].");
        }

    }

    public List<TrackEntry> getTracks() {
        List<TrackEntry> tracks = new ArrayList<TrackEntry>();

        try {
            Cursor c = getReadableDatabase().query("hydra_tracks", columns, null, null, null, null, "id ASC");
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and the list stays empty.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                tracks.add(new TrackEntry(c.getLong(0), c.getString(1)));
                c.moveToNext();
            }

            c.close();
        } catch (SQLiteException ex) {
            Logger.e("NINJA-DB", "Error reading from DB [" + ex.getClass() + "].");

        }


        return tracks;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id an alias for the rowid, so SQLite fills it in when addTrack
        // inserts only the track column.
        String createTable = "CREATE TABLE IF NOT EXISTS 'hydra_tracks' (id INTEGER PRIMARY KEY, track TEXT)";

        db.execSQL(createTable);
        Logger.i("NINJA-DB", "Created Data Base.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String dropTable = "DROP TABLE IF EXISTS 'hydra_tracks'";
        db.execSQL(dropTable);
        Logger.i("NINJA-DB", "Droped Data Base.");
        // Recreating the table after the drop leaves it empty, with the current schema.
        onCreate(db);
    }

    public void removeOlders(long count) {

        // In SQLite a negative LIMIT means no limit, so this guard keeps a negative count from
        // clearing the table; a count of zero would delete nothing anyway.
        if (count <= 0) return;

        try {
            // Example: with ids 1 to 5 and count 3, the subquery picks 1, 2 and 3, and those rows
            // are deleted, leaving 4 and 5.
            getWritableDatabase().execSQL(
                    String.format(" DELETE FROM hydra_tracks WHERE id IN ( " +
                            " SELECT id FROM hydra_tracks ORDER BY id ASC " +
                            " LIMIT %d " +
                            ")", count));
        } catch (SQLiteException ex) {
            Logger.e("NINJA-DB", "Error deleting from DB.");
        }
    }

    public void removeTracks(List<TrackEntry> tracks) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }

        // Builds a list like "4, 7, 9" from the ids, giving the where clause "id IN (4, 7, 9)";
        // ids with no matching row are simply not deleted.
        StringBuilder ids = new StringBuilder();
        Iterator<TrackEntry> iterator = tracks.iterator();
        while (iterator.hasNext()) {
            TrackEntry entry = iterator.next();
            ids.append(entry.getId());
            if (iterator.hasNext()) {
                ids.append(", ");
            }
        }

        try {
            String where = "id IN (";
            where += ids.toString() + ")";

            int changes = getWritableDatabase().delete("hydra_tracks", where, null);
            if (changes == -1) {
                Logger.e("NINJA-DB", "Error deleting from DB.");
            }
        } catch (SQLiteException ex) {
            Logger.e("NINJA-DB", "Error deleting from DB.");
        }

    }

    public long size() {
        try {
            // On error this returns 0, which callers cannot tell apart from an empty table.
            return DatabaseUtils.queryNumEntries(getReadableDatabase(), "hydra_tracks");
        } catch (SQLiteException ex) {
            Logger.e("NINJA-DB", "Error querying DB size.");
            return 0L;
        }

    }
}

package com.solrarel.clm.clm_android_ninja_base.network;

import com.solrarel.clm.clm_android_ninja_base.config.HydraConfig;
import com.solrarel.clm.clm_android_ninja_base.cookies.WebViewCookies;
import com.solrarel.clm.clm_android_ninja_base.database.TrackEntry;
import com.solrarel.clm.clm_android_ninja_base.database.TracksDB;
import com.solrarel.clm.clm_android_ninja_base.hydra.MultipleHydraRequest;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.NetworkUtils;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.util.List;

public class HydraPostAsyncTask extends BasePostAsyncTask {

	protected static final int HYDRA_TIME_OUT = 5000;
	private TracksDB tracksDB;
	private HydraConfig config;

	public HydraPostAsyncTask(HydraConfig config, WebViewCookies cookies, TracksDB tracksDB) {
		// Posts to the environment URL joined with the stream name.
		super(config.getContext(), StringUtils.joinUrl(config.getEnvironment().getUrl(), config.getStreamName()), cookies);
		this.tracksDB = tracksDB;
		this.config = config;
	}

	@Override
	protected int getConnectionTimeOut() {
		// Longer than the base 2000 ms since a batch holds the whole queue.
		return HYDRA_TIME_OUT;
	}

	/**
	 * Sends all stored tracks and removes them afterwards. On a read timeout the sent tracks are removed as well,
	 * so they are not sent again.
	 */
	@Override
	protected void sendRequest() {
		if (EXECUTING) {
			return;
		}

		EXECUTING = true;
		List<TrackEntry> entries = null;
		try {
			// Removes exactly the entries read here, so tracks added during the send stay queued.
			entries = tracksDB.getTracks();
			MultipleHydraRequest requestBuilder = new MultipleHydraRequest();

			for (TrackEntry entry : entries) {
				requestBuilder.addTrack(entry.getTrack());
			}

			sendRequest(url, config.getUserAgent(), requestBuilder.getString());
			Logger.i("DEBUG_NINJA_LOGS", "Sending [" + entries.size() + "] tracks to server.");
			tracksDB.removeTracks(entries);

		} catch (Exception e) {
			Logger.e("NINJAHttpClient", "class: " + e.getClass() + " - msg: " + (e.getMessage() != null ? e.getMessage() : e.getClass().getName()));
			// A read timeout may mean the server already got the batch, so dropping it avoids
			// duplicates; other failures keep the tracks for a retry.
			if (entries != null && isReadTimedOut(e)) {
				tracksDB.removeTracks(entries);
				Logger.i("NINJAHttpClient", "Read timed out.");
			}
		} finally {
			EXECUTING = false;
		}
	}

	/**
	 * Stores the track and sends the queue when forced, when the queue reaches the trigger size or on a triggering
	 * event. Without connectivity, the oldest tracks beyond the max queue size are dropped.
	 */
	@Override
	protected void track(String tag, String body, boolean forceToSend) {

		if (body != null && !body.isEmpty()) {
			tracksDB.addTrack(body);
		}

		boolean hasConnectivity = NetworkUtils.hasConnectivity(context);

		// A forced send skips the trigger-size and event checks.
		if (forceToSend && hasConnectivity && tracksDB.size() > 0) {
			sendRequest();
			return;
		}
		if (forceToSend) {
			// No connection or nothing to send
			return;
		}

		// A null tag is treated as empty
		String safeTag = "";
		if (tag != null) {
			safeTag = tag;
		}

		// Sends when the queue reaches the trigger size or the tag is a triggering event;
		// otherwise the track just waits.
		if (tracksDB.size() >= config.getTriggerQueue() || config.isEventTriggering(safeTag)) {
			if (hasConnectivity) {
				sendRequest();
			} else {
				// Drop the oldest tracks beyond the max queue size
				if (tracksDB.size() > config.getMaxQueue()) {
					// Example: with 120 queued and a max of 100, the 20 oldest are removed.
					long oldersRemoves = tracksDB.size() - config.getMaxQueue();
					tracksDB.removeOlders(oldersRemoves);
				}
			}
		}
	}
}

/*
 * Banner ad request. Show marks the banner visible, downloads when no content is available and,
 * once content exists, asks AdsManager to load it into the overlays. After a download it builds
 * one tracking entry per item, reads the print and refresh intervals, schedules a refresh that
 * downloads again only while visible, and calls Show. DisplayLoaded fires the loaded event once
 * per load and rate-limits tracking hits per item.
 */
package com.evnotro.sdk;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

class BannerRequest extends AdsRequest {
	/**
	 * Null until the first successful download; filled before Show can lead to any DisplayLoaded.
	 */
	private ArrayList<TrackingEntry> trackingEntries;
	private int uniquePrintSeconds;

	BannerRequest(String adUnitId) {
		super(adUnitId);
	}

	@Override
	void DisplayClosed() {
		// Banners do not receive this event
		Logger.error("Banners should not receive DisplayClosed events...");
	}

	@Override
	protected void DisplayLoaded(int contentIndex) {
		// Only the first display after a load marks the banner visible and notifies listeners;
		// DisplayUnloaded resets this.
		if (!bLoaded) {
			bLoaded = true;
			AdsManager.get().ChangeVisibility(GetRequestId(), true);
			eventDispatcher.notifyAdLoaded(this);
		}

		// contentIndex is an index into the tracking entries; indexes outside the list
		// are skipped.
		if (bVisible && contentIndex < trackingEntries.size()) {
			TrackingEntry te = trackingEntries.get(contentIndex);
			// With uniquePrintSeconds 30 and a hit at time t, the next hit for that item waits
			// until t + 30000 ms; the initial 0 lets the first display always track.
			if (te.nextPrintTime < System.currentTimeMillis()) {
				te.nextPrintTime = System.currentTimeMillis() + uniquePrintSeconds * 1000;
				Tracker.track(te.trackingUrl);
			}
		}
	}

	@Override
	protected void DisplayUnloaded() {
		bLoaded = false;
	}

	@Override
	JSONObject GetDisplayContent() {
		return adUnitData;
	}

	@Override
	protected AdEndpoints.Endpoint GetEndpoint() {
		return AdEndpoints.bannerEndpoint;
	}

	@Override
	String GetRequestId() {
		// The "B-" prefix and myId make ids such as "B-5", used as keys in AdsManager.
		return "B-" + myId;
	}

	@Override
	protected JSONObject GetRequestJson() {
		JSONObject jo;

		try {
			jo = AdConfig.bannerPayload.build();
			jo.put("ad_unit_id", adUnitId);
		} catch (Exception ex) {
			Logger.error("GetBannerRequestJSon: " + ex.getMessage());
			// On a payload build failure an empty JSON object is sent instead.
			jo = new JSONObject();
		}

		return jo;
	}

	@Override
	public void Hide() {
		synchronized ("MAIN_LOCK") {
			AdsManager.get().ChangeVisibility(GetRequestId(), false);
		}
	}

	@Override
	public void Load() {
		// Banners reject Load; listeners get the same message as an error.
		synchronized ("MAIN_LOCK") {
			Logger.error("Don't use Load with banners. Use Show instead.");
			eventDispatcher.notifyError(this, "Don't use Load with banners. Use Show instead.");
		}
	}

	@Override
	protected void OnDownloadFinished() {
		try {
			// Expects ads.items[].tracking plus ads.config.time_to_unique_print and
			// time_to_refresh_ads in seconds; any missing key aborts here, before bAvailable is
			// set, Show runs or a refresh is scheduled.
			JSONArray items = adUnitData.getJSONObject("ads").getJSONArray("items");
			trackingEntries = new ArrayList<TrackingEntry>();

			for (int i = 0; i < items.length(); i++) {
				TrackingEntry te = new TrackingEntry();
				te.trackingUrl = items.getJSONObject(i).getString("tracking");
				trackingEntries.add(te);
			}

			uniquePrintSeconds = adUnitData.getJSONObject("ads").getJSONObject("config").getInt("time_to_unique_print");
			int refreshTime = adUnitData.getJSONObject("ads").getJSONObject("config").getInt("time_to_refresh_ads");

			// A refresh time of 60 fires after 60000 ms; if hidden by then the banner is only
			// marked unavailable, so the next Show downloads again.
			SdkUtils.scheduler.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized ("MAIN_LOCK") {
						if (bVisible) {
							Download();
						} else {
							bAvailable = false;
						}
					}
				}
			}, refreshTime * 1000);

			// Set before Show, so Show skips Download and goes straight to LoadRequest.
			bAvailable = true;
			Show();
		} catch (Exception ex) {
			Logger.error("Banner:DownloadFinished: " + ex.getMessage());
		}
	}

	@Override
	public void Show() {
		synchronized ("MAIN_LOCK") {
			AdsManager.get().ChangeVisibility(GetRequestId(), true);

			if (!bAvailable) {
				// Download resets bAvailable to false, so the check below fails; loading happens
				// later when OnDownloadFinished calls Show again.
				Download();
			}

			if (bAvailable && !bLoaded) {
				AdsManager.get().LoadRequest(this);
			}
		}
	}

	@Override
	protected void VisibilityChanged(Boolean newState) {
		this.bVisible = newState;
	}

	private class TrackingEntry {
		String trackingUrl;
		long nextPrintTime = 0L;
	}
}

/*
 * Refreshes an OfferCache off the main thread. It loads the config, reads the offer wall and
 * full-screen offers, drops excluded and untargeted offers, and downloads their images into the
 * cache directory. It then writes both lists to cache files, stores the refresh time and hands the
 * lists to the owner. An IOException schedules a retry after the owner's retryDelayMillis and
 * doubles that delay. An AdsException is only logged and not retried.
 */
package com.ixneren.ads.lib;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ixneren.common.FileUtils;
import com.ixneren.common.DurationFormatter;
import com.ixneren.common.android.AppInfo;
import com.ixneren.common.android.HttpHelper;
import com.ixneren.common.android.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class AdsRefreshTask extends AsyncTask<Void, Void, Void> {
	final OfferCache owner;
	/**
	 * Filled at the start of doInBackground; both filters read it, so they must run after that
	 * point.
	 */
	private Set excludedIds;
	
	public AdsRefreshTask(OfferCache owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Logger.info("IxnerenAds", "Starting ads background task.");
		
		String appId = AppInfo.getAppId(owner.appContext);
		
		excludedIds = AppInfo.getExcludedAdIds(owner.appContext);
		
		AdsConfigReader reader = new AdsConfigReader();
		
		try {
			reader.loadConfig(owner.appContext);
			
			OfferGroup offersGroup = reader.readOfferWall(appId);
			List fullScreenOffers = reader.readFullScreenOffers(appId);
			
			// Filtering runs before downloadImages, so images of dropped offers are never fetched.
			removeExcluded(offersGroup.getOffers(), fullScreenOffers);
			filterByTargeting(offersGroup.getOffers(), fullScreenOffers);
			
			downloadImages(offersGroup.getOffers(), fullScreenOffers);
			
			String cacheDir = owner.getCacheDirectory().getAbsolutePath();
			// Writing happens after the downloads, so the cached lines hold local file paths
			// rather than remote URLs.
			OfferCache.writeOfferWall(cacheDir, offersGroup);
			OfferCache.writeFullScreenOffers(cacheDir, fullScreenOffers);
			
			SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(owner.appContext).edit();
			prefsEditor.putLong("last_refresh_time", System.currentTimeMillis());
			prefsEditor.commit();
			
			// The owner's lists are replaced only after every step above has succeeded.
			owner.offerWall = offersGroup;
			owner.fullScreenOffers = fullScreenOffers;
			owner.retryDelayMillis = 30000; // back to 30 seconds
			
			Logger.info("IxnerenAds", "Finished successfully.");

		} catch (IOException ioe) {
			Logger.warning("IxnerenAds", "error downloading ads to cache: ", ioe);
			Logger.warning("IxnerenAds", "will retry in: " + DurationFormatter.format(owner.retryDelayMillis));
			
			Timer timer = new Timer();
			// The retry runs on its own Timer thread, which RetryRefreshTask cancels after
			// starting a new task.
			timer.schedule(new RetryRefreshTask(this, timer), owner.retryDelayMillis);
			
			// Doubling happens after scheduling, so with a start of 30000 the first retry waits 30
			// s, the next 60 s, then 120 s.
			owner.retryDelayMillis*=2;
			
		} catch (AdsException ae) {
			Logger.warning("IxnerenAds", "error downloading ads to cache: ", ae);
		}
		
		return null;
	}
	
	/**
	 * Offers with no anchor apps are kept. Others are kept only if at least one anchor id is in
	 * excludedIds. Walking backwards keeps indices of unvisited items valid after remove.
	 */
	private void filterByTargeting(List ... offerLists) {
		for (List offers : offerLists) {
			for (int i = offers.size() - 1; i>=0; i--) {
				Offer offer = (Offer)offers.get(i);
				String[] anchorApps = offer.getAnchorApps();
				if (anchorApps.length==0) {
					continue;
				}
				
				boolean keep = false;
				for (String anchorAppId : anchorApps) {
					if (excludedIds.contains(anchorAppId)) {
						keep = true;
						break;
					}
				}
				if (!keep) {
					offers.remove(i);
				}
			}
		}
	}
	
	/**
	 * Drops offers whose id is in excludedIds; the reverse loop keeps remove(i) from skipping
	 * elements.
	 */
	private void removeExcluded(List ... offerLists) {
		for (List offers : offerLists) {
			for (int i = offers.size() - 1; i>=0; i--) {
				Offer offer = (Offer)offers.get(i);
				if (excludedIds.contains(offer.getOfferId())) {
					offers.remove(i);
				}
			}
		}
	}
	
	private void downloadImages(List ... offerLists) throws IOException {
		for (List offers : offerLists) {
			for (Object o : offers) {
				Offer offer = (Offer)o;
				Logger.info("IxnerenAds", "Downloading: " + offer.getOfferId()+ " images.");
				String imageUrl = offer.getImageUrl();
				// The literal "null" marks a missing image and is left as is;
				// FullScreenOfferActivity later decodes fullScreenUrl as a file path.
				if (!imageUrl.equals("null")) {
					offer.setImageUrl(downloadToCache(imageUrl));
				}
				String fullScreenUrl = offer.getFullScreenUrl();
				if (!fullScreenUrl.equals("null")) {
					offer.setFullScreenUrl(downloadToCache(fullScreenUrl));
				}
			}
		}
	}
	
	/**
	 * Copies the remote file into the cache directory under the URL's file name and returns that
	 * local path. Callers above already skip "null", so the null branch is not reached from them.
	 */
	private String downloadToCache(String url) throws IOException {
		String localUrl;
		if (url.equals("null")) {
			localUrl = null;
		} else {
			InputStream inputStream = HttpHelper.openStream(url);
			localUrl = FileUtils.joinPath(owner.getCacheDirectory().getAbsolutePath(), FileUtils.getFileName(url));
			FileUtils.copyStreamToFile(inputStream, new File(localUrl));
		}
		return localUrl;
	}
}

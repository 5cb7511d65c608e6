/*
 * Downloads a line-based ads config and reads offer definitions from it. Each lookup seeks a
 * marker line of the form "$" plus a key, then reads the lines after it as positional tokens.
 * loadConfig must run first, because it fills the lines array and the position cursor that
 * seekLine and nextToken share. readOfferWall and readFullScreenOffers find the app's section,
 * falling back to "default", and pass the listed ids to parseOffers, which seeks each offer's own
 * "$offer=<id>" block.
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.AppInfo;
import com.ixneren.common.android.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdsConfigReader {

	private static final String DEFAULT_APP_ID="default";
	private static final String PROPERTY_OFFER_WALL="offerwall";
	private static final String PROPERTY_OFFER="offer";
	
	private String[] lines;
	private int position;
	
	/**
	 * The config URL is the preference ads_config_url, by default the string resource of that name.
	 */
	public void loadConfig(Context context) throws IOException {
		// If no string resource of this name exists, getIdentifier yields 0 and getString throws,
		// so the resource must be present even when the preference overrides it.
		String defaultUrl = context.getString(context.getResources().getIdentifier("ads_config_url", "string", context.getPackageName()));
		String configUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("ads_config_url", defaultUrl);
		String config = FileUtils.readToString(HttpHelper.openStream(configUrl));
		// Splitting on an optional CR keeps marker matching the same for LF and CRLF files.
		lines = config.split("\\r?\\n");
		position = 0;
	}
	
	/**
	 * The app section's first token is a group name; for example "$myapp" followed by "games"
	 * leads to a seek for "$offerwall=games", whose next line is the comma-separated offer id
	 * list.
	 */
	public OfferGroup readOfferWall(String appId) throws AdsException {
		try {
			seekLine("$" + appId);
		} catch (AdsException ae) {
			// not found, try default
			seekLine("$" + DEFAULT_APP_ID);
		}
		
		String groupName = nextToken();
		// seekLine always scans from the top, so sections may appear in any order in the file.
		seekLine("$" + PROPERTY_OFFER_WALL + "=" + groupName);
		String offerIdList = nextToken();
		String[] offerIds = offerIdList.split(",");
		return new OfferGroup(groupName, parseOffers(offerIds));
	}
	
	public List readFullScreenOffers(String appId) throws AdsException {
		try {
			seekLine("$" + appId);
		} catch (AdsException ae) {
			// not found, try default
			seekLine("$" + DEFAULT_APP_ID);
		}
		
		// The second line after the app marker holds the full-screen offer ids.
		nextToken(); // skip name
		String offerIdList = nextToken();
		String[] offerIds = offerIdList.split(",");
		return parseOffers(offerIds);
	}
	
	/**
	 * Every offer block has six tokens in fixed order: title, description, image URL, full-screen
	 * URL, free flag and anchor apps. The click URL is derived from the id instead.
	 */
	private List parseOffers(String[] offerIds) throws AdsException {
		List offers = new ArrayList(8);
		
		for (String offerId : offerIds) {
			// The seek uses the id exactly as listed, before any dot expansion.
			seekLine("$" + PROPERTY_OFFER + "=" + offerId);
			
			// Ids starting with a dot are shorthand for the com.ixneren prefix, e.g. ".foo"
			// becomes "com.ixneren.foo".
			if (offerId.charAt(0)=='.') {
				offerId = "com.ixneren"+offerId;
			}
			
			Offer offer = new Offer(offerId);
			offer.setTitle(nextToken());
			offer.setDescription(nextToken());
			offer.setImageUrl(nextToken());
			offer.setClickUrl(resolveUrl(offer.getOfferId()));
			offer.setFullScreenUrl(nextToken());
			// Any token beginning with "true" counts as free; everything else is not free.
			offer.setFree((nextToken().startsWith("true")));
			String anchorsApps = nextToken();
			// The literal text "null" means no anchor apps, which later targeting treats as "show
			// to everyone".
			if (anchorsApps.equals("null")) {
				offer.setAnchorApps(new String[0]);
			} else {
				offer.setAnchorApps(anchorsApps.split(","));
			}
			offers.add(offer);
		}
		
		return offers;
	}
	
	/**
	 * Values starting with "http:" are used unchanged; anything else goes through
	 * AppInfo.expandUrl. From parseOffers the dot prefix is already expanded, so ".foo" reaches
	 * here as "com.ixneren.foo".
	 */
	private static String resolveUrl(String urlOrId) {
		if (urlOrId.charAt(0)=='.') {
			urlOrId = "com.ixneren"+urlOrId;
		}
		
		String url;
		if (urlOrId.startsWith("http:")) {
			url = urlOrId;
		} else {
			 url = AppInfo.expandUrl(urlOrId);
		}
		return url;
	}
	
	private String nextToken() {
		// Pre-increment returns the line after the current one and advances the cursor. Reading
		// past the last line throws ArrayIndexOutOfBoundsException, not AdsException.
		return lines[++position];
	}
	
	/**
	 * Matches trimmed lines exactly and stops at the first match. Comment lines starting with "#"
	 * and blank lines are skipped. On a miss it throws and leaves position unchanged.
	 */
	private void seekLine(String line) throws AdsException {
		for (int i = 0, length = lines.length; i<length; i++) {
			String trimmedLine = lines[i].trim();
			if (!trimmedLine.startsWith("#") &&
					!trimmedLine.equals("") &&
					trimmedLine.equals(line)) {
				position = i;
				return;
			}
		}
		throw new AdsException("Could not find: "+line);
	}
}

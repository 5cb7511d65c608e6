/*
 * Shows the installed templates as cover items and opens a template's details on a click. The
 * gallery is rebuilt from the catalog on disk on every resume, and again whenever the bound
 * service's downloader reports a new catalog. The service link lasts from onStart to onStop.
 * catalogUpdater may be used only while serviceBound is true, which the refresh menu item and
 * onStop both check. The options menu leads to sign-in, sign-out, reminder, feedback and
 * debug-install screens or tasks.
 */
package com.ixneren.vc.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixneren.common.android.CoverFlowView;
import com.ixneren.common.android.CoverItem;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.CoverSelectListener;
import com.ixneren.vc.android.common.CatalogReader;
import com.ixneren.vc.android.common.service.CatalogDownloader;
import com.ixneren.vc.android.common.service.CatalogListener;
import com.ixneren.vc.android.common.sharing.YouTubeAccountActivity;
import com.ixneren.vc.common.Catalog;
import com.ixneren.vc.common.CatalogEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The catalog's templates in a cover flow; a click opens the template's details. While started it
 * is bound to the background service, whose catalog downloader reports newer catalogs.
 */
public class GalleryActivity extends Activity implements CatalogListener, CoverSelectListener {
	/**
	 * These two items have no resource id, so they get their own menu ids: Menu.FIRST and the
	 * value after it.
	 */
	private static final int MENU_FEEDBACK = Menu.FIRST;
	private static final int MENU_BIRTHDAY_REMINDERS = Menu.FIRST + 1;

	CatalogDownloader catalogUpdater;
	boolean serviceBound = false;
	private final GalleryServiceConnection serviceConnection = new GalleryServiceConnection(this);
	private CoverFlowView galleryView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the app is set up before any code of the base class runs.
		AppInitializer.initializeFromActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		galleryView = (CoverFlowView) findViewById(R.id.gallery_view);
		galleryView.setOnSelectListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, BackgroundNetworkingService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// templates may have been installed or the catalog replaced while away
		galleryView.post(new GalleryReloadRunnable(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (serviceBound) {
			// Removes the listener first, so the downloader stops reporting to a stopped activity.
			catalogUpdater.setListener(null);
			catalogUpdater = null;
			serviceBound = false;
		}
		// Unbinds on every stop to match the bind made in each onStart, whether or not the
		// connection had come up.
		unbindService(serviceConnection);
	}

	/**
	 * Fills the gallery with the visible templates of every category, in catalog order.
	 */
	void loadTemplateItems() {
		CatalogReader catalogReader = new CatalogReader(this);
		Catalog catalog;
		try {
			catalog = catalogReader.loadCatalog();
		} catch (IOException e) {
			Logger.error("_VC_cards.gallery", "Could not load catalog ", e);
			return;
		}

		ArrayList items = new ArrayList();
		List<CatalogEntry> categories = catalog.getEntryList();
		for (CatalogEntry category : categories) {
			// Categories without entries add nothing, and hidden templates are skipped, so a
			// category that holds only hidden templates shows nothing either.
			if (category.entries == null) {
				continue;
			}
			for (CatalogEntry template : category.entries) {
				if (template.isHidden) {
					continue;
				}
				CoverItem item = new CoverItem();
				item.id = template.entryId;
				item.title = template.title;
				// The category title becomes the subtitle, so each cover shows which category it
				// comes from.
				item.subtitle = category.title;
				item.path = catalogReader.getImagePath(template);
				items.add(item);
				// Every template shown is marked as seen, each with a new tracker.
				new NewExtensionTracker(this).markSeen(template.entryId);
			}
		}
		galleryView.setItems(items);
	}

	@Override
	public void onCoverSelected(CoverItem item) {
		Intent intent = new Intent(this, TemplateDetailsActivity.class);
		// The template is passed to the details screen as the extra "tid".
		intent.putExtra("tid", item.id);
		startActivity(intent);
	}

	@Override
	public void onCatalogUpdated() {
		// runOnUiThread runs the change at once when already on the UI thread and otherwise posts
		// it there, so the view is touched only on that thread.
		runOnUiThread(new GalleryCatalogChangeRunnable(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.refresh_catalog, Menu.NONE, R.string.refresh_catalog);
		menu.add(Menu.NONE, R.id.fb_connect, Menu.NONE, R.string.fb_login);
		menu.add(Menu.NONE, R.id.facebook_logout, Menu.NONE, R.string.fb_logout);
		menu.add(Menu.NONE, R.id.yt_logout, Menu.NONE, R.string.yt_logout);
		menu.add(Menu.NONE, MENU_BIRTHDAY_REMINDERS, Menu.NONE, R.string.birthday_reminders);
		menu.add(Menu.NONE, MENU_FEEDBACK, Menu.NONE, R.string.title_feedback);
		// only offered where DebugContentResolver finds debug content
		if (new File("/mnt/sdcard/debug/content").isDirectory()) {
			menu.add(Menu.NONE, R.id.install_debug_extensions, Menu.NONE, R.string.install_debug_extensions);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh_catalog:
				// Without a bound service the refresh does nothing, but it still counts as
				// handled.
				if (serviceBound) {
					catalogUpdater.scheduleDownload();
				}
				return true;
			case R.id.fb_connect:
				startActivity(new Intent(this, FacebookLoginActivity.class));
				return true;
			case R.id.facebook_logout:
				startActivity(new Intent(this, FacebookLogoutActivity.class));
				return true;
			case R.id.yt_logout:
				YouTubeAccountActivity.clearAccountPrefs(this);
				return true;
			case R.id.install_debug_extensions:
				new DebugCatalogLoader(this, new DebugContentResolver(this)).execute();
				return true;
			case MENU_BIRTHDAY_REMINDERS:
				startActivity(new Intent(this, RegisterBirthdayRemindersActivity.class));
				return true;
			case MENU_FEEDBACK:
				startActivity(new Intent(this, FeedbackActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}

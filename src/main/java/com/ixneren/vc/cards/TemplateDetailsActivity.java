/*
 * Shows one catalog template and drives its install and purchase state through a single action
 * button. onCreate loads the entry, fills the fixed views and seeds the flags installed,
 * installing, installError and purchased, which updateActionState turns into the button's action.
 * Install progress arrives through onStatusChanged, and purchase changes arrive through
 * refreshOwnership, restorePurchases and onBillingUnsupported, which each end in
 * updateActionState. Listeners are attached in onStart and removed in onStop, where the owned ids
 * are also saved for the next onCreate, and the list of the user's movies is rebuilt on every
 * onResume.
 */
package com.ixneren.vc.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.RemoteLogger;
import com.ixneren.vc.android.common.CatalogReader;
import com.ixneren.vc.android.common.ExtensionManager;
import com.ixneren.vc.android.common.ExtensionStatus;
import com.ixneren.vc.android.common.ExtensionStatusListener;
import com.ixneren.vc.android.common.actor.Movie;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.android.common.customization.MovieFiles;
import com.ixneren.vc.android.common.customization.TemplateInstaller;
import com.ixneren.vc.cards.extension.CardsExtensionInstaller;
import com.ixneren.vc.cards.vending.BillingService;
import com.ixneren.vc.cards.vending.VendingBridge;
import com.ixneren.vc.common.Catalog;
import com.ixneren.vc.common.CatalogEntry;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * One template of the catalog, given by the "tid" extra: its pictures, texts and the movies made
 * from it, with one action button that installs, buys or manages it, and "create movie" once it is
 * installed.
 */
public class TemplateDetailsActivity extends Activity implements ExtensionStatusListener, View.OnClickListener {
	/**
	 * Whether billing is supported, as last reported to any instance.
	 */
	static boolean templateLoaded = false;

	/**
	 * Taken from the "tid" extra; the same id is the key for the catalog, the extension manager,
	 * billing and the movie filter.
	 */
	String templateId;
	CatalogEntry entry;
	/**
	 * Saved under "owned_ids" in onStop; refreshOwnership marks this template purchased when its
	 * id is in here.
	 */
	final Set<String> ownedIds = new HashSet<String>();

	/**
	 * Inputs of updateActionState; installing outranks every other flag there, so a running
	 * install always shows the cancel action.
	 */
	boolean installed;
	boolean installing;
	boolean installError;
	boolean purchased;

	WebView thumbnailsView;
	ProgressBar progressBar;
	TextView actionText;
	Button actionButton;
	private Button createMovieButton;
	private TemplateDetailsAction action;

	/**
	 * Created during construction on the UI thread, so everything posted to it runs on the main
	 * looper.
	 */
	private final Handler handler = new Handler();
	private TemplateDetailsPurchaseObserver purchaseObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		super.onCreate(savedInstanceState);

		templateId = getIntent().getStringExtra("tid");
		CatalogReader catalogReader = new CatalogReader(this);
		Catalog catalog;
		try {
			catalog = catalogReader.loadCatalog();
		} catch (IOException e) {
			Logger.error("_VC_TemplateDetailsActivity", "Could not load catalog ", e);
			// The rest of onCreate needs the catalog, so the screen closes before any content view
			// is set.
			finish();
			return;
		}
		entry = catalog.getEntryById(templateId);
		// An id that the catalog doesn't know closes the screen in the same way.
		if (entry == null) {
			finish();
			return;
		}

		setContentView(R.layout.template_details);

		((ImageView) findViewById(R.id.template_thumbnail)).setImageURI(Uri.fromFile(new File(catalogReader.getImagePath(entry))));
		((TextView) findViewById(R.id.template_title)).setText(entry.title);
		// The category line is blank both when the entry has no parent and when the parent id is
		// missing from the catalog.
		CatalogEntry category = (entry.parentEntryId == null) ? null : catalog.getEntryById(entry.parentEntryId);
		((TextView) findViewById(R.id.template_category)).setText(category == null ? "" : category.title);
		((TextView) findViewById(R.id.template_description)).setText(entry.description);

		TextView creditsView = (TextView) findViewById(R.id.template_credits);
		// Without credits, both the text and its label are hidden; with credits, a tap on them
		// goes to TemplateDetailsLinkClickListener.
		if (entry.credits == null) {
			creditsView.setVisibility(View.GONE);
			findViewById(R.id.credits_label).setVisibility(View.GONE);
		} else {
			creditsView.setText(entry.credits);
			creditsView.setOnClickListener(new TemplateDetailsLinkClickListener(this, templateId));
		}

		View watchDemo = findViewById(R.id.template_watch_demo);
		// The demo link shows only when a preview URI exists; onClick then opens that URI with
		// ACTION_VIEW.
		if (entry.previewUri == null) {
			watchDemo.setVisibility(View.GONE);
		} else {
			watchDemo.setOnClickListener(this);
		}

		// the additional images are shown in a page that appears once fully loaded
		thumbnailsView = (WebView) findViewById(R.id.video_thumbnails);
		thumbnailsView.setVisibility(View.GONE);
		if (entry.additionalImages != null) {
			StringBuilder html = new StringBuilder("<html><body>");
			for (String image : entry.additionalImages) {
				// Only each image's file name goes into the page; the base URL below makes those
				// names resolve inside the catalog directory.
				html.append("<img src=\"").append(FileUtils.getFileName(image)).append("\"/> ");
			}
			html.append("</body></html>");
			thumbnailsView.setWebChromeClient(new TemplateDetailsWebChromeClient(this));
			thumbnailsView.setWebViewClient(new TemplateDetailsWebViewClient(this));
			// The trailing slash makes the catalog directory the base for relative names; without
			// it, they would resolve in its parent directory.
			thumbnailsView.loadDataWithBaseURL(Uri.fromFile(new File(StoragePaths.getCatalogDir())).toString() + "/",
					html.toString(), "text/html", "utf-8", null);
		}

		progressBar = (ProgressBar) findViewById(R.id.progress);
		actionText = (TextView) findViewById(R.id.template_action_text);
		actionButton = (Button) findViewById(R.id.template_action);
		actionButton.setOnClickListener(this);
		createMovieButton = (Button) findViewById(R.id.template_create_movie);
		createMovieButton.setOnClickListener(this);

		// The starting state is read from the extension manager, so a download started on another
		// screen shows as in progress here.
		installed = ExtensionManager.INSTANCE.isInstalled(templateId);
		installing = ExtensionManager.INSTANCE.isInProgress(templateId);
		// The progress bar starts indeterminate, and startInstall resets it the same way for each
		// new install.
		progressBar.setIndeterminate(true);
		updateActionState();

		// owned are the items billing reported bought, kept when the screen stops; an installed
		// template is not owned by that alone (the bundled pack installs a paid one)
		handler.post(new TemplateDetailsAddAllRunnable(this, getPreferences(Context.MODE_PRIVATE).getStringSet("owned_ids", new HashSet<String>())));
		// Posts to one handler run in order, so this refresh runs after the runnable that gets the
		// saved owned ids.
		handler.post(new TemplateDetailsRefreshRunnable(this));

		purchaseObserver = new TemplateDetailsPurchaseObserver(this, handler);
		// Only a priced template starts the billing service and its billing-supported check; free
		// templates never touch billing.
		if (entry.price > 0) {
			BillingService.start(this, true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Install status for this template is heard only between onStart and onStop.
		ExtensionManager.INSTANCE.addListenerFor(this, templateId);
		VendingBridge.setListener(purchaseObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showMyMovies();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ExtensionManager.INSTANCE.removeListener(this);
		VendingBridge.clearListener(purchaseObserver);
		// commit writes the set before onStop returns, and the next onCreate reads it back from
		// the same "owned_ids" key.
		getPreferences(Context.MODE_PRIVATE).edit().putStringSet("owned_ids", ownedIds).commit();
	}

	/**
	 * Thumbnails of the saved movies made from this template; a click opens one for editing.
	 */
	private void showMyMovies() {
		ViewGroup myMovies = (ViewGroup) findViewById(R.id.template_my_movies);
		// Clearing first keeps repeated onResume calls from stacking duplicate thumbnails.
		myMovies.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (Object m : ResourceDatabase.getInstance().getMovies()) {
			Movie movie = (Movie) m;
			// Temporary movies and movies made from other templates are skipped.
			if (movie.isTemp() || !templateId.equals(movie.getTemplateId())) {
				continue;
			}
			View view = inflater.inflate(R.layout.template_details_movie, myMovies, false);
			ImageView thumbnail = (ImageView) view.findViewById(R.id.movie_thumbnail);
			thumbnail.setImageURI(Uri.fromFile(new File(MovieFiles.getThumbnailPath(movie.getId()))));
			// The tag carries the movie id, which onClick reads back as the "mid" extra for the
			// editor.
			thumbnail.setTag(movie.getId());
			thumbnail.setOnClickListener(this);
			myMovies.addView(view);
		}
	}

	@Override
	public void onStatusChanged(String extensionId, ExtensionStatus status, Integer progress, Throwable throwable) {
		// The runnable touches views, so runOnUiThread runs it at once on the UI thread and posts
		// it to that thread from any other.
		runOnUiThread(new TemplateInstallStateRunnable(this, status, throwable, progress));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Dispatch is by view id; every movie thumbnail shares R.id.movie_thumbnail, so its tag
		// tells them apart.
		if (id == R.id.template_action) {
			performAction();
		} else if (id == R.id.template_create_movie) {
			createMovie();
		} else if (id == R.id.template_watch_demo) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.previewUri)));
		} else if (id == R.id.movie_thumbnail) {
			Intent intent = new Intent(this, EditMovieActivity.class);
			intent.putExtra("mid", (String) v.getTag());
			startActivity(intent);
		}
	}

	private void performAction() {
		switch (action) {
			case INSTALL:
			case REINSTALL:
				startInstall();
				break;
			case BUY:
				// Disabling the button stops a second tap from sending a second request until
				// updateActionState enables it again.
				actionButton.setEnabled(false);
				logPurchaseActivity(templateId, "requesting purchase");
				BillingService.requestPurchase(this, templateId);
				break;
			case UNINSTALL:
			case ABORT_INSTALL:
				// One listener handles both dialog buttons, and the message repeats the button's
				// current text, either cancel or delete.
				TemplateDetailsDialogClickListener listener = new TemplateDetailsDialogClickListener(this);
				new AlertDialog.Builder(this)
					.setTitle(entry.title)
					.setMessage(actionButton.getText())
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.show();
				break;
		}
	}

	/**
	 * Picks the button's action from the install and purchase state and shows it.
	 */
	final void updateActionState() {
		// For example, a price of 1.99 with purchased false is locked, even when the template is
		// installed.
		boolean locked = entry.price > 0 && !purchased;
		actionButton.setEnabled(true);
		progressBar.setVisibility(installing ? View.VISIBLE : View.GONE);
		// "Create movie" needs an installed template that is not locked, so an installed paid pack
		// stays hidden until it is bought.
		createMovieButton.setVisibility(installed && !locked ? View.VISIBLE : View.GONE);
		// The checks run in priority order: installing, then locked, then installed, then a failed
		// install, then plain install.
		if (installing) {
			action = TemplateDetailsAction.ABORT_INSTALL;
			actionButton.setText(android.R.string.cancel);
		} else if (locked) {
			action = TemplateDetailsAction.BUY;
			actionText.setText("");
			// The price and currency are formatted in the default locale, e.g. a price of 1.5 with
			// "EUR" shows as "1.50 EUR".
			actionButton.setText(String.format("%.2f %s", entry.price, entry.currencyId));
			// buying waits until billing is known to be supported
			actionButton.setEnabled(templateLoaded);
		} else if (installed) {
			action = TemplateDetailsAction.UNINSTALL;
			actionText.setText("");
			actionButton.setText(R.string.delete);
		} else if (installError) {
			action = TemplateDetailsAction.REINSTALL;
			actionText.setText(R.string.download_failed_title);
			actionButton.setText(R.string.install);
		} else {
			action = TemplateDetailsAction.INSTALL;
			actionText.setText("");
			actionButton.setText(R.string.install);
		}
	}

	final void startInstall() {
		// The flags are set before updateActionState, so the cancel button and the progress bar
		// show before the asynchronous install starts.
		installing = true;
		installError = false;
		progressBar.setIndeterminate(true);
		updateActionState();
		ExtensionManager.INSTANCE.installAsync(this, new CardsExtensionInstaller(), templateId);
	}

	/**
	 * Makes a new movie from the installed template and opens it for editing. The movie stays
	 * temporary until it is edited or shared.
	 */
	final void createMovie() {
		String movieId = TemplateInstaller.copyTemplate(this, templateId, entry.title, true);
		Intent intent = new Intent(this, EditMovieActivity.class);
		intent.putExtra("mid", movieId);
		startActivity(intent);
	}

	final void refreshOwnership() {
		// purchased only ever turns true here and is never cleared while this screen lives.
		if (ownedIds.contains(templateId)) {
			purchased = true;
		}
		updateActionState();
	}

	final void restorePurchases() {
		// only the first time: the observer marks the restore as done
		if (!getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false)) {
			BillingService.restoreTransactions(this);
		}
		updateActionState();
	}

	final void onBillingUnsupported() {
		Logger.warn("_VC_TemplateDetailsActivity", "Billing is not supported");
		updateActionState();
	}

	final void logPurchaseActivity(String itemId, String message) {
		// For example, a BUY tap logs "purchase <templateId>: requesting purchase".
		RemoteLogger.logMessage("purchase " + itemId + ": " + message);
	}

	final void showNotImplemented() {
		Toast.makeText(this, "Not implemented yet.", Toast.LENGTH_LONG).show();
	}

	/**
	 * The store's list of the apps of the publisher named in the template's credits.
	 */
	final void showPublisherTemplates(String templateId) {
		// The credits are URL-encoded, so a space becomes %20 and the query survives as one
		// parameter.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(entry.credits))));
	}
}

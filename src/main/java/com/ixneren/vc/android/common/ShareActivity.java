/*
 * Shows the sharing options for one movie as a list, routes each choice to another activity, and
 * reports the outcome to its own caller. initialize builds the rows from the movie's upload state
 * for each service. Taps, long presses and dialogs start helper activities with request codes 7 to
 * 14. A successful email or SMS result chains into a second activity. Every other result,
 * including any cancellation, sets this activity's result with an "action" extra and finishes it.
 * While started, the activity listens to the movie and posts a ListRefreshRunnable when the movie
 * changes.
 */
package com.ixneren.vc.android.common;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixneren.common.MailMessage;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AppInfo;
import com.ixneren.common.android.TitleBarController;
import com.ixneren.vc.android.common.actor.Movie;
import com.ixneren.vc.android.common.actor.MovieChangeListener;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.UploadState;
import com.ixneren.vc.android.common.customization.MovieFiles;
import com.ixneren.vc.android.common.sharing.C2dmStatus;
import com.ixneren.vc.android.common.sharing.SmsPayload;
import com.ixneren.vc.android.common.sharing.SmsSender;
import com.ixneren.vc.common.UploadService;

import java.util.ArrayList;

public class ShareActivity extends ListActivity implements AdapterView.OnItemLongClickListener, MovieChangeListener {

	/**
	 * Layout, view and string ids supplied to initialize; every other method reads them, so
	 * initialize must run first.
	 */
	ShareResources resources;
	private String mediaId;

	private Movie movie;
	/**
	 * Rows shown by the adapter, which is given this same list; refreshItems rebuilds it in place.
	 * Each entry is a ListItem, and ListItem(null, null) is the optional links row.
	 */
	ArrayList rowItems;
	/**
	 * A Handler built without a looper argument binds to the looper of the thread that creates it,
	 * which here is whichever thread initialises this class.
	 */
	private static Handler mainHandler = new Handler();
	/**
	 * HTML for the links row, set by buildLinks and rendered by bindLinks.
	 */
	private String linksHtml;

	/**
	 * Calls super.onCreate itself, so it stands in for the body of onCreate. The starting intent
	 * must carry extras with "mid"; without extras, getExtras() returns null and this method
	 * throws.
	 */
	public void initialize(final ShareResources shareResources, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		resources = shareResources;

		setContentView(resources.layoutResId);

		TitleBarController titleBarController = new TitleBarController(resources.titleBarId, this);
		titleBarController.setTitleRes(resources.titleResId);
		titleBarController.hideButton();

		mediaId = getIntent().getExtras().getString("mid");

		// Read once and used by every later method; a null movie for this id would fail as soon as
		// refreshItems runs.
		movie = ResourceDatabase.getInstance().getMovie(mediaId);
		rowItems = new ArrayList();
		refreshItems();

		ListItemAdapter adapter = new ListItemAdapter(this, this, shareResources.rowLayoutResId, 
				rowItems);
		setListAdapter(adapter);

		this.getListView().setOnItemLongClickListener(this);

		findViewById(resources.closeButtonId).setOnClickListener(new CloseClickListener(this));

	}
	/**
	 * Rebuilds the rows in a fixed order: email attachment; SMS, only when C2dmStatus reports
	 * registered; Facebook; YouTube; then a links row if any upload succeeded. For Facebook and
	 * YouTube, a null state makes the row offer a fresh upload. UPLOADING becomes null when
	 * C2dmStatus is not registered, and any state becomes null when isModifiedSince is true.
	 * buildLinks reads the raw states, so a modified movie can show its old YouTube link while the
	 * YouTube row offers a new upload.
	 */
	final void refreshItems() {
		rowItems.clear();

		UploadState fbUploadState = movie.getUploadState(UploadService.FACEBOOK);

		UploadState emailUploadState = movie.getUploadState(UploadService.ATTACHMENT); 
		rowItems.add(new ListItem(UploadService.ATTACHMENT, emailUploadState));

		if (C2dmStatus.getInstance().isRegistered()) {
			UploadState smsUploadState = movie.getUploadState(UploadService.SMS);
			rowItems.add(new ListItem(UploadService.SMS, smsUploadState));			
		}

		if (fbUploadState == UploadState.UPLOADING && !C2dmStatus.getInstance().isRegistered()) {
			fbUploadState = null;
		}
		if (movie.isModifiedSince(UploadService.FACEBOOK)) {
			fbUploadState = null;
		}

		rowItems.add(new ListItem(UploadService.FACEBOOK, fbUploadState));

		UploadState ytUploadState = movie.getUploadState(UploadService.YOUTUBE);
		if (ytUploadState == UploadState.UPLOADING && !C2dmStatus.getInstance().isRegistered()) {
			ytUploadState = null;
		}
		if (movie.isModifiedSince(UploadService.YOUTUBE)) {
			ytUploadState = null;
		}

		rowItems.add(new ListItem(UploadService.YOUTUBE, ytUploadState));

		buildLinks();
	}
	/**
	 * Starts from the prefix string and appends an anchor for each service whose state is
	 * UPLOAD_OK, with a comma between the two when both are done. The links row is added only when
	 * at least one anchor exists; otherwise linksHtml keeps its previous value.
	 */
	private void buildLinks() {
		String links = getString(resources.linksPrefixResId);
		boolean linksPresent = false;
		
		if (movie.getUploadState(UploadService.FACEBOOK) == UploadState.UPLOAD_OK) {
			linksPresent = true;
			links += " <a href='" +  UploadService.buildUrl(UploadService.FACEBOOK, movie.getEid(UploadService.FACEBOOK)) + "'>Facebook</a>"; 
		}
		if (movie.getUploadState(UploadService.YOUTUBE) == UploadState.UPLOAD_OK) {
			if (linksPresent) {
				links += ", ";
			}
			linksPresent = true;
	
			links += " <a href='" +  UploadService.buildUrl(UploadService.YOUTUBE, movie.getEid(UploadService.YOUTUBE)) + "'>YouTube</a>"; 
			
		}
		
		if (linksPresent) {
			linksHtml = links;
			rowItems.add(new ListItem(null, null));
		}
		
	}
	@Override
	protected void onStart() {
		// Paired with removeListener in onStop, so this activity receives movie changes only while
		// it is started.
		movie.addListener(this);
		AnalyticsFactory.getAnalytics().startSession(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		movie.removeListener(this);
		AnalyticsFactory.getAnalytics().endSession(this);
		super.onStop();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Analytics is recorded for every tap before dispatch, including the links row with its
		// null service and state.
		ListItem item = (ListItem) getListAdapter().getItem(position);
		String templateId = ResourceDatabase.getInstance().getMovie(mediaId).getTemplateId();
		AnalyticsTracker.getInstance().trackUpload(templateId, item.service, item.state);
		// Email and SMS rows act whatever their state; Facebook and YouTube rows branch on their
		// state below.
		if (item.service == UploadService.ATTACHMENT) {
			shareByEmail(item.service);
		} else if (item.service == UploadService.SMS) {
			startContactPicker(item.service);			
		} else if (item.state == UploadState.UPLOAD_OK) {
			// Uploaded rows: YouTube opens the share screen (request 9), Facebook the post screen
			// (request 8).
			switch (item.service) { 
			case YOUTUBE:
				startShareActivity(item);
				break;
			case FACEBOOK:
				startPostActivity(item);
				break;
			}
		} else if (item.service != null) { // aka null (not attempted) or UPLOAD_FAILED; the links row has no service
			switch (item.service) { 
			case YOUTUBE:
				showConfirmDialog(item.service);
				break;
			case FACEBOOK:
				startFacebookUpload();
				break;
			}
			
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {

		final ListItem listItem = (ListItem) getListAdapter().getItem(position); 
		// Only uploaded rows get the menu; returning false leaves the long press unconsumed.
		if (listItem.state != UploadState.UPLOAD_OK) {
			return false;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The item order must match ServiceChoiceListener. Index 0 is share; index 1 is the
		// service's upload text, which leads to a new upload.
		int shareStringSrc = listItem.service == UploadService.FACEBOOK ? resources.facebookUploadTextResId : resources.youtubeUploadTextResId;
		CharSequence[] items = { getString(resources.shareTextResId), getString(shareStringSrc) };
		builder.setItems(items, new ServiceChoiceListener(this, listItem));

		AlertDialog dialog = builder.create();
		dialog.show();

		return true;
	}

	/**
	 * Passes the service link as "s", the movie name as "n" and the default message as "m"; the
	 * result comes back as request 8.
	 */
	private void startPostActivity(final ListItem item) {
		UploadService srv = item.service; 
		String link =  UploadService.buildUrl(srv, movie.getEid(srv));
		Intent intent = new Intent(this, resources.postActivity);

		intent.putExtra("s", link);
		intent.putExtra("n", movie.getName());
		intent.putExtra("m", getString(resources.postMessageResId));

		startActivityForResult(intent, 8);
	}

	/**
	 * item.service must be non-null, because its name() is sent as "sid" together with the movie
	 * id and that service's eid; the result comes back as request 9.
	 */
	void startShareActivity(ListItem item) {
		UploadService srv = item.service;

		Intent shareIntent = new Intent(this, resources.shareActivity);
		shareIntent.putExtra("mid", mediaId);
		shareIntent.putExtra("sid", srv.name());
		shareIntent.putExtra("svid", movie.getEid(srv));
		startActivityForResult(shareIntent, 9);

	}

	/**
	 * Request 11, with the mail JSON built in onActivityResult.
	 */
	private void startAttachActivity(String json) {
		Intent uploadIntent = new Intent(getApplicationContext(), resources.attachActivity);
		uploadIntent.putExtra("mid", mediaId);
		uploadIntent.putExtra("msg", json);
		startActivityForResult(uploadIntent, 11);
	}

	/**
	 * msg is the value returned by SmsSender.saveMessage, sent as "smsid"; the result comes back
	 * as request 14.
	 */
	private void startSmsActivity(String msg) {
		Intent uploadIntent = new Intent(getApplicationContext(), resources.smsActivity);
		uploadIntent.putExtra("mid", mediaId);
		uploadIntent.putExtra("smsid", msg);
		startActivityForResult(uploadIntent, 14);
	}
	

	

	/**
	 * json is null when called from ServiceChoiceListener; after the email flow it is the mail
	 * JSON built in onActivityResult. The result comes back as request 12.
	 */
	void startYouTubeUpload(String json) {
		Intent uploadIntent = new Intent(getApplicationContext(), resources.youtubeUploadActivity);
		uploadIntent.putExtra("mid", mediaId);
		uploadIntent.putExtra("msg", json);
		startActivityForResult(uploadIntent, 12);

	}

	/**
	 * Request 10; only the movie id is passed.
	 */
	final void startFacebookUpload() {
		Intent uploadIntent = new Intent(getApplicationContext(), resources.facebookUploadActivity);
		uploadIntent.putExtra("mid", mediaId);
		startActivityForResult(uploadIntent, 10);
	}


	/**
	 * Reached from onListItemClick for a YouTube row that is not UPLOAD_OK. Both variants wire the
	 * same two listeners; only the texts differ.
	 */
	private void showConfirmDialog(final UploadService service) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		

		// With push status the dialog has the re-upload message and button texts; without it, a
		// plain yes or no.
		if (C2dmStatus.getInstance().isRegistered()) {
			builder.setMessage(resources.reuploadMessageResId);
			builder.setPositiveButton(getString(resources.reuploadConfirmResId), new EmailShareClickListener(this, service));
			builder.setNegativeButton(getString(resources.reuploadCancelResId), new YouTubeUploadClickListener(this));
		} else {
			builder.setMessage(getString(resources.reuploadConfirmResId) + "?");
			builder.setPositiveButton(android.R.string.yes, new EmailShareClickListener(this, service));
			builder.setNegativeButton(android.R.string.no, new YouTubeUploadClickListener(this));
		}
		builder.show();			
	}

	void shareByEmail(final UploadService service) {

		// Opens the compose screen (request 7) with subject, text, thumbnail path and movie name.
		// service is passed along so that onActivityResult can read it back and choose the next
		// activity.
		String thumbnailPath = MovieFiles.getThumbnailPath(movie.getId());
		String myName = AppInfo.getOwnerName(this);
		if (myName == null) {
			// Fallback for when AppInfo has no owner name, so the subject format never receives
			// null.
			myName = "Your friend";
		}
		// The resource string is a format string with myName as its only argument.
		String subject = String.format(getString(resources.emailSubjectResId), myName);

		Intent intent = new Intent(getApplicationContext(), resources.emailComposeActivity);
		intent.putExtra("subject", subject);
		intent.putExtra("msg", getString(resources.shareMessageResId));
		intent.putExtra("thumbnail",thumbnailPath);
		intent.putExtra("vidname", movie.getName());
		intent.putExtra("service", service.name());

		startActivityForResult(intent, 7);	
	}
	
	private void startContactPicker(UploadService service) {
		// Request 13; the picker receives the default share text as "msg". The service argument is
		// not read.
		Intent intent = new Intent(getApplicationContext(), resources.contactPickerActivity);
		intent.putExtra("msg", getString(resources.shareMessageResId));

		startActivityForResult(intent, 13);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The compose screen must return "to", "subject", "msg" and "service"; a missing "service"
		// makes equals throw. When service is YOUTUBE, the mail JSON goes to the YouTube upload
		// (12); otherwise it goes to the attach screen (11). This activity stays open for that
		// second result.
		if (requestCode == 7 && resultCode == RESULT_OK) { // email share

			Bundle extras = data.getExtras();
			String to = extras.getString("to");

			String subject = extras.getString("subject");
			String msg = extras.getString("msg");

			String myEmail = AppInfo.getOwnerEmail(this);

			// The reply-to address is set only when the owner's email is known.
			MailMessage mailMessage = new MailMessage(null, to, subject, msg, false);
			if (myEmail != null) {
				mailMessage.setReplyTo(myEmail);
			}
			String json = mailMessage.toJson();

			String service = extras.getString("service");
			if (service.equals(UploadService.YOUTUBE.name())) {
				startYouTubeUpload(json);
			} else {
				startAttachActivity(json);	
			}
		} else if (requestCode == 13 && resultCode == RESULT_OK) { // sms share
			// The picker's "to" and "msg" are saved through SmsSender, and the returned value
			// starts the SMS activity (14); this activity stays open.
			SmsSender sharer = new SmsSender();
			Bundle extras = data.getExtras();
			String to = extras.getString("to");
			String msg = extras.getString("msg");

			startSmsActivity(sharer.saveMessage(this, new SmsPayload(to, msg)));
		} else {
			// Every other outcome ends this activity. An OK result for requests 8 to 12 or 14 is
			// passed up as an "action" extra, plus "service" for uploads. Any non-OK result
			// becomes RESULT_CANCELED, including a cancelled compose (7) or picker (13). Example:
			// backing out of the email composer returns 7 with RESULT_CANCELED, skips the first
			// branch and closes this screen as cancelled.
			if (requestCode == 8 && resultCode == RESULT_OK) { // facebook post
				Intent resultIntent = new Intent();
				resultIntent.putExtra("action", "POST");
				setResult(RESULT_OK, resultIntent);
			} else if (requestCode == 9 && resultCode == RESULT_OK) { // share
				Intent resultIntent = new Intent();
				resultIntent.putExtra("action", "SHARE");
				setResult(RESULT_OK, resultIntent);
			} else if (requestCode == 10 && resultCode == RESULT_OK) { // facebook upload
				Intent resultIntent = new Intent();
				resultIntent.putExtra("action", "UPLOAD");
				resultIntent.putExtra("service", UploadService.FACEBOOK.name());
				setResult(RESULT_OK, resultIntent);
			} else if (requestCode == 11 && resultCode == RESULT_OK) { // email upload/attach
				Intent resultIntent = new Intent();
				resultIntent.putExtra("action", "ATTACH");
				setResult(RESULT_OK, resultIntent);
			} else if (requestCode == 12 && resultCode == RESULT_OK) { // youtube upload
				Intent resultIntent = new Intent();
				resultIntent.putExtra("action", "UPLOAD");
				resultIntent.putExtra("service", UploadService.YOUTUBE.name());
				setResult(RESULT_OK, resultIntent);
			} else if (requestCode == 14 && resultCode == RESULT_OK) { // SMS share
				Intent resultIntent = new Intent();
				resultIntent.putExtra("action", "SMS");
				setResult(RESULT_OK, resultIntent);
			} else {
				setResult(RESULT_CANCELED);
			}

			// Runs after setResult in every branch of this block, so the caller always gets the
			// result set just above.
			finish();
		}
	}
	

	/**
	 * LinkMovementMethod makes the anchors respond to taps, and Html.fromHtml turns the anchor
	 * markup into clickable spans. item is not read.
	 */
	void bindLinks(final View view, final ListItem item) {

		TextView textView = (TextView) view.findViewById(resources.linksTextId);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(Html.fromHtml(linksHtml));
	}
	
	/**
	 * item.service must be non-null, since a switch on a null enum throws; the links row needs
	 * bindLinks instead. Sets the service icon first, then the status icon, text and progress bar
	 * from the state.
	 */
	final void bindRow(final View view, final ListItem item) {
		ImageView imageView = (ImageView) view.findViewById(resources.serviceIconId);
		switch(item.service) {
		case YOUTUBE:
			imageView.setImageResource(resources.youtubeIconResId);
			break;
		case FACEBOOK:
			imageView.setImageResource(resources.facebookIconResId);
			break;
		case ATTACHMENT:
			imageView.setImageResource(resources.attachmentIconResId);
			break;
		case SMS:
			imageView.setImageResource(resources.smsIconResId);
			break;
		}

		ImageView srcImageView = (ImageView) view.findViewById(resources.statusIconId);
		TextView textView = (TextView) view.findViewById(resources.statusTextId);
		ProgressBar progressBar = (ProgressBar) view.findViewById(resources.progressBarId);
		// Email and SMS rows show only their plain text unless the state is UPLOAD_FAILED, which
		// adds the failure icon and failure text.
		if (item.service == UploadService.SMS) {
			srcImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			textView.setText(resources.smsTextResId);
			if (item.state == UploadState.UPLOAD_FAILED) {
				srcImageView.setVisibility(View.VISIBLE);
				srcImageView.setImageResource(resources.uploadFailedIconResId);
				textView.setText(resources.smsFailedTextResId);
			}
		} else if (item.service == UploadService.ATTACHMENT) {
			srcImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			textView.setText(resources.attachmentTextResId);
			if (item.state == UploadState.UPLOAD_FAILED) {
				srcImageView.setVisibility(View.VISIBLE);
				srcImageView.setImageResource(resources.uploadFailedIconResId);
				textView.setText(resources.attachmentFailedTextResId);
			} 
		} else if (item.state == null) {
			srcImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			switch(item.service) {
			case YOUTUBE:
				textView.setText(resources.youtubeUploadTextResId);
				break;
			case FACEBOOK:
				textView.setText(resources.facebookUploadTextResId);
				break;
			}
		} else { //attempted to upload
			srcImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			// The status icon is shown by default. UPLOADING swaps it for the progress bar only
			// while C2dmStatus is registered. refreshItems already maps unregistered UPLOADING to
			// null, so rows built there reach this case only if registered at refresh time.
			switch (item.state) {
			case UPLOADING:
				if (C2dmStatus.getInstance().isRegistered()) { 
					progressBar.setVisibility(View.VISIBLE);
					srcImageView.setVisibility(View.GONE);
					textView.setText(resources.uploadingTextResId);
				}
				break;
			// YouTube offers sharing and Facebook offers posting, matching what onListItemClick
			// does for an UPLOAD_OK row.
			case UPLOAD_OK:
				srcImageView.setImageResource(resources.uploadOkIconResId);
				switch(item.service) {
				case YOUTUBE:
					textView.setText(resources.shareTextResId);
					break;
				case FACEBOOK:
					textView.setText(resources.facebookPostTextResId);
					break;

				}
				break;
			case UPLOAD_FAILED:
				srcImageView.setImageResource(resources.uploadFailedIconResId);
				textView.setText(resources.uploadFailedTextResId);
			}
		}
	}


	@Override
	public void onChanged() {
		// Does not touch the list directly: the refresh is posted to mainHandler's looper, which
		// may differ from the thread that reported the change.
		mainHandler.post(new ListRefreshRunnable(this));
	}

}

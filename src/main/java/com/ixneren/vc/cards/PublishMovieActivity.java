/*
 * Sets up the share screen for a finished movie by filling one ShareResources object with this
 * app's layouts, view ids, icons, strings and the activity class for each sharing route. onCreate
 * then hands it to the ShareActivity base class through initialize. The constructor runs before
 * onCreate, so the configuration is complete by the time initialize receives it, and no sharing
 * logic is carried out in this class itself.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.ShareActivity;
import com.ixneren.vc.android.common.ShareResources;
import com.ixneren.vc.cards.sms.ComposeSmsActivity;

public class PublishMovieActivity extends ShareActivity {
	/**
	 * Created at field initialisation, so it already exists when the constructor body fills it in;
	 * this same instance is the one passed to initialize.
	 */
	ShareResources config = new ShareResources();
	
	public PublishMovieActivity() {
		config.titleResId = R.string.title_publish_movie;
		config.layoutResId =  R.layout.publish_movie;
		config.rowLayoutResId = R.layout.publish_movie_item;
		config.headerLayout = R.layout.publish_movie_watch;
		config.closeButtonId = R.id.cancel;
		config.serviceIconId = R.id.service_icon;
		config.statusIconId = R.id.status_icon;
		config.statusTextId = R.id.status_text;
		config.progressBarId = R.id.status_progress;
		config.linksTextId = R.id.watch_links;
		config.facebookIconResId = R.drawable.facebook;
		config.youtubeIconResId = R.drawable.youtube;
		config.attachmentIconResId = R.drawable.email;
		config.smsIconResId = R.drawable.sms_icon;
		config.uploadOkIconResId = R.drawable.upload_ok;
		config.uploadFailedIconResId = R.drawable.upload_error;
		config.uploadOkTextResId = R.string.upload_status_ok;
		config.uploadFailedTextResId = R.string.upload_status_error;
		config.smsFailedTextResId = R.string.sms_send_status_error;
		config.attachmentFailedTextResId = R.string.email_send_status_error;
		config.uploadingTextResId = R.string.upload_status_loading;
		config.facebookUploadTextResId = R.string.upload_to_facebook;
		config.youtubeUploadTextResId = R.string.upload_to_youtube;
		config.attachmentTextResId = R.string.upload_to_email;
		config.smsTextResId = R.string.send_as_sms;
		config.shareTextResId = R.string.share_link;
		// Each route is given as a Class object, not an instance; SendAsSmsActivity and
		// SendAsAttachmentActivity in this package serve as the SMS and attachment routes.
		config.facebookUploadActivity = FacebookUploadActivity.class;
		config.youtubeUploadActivity = YouTubeUploadActivity.class;
		config.attachActivity = SendAsAttachmentActivity.class;
		config.smsActivity = SendAsSmsActivity.class;
		
		// Receives a CardsTitleBarConfig instance, the title bar type used by the other screens in
		// this package as well.
		config.titleBarId = new CardsTitleBarConfig();
		config.shareActivity = OnServerVideoReadyActivity.class;
		config.facebookPostTextResId = R.string.post_on_wall;
		config.postMessageResId = R.string.facebook_wall_description;
		config.postActivity = PostOnWallActivity.class;

		config.emailSubjectResId = R.string.default_share_subject;
		config.shareMessageResId= R.string.default_share_message;
		config.emailComposeActivity = ComposeMessageActivity.class;
		config.contactPickerActivity = ComposeSmsActivity.class;
		
		config.reuploadMessageResId = R.string.preparing_movie;
		config.reuploadCancelResId = R.string.notify_me;
		config.reuploadConfirmResId= R.string.send_movie;
		config.linksPrefixResId = R.string.watch_it_on;		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// App initialisation runs before initialize, so the base class starts with the app already
		// set up.
		AppInitializer.initializeFromActivity(this);
		super.initialize(config, savedInstanceState);
	}
	
}

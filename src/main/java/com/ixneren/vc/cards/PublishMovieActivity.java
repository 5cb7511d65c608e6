package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.ShareActivity;
import com.ixneren.vc.android.common.ShareConfig;
import com.ixneren.vc.cards.sms.ComposeSmsActivity;

/**
 * Screen for publishing a finished movie; everything specific to this app is supplied as resource
 * ids and activity classes in the config.
 */
public class PublishMovieActivity extends ShareActivity {
	/**
	 * Filled in by the constructor, so it is complete before onCreate hands it to the base class.
	 */
	ShareConfig config = new ShareConfig();
	
	public PublishMovieActivity() {
		config.mainTitleId = R.string.title_publish_movie;
		config.mainLayoutId =  R.layout.publish_movie;
		config.itemLayoutId = R.layout.publish_movie_item;
		config.watchMovieLayoutId = R.layout.publish_movie_watch;
		config.cancelUploadId = R.id.cancel;
		config.serviceIconId = R.id.service_icon;
		config.statusIconId = R.id.status_icon;
		config.statusTextId = R.id.status_text;
		config.statusProgressBarId = R.id.status_progress;
		config.moviesWrapperId = R.id.watch_links;
		config.facebookIcon = R.drawable.facebook;
		config.youtubeIcon = R.drawable.youtube;
		config.emailIcon = R.drawable.email;
		config.smsIcon = R.drawable.sms_icon;
		config.uploadOkIcon = R.drawable.upload_ok;
		config.uploadErrorIcon = R.drawable.upload_error;
		config.uploadStatusOk = R.string.upload_status_ok;
		config.uploadStatusError = R.string.upload_status_error;
		config.smsSendStatusError = R.string.sms_send_status_error;
		config.emailSendStatusError = R.string.email_send_status_error;
		config.uploadStatusLoading = R.string.upload_status_loading;
		config.facebookTitle = R.string.upload_to_facebook;
		config.youtubeTitle = R.string.upload_to_youtube;
		config.emailTitle = R.string.upload_to_email;
		config.smsTitle = R.string.send_as_sms;
		config.shareLinkTitle = R.string.share_link;
		config.facebookClass = FacebookUploadActivity.class;
		config.youtubeClass = YouTubeUploadActivity.class;
		config.sendMailClass = SendAsAttachmentActivity.class;
		config.sendSmsClass = SendAsSmsActivity.class;
		
		config.titleBarConfig = new CardsTitleBarConfig();
		config.postOnWallClass = OnServerVideoReadyActivity.class;
		config.postOnWallTitle = R.string.post_on_wall;
		config.postOnWallSubtitle = R.string.facebook_wall_description;
		config.postOnWallActivityClass = PostOnWallActivity.class;

		config.messageTitle = R.string.default_share_subject;
		config.messageMessage= R.string.default_share_message;
		config.messageActivityClass = ComposeMessageActivity.class;
		config.smsMessageActivityClass = ComposeSmsActivity.class;
		
		config.preparingTitle = R.string.preparing_movie;
		config.preparingMessage = R.string.notify_me;
		config.uploadingTitle= R.string.send_movie;
		config.watchItTitle = R.string.watch_it_on;		
	}
	
	/**
	 * The app is initialized before the base class builds the screen from the config.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		super.initialize(config, savedInstanceState);
	}
	
}

/*
 * Supplies this app's view ids, layout, dropdown adapter and error strings to BaseComposeActivity,
 * and records an analytics session while the screen is visible.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.android.common.mail.BaseComposeActivity;
import com.ixneren.vc.android.common.mail.ComposeConfig;

public class ComposeMessageActivity extends BaseComposeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ComposeConfig config = new ComposeConfig();
		config.discardId = R.id.discard;
		config.messageId = R.id.message_content;
		config.sendId = R.id.send;
		config.subjectId = R.id.subject;
		config.toId = R.id.to;
		config.videoNameId = R.id.video_name;
		config.thumbnailId = R.id.video_thumbnail;
		config.layoutRes = R.layout.message_compose;
		// Suggestions for the recipients field come from this adapter.
		config.recipientAdapter = new RecipientDropdownAdapter(this);
		config.errorTitleRes = R.string.recipient_error_title;
		config.errorMessageRes = R.string.recipient_error_message;
		
		AppInitializer.initialize(this);
		super.setupCompose(savedInstanceState, config);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.getInstance().startSession(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance().endSession(this);
	}

}

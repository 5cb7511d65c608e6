package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.common.android.CommonFeedbackActivity;
import com.ixneren.common.android.FeedbackLayout;

/**
 * The feedback screen is configured entirely through resource ids in one shared static layout
 * object. Every id must exist in R.layout.feedback.
 */
public class FeedbackActivity extends CommonFeedbackActivity {
	
	/**
	 * The object is static, so all instances share it. It is filled once, when the class
	 * initializes.
	 */
	private static final FeedbackLayout settings = new FeedbackLayout();
	 
	static {
		settings.layoutId = R.layout.feedback;
		settings.titleResId = R.string.title_feedback;
		settings.loveButtonId = R.id.feedback_love;
		settings.bugButtonId = R.id.feedback_bug;
		settings.ideaButtonId = R.id.feedback_idea;
		settings.loveSectionId = R.id.feedback_section_love;
		settings.loveTitleResId = R.string.feedback_love;
		settings.laterButtonId = R.id.feedback_later;
		settings.rateButtonId = R.id.feedback_rate;

		settings.messageTitleId = R.id.feedback_message_title;
		settings.whatIsWrongResId = R.string.what_is_wrong;
		settings.whatIsYourIdeaResId = R.string.what_is_your_idea;
				
		settings.messageSectionId = R.id.feedback_section_msg;
		settings.bugTitleResId = R.string.feedback_bug;
		settings.ideaTitleResId = R.string.feedback_idea;
		
		settings.includeEmailResId = R.string.include_my_email;
		settings.feedbackSentResId = R.string.feedback_sent;
		

		settings.messageFieldId = R.id.feedback_message;
		settings.includeEmailId = R.id.feedback_include_email;
		settings.sendButtonId = R.id.feedback_send;
		
		settings.titleBarConfig = new CardsTitleBarConfig();
	};
	
	
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		// setup is given the saved state in place of a direct super.onCreate call.
 		super.setup(settings, savedInstanceState);
 	}
}

/*
 * Feedback screen that fills one static FeedbackLayout with this app's layout, view ids and string
 * ids, and hands it to the library FeedbackActivity.
 */
package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.common.android.FeedbackLayout;

public class FeedbackActivity extends com.ixneren.common.android.FeedbackActivity {
	
	/**
	 * Static, so all instances share one object, which the static initializer fills once when the
	 * class loads.
	 */
	private static final FeedbackLayout settings = new FeedbackLayout();
	 
	static {
		settings.layoutId = R.layout.feedback;
		settings.titleRes = R.string.title_feedback;
		// The three buttons are love, bug and idea; love shows the subscription section, while bug
		// and idea share the message form.
		settings.firstButtonId = R.id.feedback_love;
		settings.secondButtonId = R.id.feedback_bug;
		settings.thirdButtonId = R.id.feedback_idea;
		settings.subscriptionViewId = R.id.feedback_section_love;
		settings.subscriptionTitleRes = R.string.feedback_love;
		settings.noThanksButtonId = R.id.feedback_later;
		settings.subscribeButtonId = R.id.feedback_rate;

		settings.descriptionViewId = R.id.feedback_message_title;
		settings.bugDescriptionRes = R.string.what_is_wrong;
		settings.ideaDescriptionRes = R.string.what_is_your_idea;
				
		settings.formViewId = R.id.feedback_section_msg;
		settings.bugTitleRes = R.string.feedback_bug;
		settings.ideaTitleRes = R.string.feedback_idea;
		
		settings.includeInfoTextRes = R.string.include_my_email;
		settings.thanksMessageRes = R.string.feedback_sent;
		

		settings.messageFieldId = R.id.feedback_message;
		settings.includeInfoCheckBoxId = R.id.feedback_include_email;
		settings.submitButtonId = R.id.feedback_send;
		
		// The title bar uses the same CardsTitleBarConfig as the share chooser.
		settings.titleBarLayout = new CardsTitleBarConfig();
	};
	
	
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		// Calls setup with the layout and saved state instead of calling super.onCreate directly.
 		super.setup(settings, savedInstanceState);
 	}
}

/*
 * Drives a feedback screen in steps, with every view id, string and layout taken from the
 * FeedbackLayout handed to setup. The field mode records the step: 0 shows three chooser buttons,
 * 1 a subscription panel, 2 the bug form and 3 the idea form. Listener classes call back into the
 * package-private methods. Animated paths slide the buttons off to the right while a panel or form
 * slides up, and a form is wired up only when its slide ends. mode and the form's text and
 * checkbox go into the saved state, and setup replays them without animation.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class FeedbackActivity extends Activity {
	
	//Views
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	
	Button submitButton;
	EditText messageField;
	
	//Helpers
	private TitleBarController titleHelper;
	
	//State fields
	FeedbackType feedbackType;
	private String appInfo;
	private CheckBox includeInfoCheckBox;
	/**
	 * Current step, 0 to 3 as matched by the switch in setup; saved under the key "m".
	 */
	private int mode;
	FeedbackLayout feedbackLayout;
		
	/**
	 * Calls super.onCreate itself. The no-title feature has to be requested before setContentView.
	 * titleHelper is created before the first setTitle, so that call already reaches the custom
	 * title bar.
	 */
	public void setup(FeedbackLayout layout, Bundle savedInstanceState) {
		this.feedbackLayout = layout;
		
		super.onCreate(savedInstanceState);
        if (layout.titleBarLayout != null) {
        	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        
		setContentView(feedbackLayout.layoutId);
        
        if (layout.titleBarLayout != null) {
        	titleHelper = new TitleBarController(layout.titleBarLayout, this);
        }
        
        setTitle(feedbackLayout.titleRes);        
        
        firstButton = (Button)this.findViewById(feedbackLayout.firstButtonId);
        secondButton = (Button)this.findViewById(feedbackLayout.secondButtonId);
        thirdButton = (Button)this.findViewById(feedbackLayout.thirdButtonId);
        
		appInfo = null;
		
		mode = 0;
		if (savedInstanceState != null) {
			mode = savedInstanceState.getInt("m", 0);
		}
		// Modes 2 and 3 restore through showForm without animation, which runs setupForm at once,
		// so messageField and includeInfoCheckBox exist before the block below reads them.
		switch (mode) {
		case 0:
			setButtonListeners();
			break;
		case 1:
			showSecondStep();
			break;
		case 2:
			restoreBugForm();
			break;
		case 3:
			restoreIdeaForm();
			break;
		}
		
		//Restore data, if any
		if (savedInstanceState != null && (mode == 2 || mode == 3)) {					
			messageField.setText(savedInstanceState.getString("t"));
			// A missing "e" entry defaults to checked, as setupForm leaves it when app info is
			// available.
			includeInfoCheckBox.setChecked(savedInstanceState.getBoolean("e", true));
			// setupForm left submit disabled; it is re-enabled only when the restored text is
			// non-empty.
			submitButton.setEnabled(messageField.getText().length() > 0);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("m", mode);
		// The form fields exist only in modes 2 and 3 once the form has slid in, so only then are
		// they saved.
		if ((mode == 2 || mode == 3) && messageField != null) {
			outState.putString("t", messageField.getText().toString());
			outState.putBoolean("e", includeInfoCheckBox.isChecked());
		}
	}
	
	private void setButtonListeners() {
        firstButton.setOnClickListener(new FeedbackStartListener(this));
        secondButton.setOnClickListener(new BugButtonListener(this));
        thirdButton.setOnClickListener(new IdeaButtonListener(this));
	}
	
	void hideButtons(){
		firstButton.setVisibility(View.GONE);
		secondButton.setVisibility(View.GONE);
		thirdButton.setVisibility(View.GONE);		
	}
	
	/**
	 * Leaves step 0 by sliding the buttons right by 1.6, 1.3 and 1.0 decor widths while the
	 * subscription panel slides up. mode is not changed here.
	 */
	void showFormAnimated() {
   		animateButtons(1.6f, 1.3f, 1.0f);
    	
    	int height = getWindow().getDecorView().getHeight();
    	int bottom = thirdButton.getBottom();
    	ViewGroup subscriptionView = (ViewGroup)findViewById(feedbackLayout.subscriptionViewId);
    	subscriptionView.setVisibility(View.VISIBLE);
		// Starts one window height below its place and ends raised by the third button's bottom;
		// height 800 and bottom 300 slide from +800 to -300 px.
		Animation slideIn = new TranslateAnimation(0, 0, height, -bottom);
		slideIn.setDuration(500);
		subscriptionView.startAnimation(slideIn);
		
		slideIn.setAnimationListener(new SecondStepAnimationListener(this));
	}
	
	/**
	 * Shows the subscription panel directly and wires its two buttons: one finishes the activity,
	 * the other gets a SubscribeButtonListener. setup also calls this to restore mode 1.
	 */
	final void showSecondStep() {
		mode = 1;
		hideButtons();
		setTitle(feedbackLayout.subscriptionTitleRes);
		
		ViewGroup subscriptionView = (ViewGroup)findViewById(feedbackLayout.subscriptionViewId);
    	subscriptionView.setVisibility(View.VISIBLE);
		
		Button noThanks = (Button)findViewById(feedbackLayout.noThanksButtonId);
		noThanks.setOnClickListener(new CloseButtonListener(this));
		
		Button subscribe = (Button)findViewById(feedbackLayout.subscribeButtonId);
		subscribe.setOnClickListener(new SubscribeButtonListener(this));
	}
	
	void showBugForm() {
		mode = 2;
		animateButtons(1, 1.5f, 1);
		showForm(true, true);
	}
	
	private void restoreBugForm() {
		mode = 2;
		showForm(true, false);
	}
	
	void showIdeaForm() {
		mode = 3;
		animateButtons(1, 1.3f, 1.6f);
		showForm(false, true);
	}
	
	private void restoreIdeaForm() {
		mode = 3;
		showForm(false, false);
	}
	
	/**
	 * Each shift is a multiple of the decor width: at width 480, 1.5 moves a button 720 px right
	 * over 500 ms.
	 */
	private void animateButtons(float firstShift, float secondShift, float thirdShift) {
    	int w = getWindow().getDecorView().getWidth();
    	Animation firstSlide = new TranslateAnimation(0, w*firstShift, 0, 0);
    	firstSlide.setDuration(500);
    	firstButton.startAnimation(firstSlide);    	
    	
    	Animation secondSlide = new TranslateAnimation(0, w*secondShift, 0, 0);
    	secondSlide.setDuration(500);
    	secondButton.startAnimation(secondSlide);

    	Animation thirdSlide = new TranslateAnimation(0, w*thirdShift, 0, 0);
    	thirdSlide.setDuration(500);
    	thirdButton.startAnimation(thirdSlide);
	}
	
	/**
	 * When animated, hiding the buttons, setting the title and setupForm wait for
	 * FormAnimationListener at the end of the slide. The restore path does those steps at once.
	 * feedbackType is set on both paths, before any submit.
	 */
	private void showForm(boolean isBug, boolean animate) {
		TextView description = (TextView)findViewById(feedbackLayout.descriptionViewId);
		description.setText(isBug ? feedbackLayout.bugDescriptionRes : feedbackLayout.ideaDescriptionRes);
    	feedbackType = isBug ? FeedbackType.BUG : FeedbackType.IDEA;
    	
    	int height = getWindow().getDecorView().getHeight();
    	int bottom = thirdButton.getBottom();
    	ViewGroup formView = (ViewGroup)findViewById(feedbackLayout.formViewId);
    	formView.setVisibility(View.VISIBLE);
		Animation slideIn = new TranslateAnimation(0, 0, height, -bottom);
		
		if (animate) {
			slideIn.setDuration(500);
			formView.startAnimation(slideIn);
			slideIn.setAnimationListener(new FormAnimationListener(this, isBug));
		} else {			
			hideButtons();
			setTitle(isBug ? feedbackLayout.bugTitleRes : feedbackLayout.ideaTitleRes);
			setupForm();
		}
	}
				
	/**
	 * Submit starts disabled, and a MessageTextWatcher is attached to the message field. If
	 * AppInfo.describe throws or returns null, appInfo stays null and the checkbox is hidden.
	 * Otherwise the info is formatted into the checkbox text and the box starts checked.
	 */
	void setupForm() {
		submitButton = (Button)findViewById(feedbackLayout.submitButtonId);
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(new SubmitButtonListener(this));
		
		messageField = (EditText)findViewById(feedbackLayout.messageFieldId);
		messageField.requestFocus();
		messageField.addTextChangedListener(new MessageTextWatcher(this));
		
        
        includeInfoCheckBox = (CheckBox)findViewById(feedbackLayout.includeInfoCheckBoxId);
        try {
        	appInfo = AppInfo.describe(this);
		} catch (Exception e) {
			//Not much we can do here
		}
        
        if (appInfo == null) {
        	includeInfoCheckBox.setVisibility(View.GONE);
        } else {        	
        	includeInfoCheckBox.setText(getString(feedbackLayout.includeInfoTextRes, appInfo));
        	includeInfoCheckBox.setChecked(true);
        }
	}
	
	/**
	 * extendedInfo is null when the box is unchecked, and also when appInfo is null even if a
	 * restored box is checked. The toast shows and the activity finishes right after the send
	 * call.
	 */
	final void submitFeedback() {
		String message = messageField.getText().toString();
		String extendedInfo = includeInfoCheckBox.isChecked() ? appInfo : null;
		
		RemoteLogger.sendFeedback(this.getPackageName(), feedbackType, extendedInfo, message);
		
		Toast.makeText(this, feedbackLayout.thanksMessageRes, Toast.LENGTH_LONG).show();
		
		finish();
	}
	
	@Override
	public void setTitle(int titleRes) {
		if (titleHelper != null) {
			titleHelper.setTitleRes(titleRes);
		} else {
			super.setTitle(titleRes);
		}
	}

}

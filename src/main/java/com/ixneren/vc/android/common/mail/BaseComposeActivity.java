/*
 * Backs a compose screen for sending a video message: a subclass supplies a ComposeConfig,
 * setupCompose fills the views from the launching intent's extras and wires up the recipients
 * field, and onClick either returns the edited fields to the caller or cancels. The recipients
 * field gets a separator filter, a RecipientValidator and an RFC 822 tokenizer. On send, each
 * comma-separated address is checked with isValidAddress, and an error dialog is shown instead of
 * finishing when any address fails.
 */
package com.ixneren.vc.android.common.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.util.Rfc822Tokenizer;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.ixneren.common.StringUtils;

public class BaseComposeActivity extends Activity implements View.OnClickListener {

	private ComposeConfig config;
	
	private String videoName;
	private String thumbnailUrl;
	private String subject;
	private String messageText;
	private String service;
	private MultiAutoCompleteTextView recipientsView;
	
	/**
	 * Calls Activity.onCreate itself, so a subclass's onCreate must call this in place of
	 * super.onCreate. The config is stored first because onClick reads its ids later.
	 */
	protected void setupCompose(Bundle savedInstanceState, ComposeConfig config) {
		this.config = config;
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(config.layoutRes);
        // The service extra is never displayed; it is only passed back unchanged in the send
        // result.
        Bundle extras = getIntent().getExtras();
        thumbnailUrl = extras.getString("thumbnail");
        videoName = extras.getString("vidname");
        subject = extras.getString("subject");
        messageText = extras.getString("msg");
        service = extras.getString("service");
        
        ((ImageView) findViewById(config.thumbnailId)).setImageURI(Uri.parse(thumbnailUrl));
        ((TextView) findViewById(config.videoNameId)).setText(videoName);
        ((EditText) findViewById(config.subjectId)).setText(subject);
        ((EditText) findViewById(config.messageId)).setText(messageText);
        
        findViewById(config.sendId).setOnClickListener(this);
        findViewById(config.discardId).setOnClickListener(this);
        
        recipientsView = (MultiAutoCompleteTextView) findViewById(config.toId);
        InputFilter[] inputFilters = {new RecipientSeparatorFilter(this)};
        recipientsView.setFilters(inputFilters);
        recipientsView.setValidator(new RecipientValidator(this));
        recipientsView.setAdapter(config.recipientAdapter);
        recipientsView.setTokenizer(new Rfc822Tokenizer());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == config.sendId) {
			Intent i = new Intent();
			String emails = recipientsView.getText().toString().trim();
			String[] addresses = emails.split(",");
			// an empty recipient list counts as invalid
			boolean isInvalid = true;
			if (!StringUtils.isEmpty(emails)) {
				isInvalid = false;
				for(String email : addresses) {
					if (StringUtils.isEmpty(email)) {
						continue;
					}
					if (!isValidAddress(email)) {
						isInvalid = true;
						break;
					}
				}
			}
			// Both an empty field and a single failed address leave the activity open, with only
			// the dialog shown.
			if (isInvalid) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(config.errorTitleRes);
		        builder.setMessage(config.errorMessageRes);
		        builder.setPositiveButton(android.R.string.ok, null);
		        AlertDialog dialog = builder.create();
		        dialog.show();
			} else {
				i.putExtra("to", emails);
				i.putExtra("msg", ((TextView) findViewById(config.messageId)).getText().toString());
				i.putExtra("subject", ((TextView) findViewById(config.subjectId)).getText().toString());
				i.putExtra("service", service);
				// The caller gets to, msg, subject and service back through the result intent.
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		} else if (id == config.discardId) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * Checks for a single '@' that is not the first character, followed by a
	 * host that contains a dot which is neither right after the '@' nor the
	 * last character.
	 */
	static boolean isValidAddress(String email) {
		int length = email.length();
		int firstAt = email.indexOf('@');
		int lastAt = email.lastIndexOf('@');
		int firstDot = email.indexOf('.', lastAt + 1);
		int lastDot = email.lastIndexOf('.');
		return firstAt > 0 && firstAt == lastAt && lastAt + 1 < firstDot
				&& firstDot <= lastDot && lastDot < length - 1;
	}
}

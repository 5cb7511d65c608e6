/*
 * Collects the SMS recipients and the message text and returns them to the caller. The send button
 * checks the recipient list: an empty list or any malformed number shows an error and keeps the
 * screen open, while a valid list ends the screen with RESULT_OK.
 */
package com.ixneren.vc.cards.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

import com.ixneren.common.android.AddressFormat;
import com.ixneren.common.android.ContactsAdapter;
import com.ixneren.vc.cards.AppInitializer;
import com.ixneren.vc.cards.R;
import com.ui.dialog.AlertHelper;

/**
 * Asks for the SMS recipients and the message; returns them as "to" (comma separated numbers)
 * and "msg". The message comes in as "msg".
 */
public class ComposeSmsActivity extends Activity implements View.OnClickListener {
	private MultiAutoCompleteTextView recipientsView;
	private EditText messageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_compose);

		recipientsView = (MultiAutoCompleteTextView) findViewById(R.id.sms_to);
		// Contact suggestions offer numbers only, so the picked entries pass the well-formed check
		// below.
		recipientsView.setAdapter(new ContactsAdapter(this, R.layout.recipient_dropdown_item, R.id.text1, R.id.text2, AddressFormat.NUMBER_ONLY));
		// The comma tokenizer separates the entries with commas, which matches the split(",") used
		// in onClick.
		recipientsView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

		messageView = (EditText) findViewById(R.id.embedded_text_editor);
		messageView.setText(getIntent().getStringExtra("msg"));

		findViewById(R.id.send_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String to = recipientsView.getText().toString().trim();
		// an empty list or any malformed number refuses the whole send
		boolean isInvalid = to.length() == 0;
		// Blank tokens are skipped, so a trailing comma, e.g. "12345," after trimming, adds no
		// empty recipient.
		for (String number : to.split(",")) {
			if (number.trim().length() > 0 && !PhoneNumberUtils.isWellFormedSmsAddress(number.trim())) {
				isInvalid = true;
			}
		}
		if (isInvalid) {
			AlertHelper.showMessage(this, getString(R.string.recipient_error_title), getString(R.string.sms_recipient_error_message));
			return;
		}

		Intent data = new Intent();
		// "to" is the trimmed text as typed, not a normalised list of numbers.
		data.putExtra("to", to);
		data.putExtra("msg", messageView.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}
}

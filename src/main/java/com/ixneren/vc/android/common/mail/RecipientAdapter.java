package com.ixneren.vc.android.common.mail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.ixneren.common.android.ContactsAdapter;

/**
 * Autocomplete adapter that suggests the contacts' e-mail addresses whose name or address matches
 * the typed text; a row shows the name (nameId) and the address (addressId) in the layout
 * layoutId.
 */
public class RecipientAdapter extends ResourceCursorAdapter {
	/**
	 * Column 1 is the name and column 2 the address, which bindView and convertToString read by index.
	 */
	private static final String[] projection = {
		BaseColumns._ID,
		Email.DISPLAY_NAME,
		Email.ADDRESS
	};

	private final ContentResolver contentResolver;
	private final ResourceIds ids;

	public RecipientAdapter(Context context, ResourceIds ids) {
		// Starts with no cursor; runQueryOnBackgroundThread supplies one for each typed text.
		super(context, ids.layoutId, null);
		contentResolver = context.getContentResolver();
		this.ids = ids;
	}

	/**
	 * The chosen suggestion goes into the field as "name <address>".
	 */
	@Override
	public CharSequence convertToString(Cursor cursor) {
		// formatAddress takes the address first, then the name.
		return ContactsAdapter.formatAddress(cursor.getString(2), cursor.getString(1));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(ids.nameId)).setText(cursor.getString(1));
		((TextView) view.findViewById(ids.addressId)).setText(cursor.getString(2));
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A null constraint gives no cursor, so no suggestions show.
		if (constraint == null) {
			return null;
		}
		// The typed text is encoded as one path segment, so a '/' or a space cannot split the
		// filter uri.
		Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(constraint.toString()));
		// No selection is passed because the filter uri does the matching; rows are sorted by
		// display name.
		return contentResolver.query(uri, projection, null, null, Email.DISPLAY_NAME);
	}
}

/*
 * Backs an auto-complete list of contacts. runQueryOnBackgroundThread filters contacts by a typed
 * partial name, takes the first match that has a phone number, and returns a cursor over that
 * contact's phone rows. The matched name is kept in the shared displayName field. bindView shows
 * that name beside each number, and formatCursor uses it to build the text put into the field, so
 * both depend on the latest query. Rows are read by position, and column 1 holds the number in the
 * returned cursor.
 */
package com.ixneren.common.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Contactables;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

public class ContactsAdapter extends ResourceCursorAdapter {
	protected final ContentResolver contentResolver;
	/**
	 * These are the phone query's columns; index 1 is the number read by formatCursor and
	 * bindView.
	 */
	protected static final String[] phoneProjection = {
		BaseColumns._ID,
		CommonDataKinds.Phone.NUMBER
		};

		/**
		 * These are the contact filter's columns; index 1 is the display name and index 2 the
		 * has-phone flag.
		 */
		protected static final String[] contactProjection = {
		BaseColumns._ID /* Contacts _ID */ ,
		Contactables.DISPLAY_NAME,
		ContactsContract.Contacts.HAS_PHONE_NUMBER,
		};
		
		private int nameViewId;
		private int numberViewId;
		private AddressFormat addressFormat;
		/**
		 * Holds the name of the contact whose phones the current cursor holds; it is set during
		 * the query and stays null until a query runs.
		 */
		private String displayName;
		
	public ContactsAdapter(Context context, int layout, int nameViewId, int numberViewId, AddressFormat addressFormat) {
		// The adapter starts with no cursor; rows arrive only when filtering runs a query.
		super(context, layout, null);
		contentResolver = context.getContentResolver();
		this.nameViewId = nameViewId;
		this.numberViewId = numberViewId;
		this.addressFormat = addressFormat;
	}
	
	@Override
    public CharSequence convertToString(Cursor cursor) {
       return formatCursor(cursor);
    }

	public final String formatCursor(Cursor cursor) {
		String result;
		// Any format other than NUMBER_ONLY gets the name-and-address form; with a null
		// displayName, formatAddress returns the bare number.
		switch (addressFormat) {
		case NUMBER_ONLY:
			result = cursor.getString(1);
			break;
		default:
			result = formatAddress(cursor.getString(1), displayName);
		}
		return result;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView nameView = (TextView) view.findViewById(nameViewId);
		TextView numberView = (TextView) view.findViewById(numberViewId);
		nameView.setText(displayName);
		numberView.setText(cursor.getString(1));
	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor result = null;
		// A null constraint skips the lookup and returns a null cursor.
		if (constraint != null) {
			String partialName = constraint.toString();
			Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
					Uri.encode(partialName));
			// Results are sorted by times contacted, most first, then by name, so the
			// most-contacted match with a phone wins.
			Cursor cursor = contentResolver.query(uri , contactProjection, null, null,
					Contactables.TIMES_CONTACTED + " DESC" +
					", " + Contacts.DISPLAY_NAME
					);
			boolean found = (cursor != null) && (cursor.getCount() > 0);
			if (found) {			
				// The loop stops at the first contact with a phone. If no contact has one,
				// displayName is left as the last row's name and result stays null.
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
					displayName = cursor.getString(1);
					int hasPhone = Integer.parseInt(cursor.getString(2));
					if (hasPhone > 0) {
						result = contentResolver.query(
								CommonDataKinds.Phone.CONTENT_URI,
								phoneProjection,
								CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[]{id}, null
								);
						break;
					}
				}
			}
			if (cursor != null) {
				// Only the contact cursor is closed here; the phone cursor is handed to the
				// adapter.
				cursor.close();
			}
		}
		return result;
	}
	
	public static String formatAddress(String address, String displayName) {
        if (displayName != null) {
            // A name containing a parenthesis, angle bracket, @, comma, semicolon, colon,
            // backslash, quote, dot or square bracket is quoted. For example, name Ann, B and
            // number 555 give "Ann, B" <555>, while Ann gives Ann <555>.
            if (displayName.matches(".*[\\(\\)<>@,;:\\\\\".\\[\\]].*")) {
                address = quoteDisplayName(displayName) + " <" + address + ">";
            } else {
                address = displayName + " <" + address + ">";
            }
        }
        return address;
	}
	
	/**
	 * Wraps the name in double quotes unless it already starts and ends with one, so Ann becomes
	 * "Ann" and "Ann" is kept; null is returned as null.
	 */
	public static String quoteDisplayName(String name) {
		if (name == null) {
			name = null;
		} else if (!name.matches("^\".*\"$")) {
			name = '"'+name+'"';
		}
		return name;
	}
}

/*
 * A checkbox listener that, on each change, stores the checkbox state under the given key in the
 * default shared preferences. Unchecking writes false again.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class PreferenceCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final Context context;
    private final String prefKey;

    PreferenceCheckListener(Context context, String prefKey) {
        this.context = context;
        this.prefKey = prefKey;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean dontShowAgain) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(prefKey, dontShowAgain);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}

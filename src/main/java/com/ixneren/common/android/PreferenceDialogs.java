/*
 * Shows a dialog built from a custom layout unless a stored boolean preference is already true.
 * The layout's checkbox is wired to set that preference. A second helper wraps a view and text in
 * a message banner.
 */
package com.ixneren.common.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

public class PreferenceDialogs {
    /**
     * Shows a "*don't show this again*" dialog once.
     * @param context
     * @param prefKey
     */
    public static AlertDialog showOnceDialog(Context context, String prefKey, int customLayoutResId, int titleResId, int checkboxResId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key reads false when absent; once the checkbox has been checked, later calls return
        // null and show nothing.
        if (prefs.getBoolean(prefKey, false)) {
            return null;
            
        }
        
        //prepare the custom dialog
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the builder attaches it as the dialog's content.
        View view = inflater.inflate(customLayoutResId, null);
        
        //to show it once and only once
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Zero means the dialog is left untitled.
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        builder.setView(view);
        // With a null listener, OK simply dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);

        AlertDialog dialog = builder.create();
        CheckBox checkBox = (CheckBox) view.findViewById(checkboxResId);
        // If the layout has no view with this id, the dialog still shows but can never be switched
        // off through it.
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new PreferenceCheckListener(context, prefKey));
        }
        
        
        dialog.show();
        return dialog;
    }
    
    public static MessageBanner createBanner(View view, String text) {
        return new MessageBanner(view, null, text);
    }

}

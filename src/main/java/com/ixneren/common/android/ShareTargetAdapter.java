/*
 * Binds ShareTarget rows for ShareActivity's list. System targets show the installed activity's
 * icon and label, and custom ones show the ActionInfo's title. The row layout and the icon and
 * title view ids come from the activity's config on each getView call.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows reuse convertView when given. For custom actions, iconResId is loaded as the icon.
 */
class ShareTargetAdapter extends ArrayAdapter {
	final ShareActivity activity;
	PackageManager packageManager;

	public ShareTargetAdapter(ShareActivity activity, Context context, int textViewResourceId, List objects) {
		// The resource id given to ArrayAdapter is not used for inflation, since getView inflates
		// config.itemLayoutId itself.
		super(context, textViewResourceId, objects);
		this.activity = activity;
		
		packageManager = activity.getPackageManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View root = convertView;
		if (root == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so layout parameters on the row layout's root are not
			// applied.
			root = inflater.inflate(activity.config.itemLayoutId, null);
		}
		
		ShareTarget target = (ShareTarget)getItem(position);
		
		ImageView icon = ((ImageView)root.findViewById(activity.config.iconViewId));
		TextView text = (TextView)root.findViewById(activity.config.titleViewId);
		
		if (target.getType() == ShareTargetType.SYSTEM_ACTION) {
			ResolveInfo ri = target.getResolveInfo();
			icon.setImageDrawable(ri.loadIcon(packageManager));
			text.setText(ri.loadLabel(packageManager));
		} else {
			ActionInfo action = target.getCustomAction();
			Drawable iconDrawable = activity.getResources().getDrawable(action.iconResId);
			icon.setImageDrawable(iconDrawable);
			text.setText(action.title);
		}
		
		return root;
	}
}

/*
 * Lists the activities that accept a plain-text ACTION_SEND and whose class names match a regex
 * from the launching intent, plus custom actions, sorted by label. A tap sends the subject and
 * text to the chosen target. Subclasses add rows by overriding getCustomActions.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareActivity extends ListActivity {
	
	private String subject;
	private Pattern filterPattern;
	private List items;
	private ShareTargetAdapter adapter;
	private List customActions;
	protected String extraText;
	ShareListConfig config;
	public String listName;
	
	{
		customActions = new ArrayList();
	}
	
	/**
	 * The launching intent must carry extras, and "fr" must hold a valid regex because it is
	 * compiled unchecked. A missing subject, text or "li" just stays null.
	 */
	protected void setupList(Bundle savedInstanceState, ShareListConfig conf) {
		super.onCreate(savedInstanceState);
		this.config = conf;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(conf.layoutId);
		TitleBarController titleBar = new TitleBarController(conf.viewIds, this);
		titleBar.setTitleRes(conf.titleResId);
		titleBar.hideButton();
		
		Bundle extras = getIntent().getExtras();
		String regex = extras.getString("fr");
		subject = extras.getString(Intent.EXTRA_SUBJECT);
		extraText = extras.getString(Intent.EXTRA_TEXT);
		listName = extras.getString("li");
		
		filterPattern = Pattern.compile(regex);
		
		items = new ArrayList();
		loadTargets();
		
		adapter = new ShareTargetAdapter(this, this, conf.itemLayoutId, items);
		setListAdapter(adapter);
	}

	private void loadTargets() {
		Intent intent = createShareIntent();

		PackageManager mgr = getPackageManager();

		List<ResolveInfo> systemIntents = mgr.queryIntentActivities(intent, 0);
		
		for (int i=0; i<systemIntents.size(); i++) {
			ResolveInfo ri = systemIntents.get(i);

			// This holds the activity class name, and find() accepts a match anywhere in it, so
			// "mail" keeps any class whose name contains mail.
			String packageName = ri.activityInfo.name;
			Matcher m = filterPattern.matcher(packageName);
			if (m.find()) {				
				items.add(new ShareTarget(ri));
			}
		}

		// Custom actions are sorted in with the system targets, not kept at the end.
		items.addAll(getCustomActions());
		
		Collections.sort(items, new ShareTargetComparator(this, mgr));
	}
	
	protected List getCustomActions() {
		return customActions;
	}

	private Intent createShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, extraText);
		return intent;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent;
		
		ShareTarget target = (ShareTarget)adapter.getItem(position);
		if (target.getType() == ShareTargetType.SYSTEM_ACTION) {
			ResolveInfo ri = target.getResolveInfo();
			// This one activity class is not launched directly; config.activityClass gets the list
			// name, text and subject under "s", "m" and "n" instead.
			if (ri.activityInfo.name.equals("com.facebook.katana.ShareLinkActivity")) {
				intent = new Intent(this, config.activityClass);
				intent.putExtra("s", listName);
				intent.putExtra("m", extraText);
				intent.putExtra("n", subject);
			} else {				
				// Other system targets get a fresh send intent, aimed explicitly at the chosen
				// component and started in a new task.
				intent = createShareIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);			
			}
		} else {
			intent = target.getCustomAction().intent;
		}
		
		// The result is set, but this activity is not finished here.
		setResult(Activity.RESULT_OK);
		startActivity(intent);
	}
	
}

/*
 * Share chooser shown after a movie has been uploaded. An instance initializer fills a
 * ShareListConfig with the chooser's layouts, view ids, target activity class and title. onCreate
 * passes that config to the library's setupList, then shows the thumbnail, movie name and service
 * name taken from the "tiu", "tl" and "sr" extras, and wires the watch-on-service button.
 */
package com.ixneren.vc.cards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.common.android.ShareListConfig;
import com.ixneren.common.android.ShareActivity;
import com.ixneren.vc.android.common.AnalyticsTracker;

public class FilteredActionChooser extends ShareActivity {
	
	/**
	 * The instance initializer fills this object before onCreate runs.
	 */
	private ShareListConfig chooserSettings = new ShareListConfig();
	
	{
		chooserSettings.layoutId = R.layout.filtered_action_chooser;
		chooserSettings.itemLayoutId = R.layout.filtered_action_chooser_item;
		chooserSettings.iconViewId = R.id.app_icon;
		chooserSettings.titleViewId = R.id.app_title;
		// PostOnWallActivity is the class passed to the base share list through this config.
		chooserSettings.activityClass = PostOnWallActivity.class;
		chooserSettings.titleResId = R.string.title_share_movie;
		chooserSettings.viewIds = new CardsTitleBarConfig();
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// App initialization runs before the base list is set up.
		AppInitializer.initializeFromActivity(this);
		 
		// The views below are found only after setupList, which receives the layout id through
		// chooserSettings.
		super.setupList(savedInstanceState, chooserSettings);
 		
		 Intent intent = getIntent();
		 Bundle extras = intent.getExtras();

		 ImageView thumbnailImageView = (ImageView) findViewById(R.id.thumbnail);
		 // The "tiu" extra holds the thumbnail as a URI string.
		 Uri thumbnailUri = Uri.parse(extras.getString("tiu"));
		 thumbnailImageView.setImageURI(thumbnailUri);
		 
		 String name = extras.getString("tl");
		 
		 TextView movieNameView = (TextView)findViewById(R.id.movie_name);
		 movieNameView.setText(name);
		 
		 TextView uploadedToServiceView = (TextView)findViewById(R.id.uploaded_to_service);
		 String serviceName = extras.getString("sr");
		 // The service name is formatted into the uploaded-to-service string resource.
		 uploadedToServiceView.setText(getString(R.string.uploaded_to_service,serviceName));
		 
		 // The listener gets this activity so it can act on the movie's service page.
		 findViewById(R.id.watch_on_service).setOnClickListener(new WatchOnServiceListener(this));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session spans onStart to onStop, the same as in the editor.
		AnalyticsTracker.getInstance().startSession(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance().endSession(this);
	}

}

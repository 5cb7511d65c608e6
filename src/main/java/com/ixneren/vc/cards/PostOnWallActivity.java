package com.ixneren.vc.cards;

import android.os.Bundle;

import com.ixneren.common.android.facebook.FeedConfig;
import com.ixneren.common.android.facebook.FeedPostActivity;
import com.ixneren.vc.common.FacebookConfig;

/**
 * Posts a movie's link on the user's Facebook wall; the extras s, n and m carry the link, the
 * movie name and the message.
 */
public class PostOnWallActivity extends FeedPostActivity {
	/**
	 * Shared by all instances and filled once, when the class loads.
	 */
	private static final FeedConfig feedConfig = new FeedConfig();
	static {
		feedConfig.appId = FacebookConfig.getInstance().getName();
		feedConfig.errorTitleRes = R.string.post_on_wall;
		feedConfig.errorMessageRes = R.string.post_on_wall_error;
		feedConfig.errorIconRes = R.drawable.facebook_icon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppInitializer.initializeFromActivity(this);
		// FeedPostActivity's two-argument onCreate takes the feed settings.
		super.onCreate(savedInstanceState, feedConfig);
	}
}

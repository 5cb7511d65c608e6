package com.ixneren.vc.android.common;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixneren.vc.android.common.actor.Pose;
import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.Mouth;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.ResourceImageManager;
import com.ixneren.vc.android.common.actor.TalkType;
import com.ixneren.vc.android.export.ExportTask;
import com.ixneren.vc.android.export.Landmarks;

/**
 * Lists the talk types for the photo head of the "headId" extra, with the mouth at "landmarks".
 * The chosen one is set on the head, its mouth poses are rendered with a progress dialog and
 * saved, and the screen finishes with OK.
 */
public class MouthStyleListActivity extends ListActivity implements DialogInterface.OnDismissListener {
	MouthStyleListConfig config;
	private String headId;
	Bitmap headBitmap;
	Landmarks landmarks;

	public void setUp(MouthStyleListConfig config, Bundle savedInstanceState) {
		// Calls ListActivity.onCreate itself, so a subclass calls this in place of super.onCreate.
		super.onCreate(savedInstanceState);
		this.config = config;
		setContentView(config.layoutId);

		Bundle extras = getIntent().getExtras();
		headId = extras.getString("headId");
		landmarks = new Landmarks(extras.getString("landmarks"));
		// The adapter's thumbnails and the export both use this bitmap.
		headBitmap = ResourceImageManager.loadBitmap(ResourceDatabase.getInstance().getHead(headId).getHeadPose(Pose.FRONT).getUri());

		setListAdapter(new MouthStyleAdapter(this));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position indexes TalkType.values(), the same order the adapter lists.
		TalkType talkType = TalkType.values()[position];
		ResourceDatabase.getInstance().getHead(headId).setTalkType(talkType);
		ExportTask task = new ExportTask(headId, headBitmap.getWidth(), headBitmap, landmarks, talkType, config.thumbnailStyles);
		// This activity is the dismiss listener, so finishing waits for the progress dialog to
		// close.
		task.showProgress(this, this, config.progressTextId).show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// the mouth images are the whole head, so the head's mouth point is the mouth's own anchor
		Head head = ResourceDatabase.getInstance().getHead(headId);
		Mouth mouth = ResourceDatabase.getInstance().getMouthOf(head);
		head.getHeadPose(Pose.FRONT).setMcX(mouth.getCx());
		head.getHeadPose(Pose.FRONT).setMcY(mouth.getCy());
		// Saved before finishing, so the caller finds the new talk type and mouth point.
		ResourceDatabase.getInstance().saveSignature(this);
		setResult(RESULT_OK);
		finish();
	}
}

/*
 * Lets the user rescale and reposition an actor's body/head preview, then writes the result back
 * to the actor. onCreate loads the actor named by the actorId extra into a CardPreviewView, and
 * the toolbar icons either start zoom animations or finish. On finish, applyAdjustments copies the
 * preview's scale and pivot into the actor and saves only if the preview reports a change. The
 * result intent tells the caller which actor was edited and whether it changed.
 */
package com.ixneren.vc.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ixneren.common.android.IconStrip;
import com.ixneren.common.android.IntPoint;
import com.ixneren.common.android.PointListener;
import com.ixneren.common.android.TitleBarController;
import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.android.common.actor.Actor;
import com.ixneren.vc.android.common.actor.ResourceDatabase;

public class AdjustBodyHeadActivity extends Activity implements
		PointListener {

	private Actor actor;

	private CardPreviewView bodyHeadView;

	private IntPoint[] toolbarIcons = { EditorTools.larger, EditorTools.smaller,
			EditorTools.done };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppInitializer.initialize(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.adjust_body_head);

		TitleBarController titleBar = new TitleBarController(
				new CardsTitleBarConfig(), this);
		titleBar.setTitleRes(R.string.title_adjust_body_head);
		titleBar.hideButton();
		IconStrip iconStrip = titleBar.getIconStrip();
		iconStrip.setIcons(toolbarIcons);
		iconStrip.setOnIconClickListener(this);

		Bundle extras = getIntent().getExtras();
		String actorId = extras.getString("actorId");
		actor = ResourceDatabase.getInstance().getActor(actorId);

		bodyHeadView = new CardPreviewView(this);

		ViewGroup viewWrapper = (ViewGroup) findViewById(R.id.view_wrapper);
		viewWrapper.addView(bodyHeadView);

		bodyHeadView.setCard(actor);

	}

	public void saveAndFinish() {
		boolean isModified = applyAdjustments();
		Intent result = new Intent();
		result.putExtra("actorId", actor.getId());
		result.putExtra("isModified", isModified);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	private boolean applyAdjustments() {
		boolean isModified = false;

		// The actor is changed and saved only when the preview reports modified.
		if (bodyHeadView.modified) {
			isModified = true;
			// The scale multiplies the stored ratio rather than replacing it: a ratio of 0.5 with
			// scale 1.1 becomes 0.55.
			actor.setBodyHeightRatio(actor.getBodyHeightRatio()
					* bodyHeadView.scale);
			actor.setHconX(bodyHeadView.pivotX);
			actor.setHconY(bodyHeadView.pivotY);
			ResourceDatabase.getInstance().saveSignature(this);
		}
		return isModified;
	}

	@Override
	public void onPointSelected(IntPoint point) {
		if (point == EditorTools.done) {
			saveAndFinish();
		} else if (point == EditorTools.larger) {
			// The two factors are reciprocals, so one larger step and one smaller step multiply to
			// 1.1 × (1/1.1) = 1.
			bodyHeadView.startZoomAnimation(1.1f);
		} else if (point == EditorTools.smaller) {
			bodyHeadView.startZoomAnimation(1.0f / 1.1f);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// An analytics session spans onStart to onStop.
		AnalyticsTracker.getInstance().startSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance().endSession(this);
	}
}

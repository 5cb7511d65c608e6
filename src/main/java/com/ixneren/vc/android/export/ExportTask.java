/*
 * Starts a mouth export for one head and reports its progress in a dialog. showProgress builds a
 * non-cancelable horizontal ProgressDialog, stores it in progressDialog for ProgressHandler, and
 * starts an ExportThread that does the rendering. createRecord builds the Mouth record and its
 * flat pose from a bitmap and is used both by saveRecord and by that thread.
 */
package com.ixneren.vc.android.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;

import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.Mouth;
import com.ixneren.vc.android.common.actor.MouthPose;
import com.ixneren.vc.android.common.actor.MouthShape;
import com.ixneren.vc.android.common.actor.Permission;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.ResourceImageManager;
import com.ixneren.vc.android.common.actor.TalkType;

public class ExportTask {

	private final AccessoryResolver options;
	private final TalkType talkType;
	private final Landmarks landmarks;
	private final Bitmap bitmap;
	private final int targetWidth;
	private final String headId;
	
	ProgressDialog progressDialog = null;
	/**
	 * The Handler is created on the thread that constructs this task, binding to that thread's
	 * Looper, so construction must happen on a thread that has one.
	 */
	final Handler handler = new ProgressHandler(this);
	
	public ExportTask(String headId,
			int targetWidth,
			Bitmap bitmap,
			Landmarks landmarks,
			TalkType talkType,
			AccessoryResolver options) {
		this.headId = headId;
		this.targetWidth = targetWidth;
		this.bitmap = bitmap;
		this.landmarks = landmarks;
		this.talkType = talkType;
		this.options = options;
	}
	
	public ProgressDialog showProgress(Context context,
			DialogInterface.OnDismissListener dismissListener,
			int progressMessageResId){
		
		// The dialog is not shown here; showing it is left to the caller, who receives it.
		progressDialog = new ProgressDialog(context);         
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(context.getString(progressMessageResId));
		// Not cancelable, so the user cannot dismiss it; ProgressHandler dismisses it once
		// progress reaches 100.
		progressDialog.setCancelable(false);
		
		progressDialog.setOnDismissListener(dismissListener);
		
		
		// progressDialog is assigned before the thread starts, so ProgressHandler does not drop
		// early progress messages for want of a dialog.
		new ExportThread(this, handler, headId, bitmap, landmarks, talkType, options, context.getResources())
		.start();
		
		
		return progressDialog;
	}
	
	/**
	 * Synchronous path: stores only the flat-pose record and links the head to it, without
	 * rendering the other expressions.
	 */
	public void saveRecord(){
		Head head;
		Mouth mouth;
		mouth = createRecord(bitmap);
		
		head = ResourceDatabase.getInstance().getHead(headId);
		ResourceDatabase.getInstance().addMouth(mouth);
		head.setMouthId(mouth.getId());
	}
	
	final Mouth createRecord(Bitmap headImage){
		ResourceDatabase database = ResourceDatabase.getInstance();
		
		Mouth mouth;
		
		int sourceWidth = headImage.getWidth();
		int sourceHeight = headImage.getHeight();
		
		String newMouthId = database.nextId();
		// For a 640 by 480 image and targetWidth 320, aspectRatio is about 1.33 and scale 2.0;
		// this is float division, so a targetWidth of 0 gives an infinite scale, not an exception.
		float aspectRatio = (float) sourceWidth / sourceHeight;
		float scale = (float) sourceWidth / targetWidth;
		float x = 0.5f;
		// The cast applies before dividing, so a mouth top at row 240 of 480 gives 0.5, the
		// vertical position as a fraction of image height.
		float y = (float) landmarks.topYs[2] / sourceHeight;
		mouth = new Mouth(newMouthId, 0, Permission.MODIFY_AND_DELETE,
				aspectRatio, scale, x, y);

		// Each call writes a new image file for the bitmap.
		String imageFile = ResourceImageManager.saveBitmap(headImage);
		MouthPose newPose = new MouthPose(MouthShape.FLAT, imageFile);
		mouth.addPose(newPose);
		return mouth;
	}
}

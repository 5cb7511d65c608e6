/*
 * Runs an export off the calling thread: it builds the Mouth record, adds a flat pose saved from
 * the source bitmap, then renders, saves and adds one pose for each shape in
 * MouthRenderer.expressions. Progress goes through the handler as a percentage: 1 at the start,
 * then steps of 100/(n+1), and finally 100, which ProgressHandler treats as completion.
 */
package com.ixneren.vc.android.export;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.Mouth;
import com.ixneren.vc.android.common.actor.MouthPose;
import com.ixneren.vc.android.common.actor.MouthShape;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.ResourceImageManager;
import com.ixneren.vc.android.common.actor.TalkType;

class ExportThread extends Thread {
	private final Handler handler;
	final ExportTask task;
	private final AccessoryResolver options;
	private final TalkType talkType;
	private final Landmarks landmarks;
	private final Bitmap bitmap;
	private final String headId;
	private final Resources resources;

	ExportThread(ExportTask task,
			Handler handler,
			String headId,
			Bitmap bitmap,
			Landmarks landmarks,
			TalkType talkType,
			AccessoryResolver options,
			Resources resources){
		this.task = task;
		this.handler = handler;
		this.headId = headId;
		this.bitmap = bitmap;
		this.landmarks = landmarks;
		this.talkType = talkType;
		this.options = options;
		this.resources = resources;
	}
	
	@Override
	public void run() {
		ResourceDatabase database = ResourceDatabase.getInstance();
		
		Head head = database.getHead(headId);
		
		
		Mouth mouth;
		sendProgress(1);
		mouth = task.createRecord(bitmap);
		MouthShape[] expressions = MouthRenderer.expressions;

		String imageFile = ResourceImageManager.saveBitmap(bitmap);
		MouthPose newPose = new MouthPose(MouthShape.FLAT, imageFile);
		mouth.addPose(newPose);
		
		
		// With 4 expressions the reports are 1, 20, 20, 40, 60, 80, 100; integer division
		// truncates, so 3 expressions step by 25. With none, 100 is sent here and the later 100
		// finds the dialog already gone.
		sendProgress((100)/(expressions.length+1));
		for(int i = 0; i < expressions.length; i++){
			MouthShape e = expressions[i];
			// A new renderer per expression, each built from the same source bitmap, landmarks and
			// options.
			MouthRenderer mouthRenderer = new MouthRenderer(bitmap, landmarks, options);
			Bitmap renderedBmp = mouthRenderer.render(resources, e,
					talkType);

			String renderedFile = ResourceImageManager.saveBitmap(renderedBmp);
			MouthPose renderedPose = new MouthPose(e, renderedFile);
			
			mouth.addPose(renderedPose);
			database.addMouth(mouth);
			head.setMouthId(mouth.getId());
			sendProgress((100*(i+1))/(expressions.length+1));
		}
		sendProgress(100);
		// Runs after the final progress message, so the dialog may already be closing while this
		// cleanup is still under way.
		database.deleteUnusedImages();
	}
	
	
	/**
	 * Progress travels as the int "progress" in the message Bundle, the key ProgressHandler reads.
	 */
	private void sendProgress(int p){
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("progress", p);
		msg.setData(data);
		handler.sendMessage(msg);	
	}
}

/*
 * Applies export progress messages to the task's dialog on the handler's thread, closing the
 * dialog and clearing the task's reference once progress reaches 100.
 */
package com.ixneren.vc.android.export;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler{
	final ExportTask task;
	
	ProgressHandler(ExportTask task){
		this.task = task;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Messages arriving with no dialog, before showProgress or after completion, are ignored.
		if(task.progressDialog == null){
			return;
		}
		int progress = msg.getData().getInt("progress");
		task.progressDialog.setProgress(progress);
		if(progress >= 100){
			task.progressDialog.dismiss();
			task.progressDialog = null;
		}
	}
}

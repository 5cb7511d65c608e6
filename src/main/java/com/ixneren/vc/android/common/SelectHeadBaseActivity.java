package com.ixneren.vc.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.vc.android.common.actor.Pose;
import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.HeadPose;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.StoragePaths;

import java.io.FileNotFoundException;

/**
 * Picks a head, shown in its front pose; the result holds "headId" (and "isNew" when the head was
 * made from a photo). The first cell picks a photo from the gallery, copies it to the temp
 * directory and opens the config's selectFaceActivity with its "path", whose result is returned
 * as it is.
 */
public class SelectHeadBaseActivity extends SelectItemBaseActivity {
	private SelectHeadConfig config;

	public SelectHeadBaseActivity() {
		super("headId");
	}

	public void initialize(SelectHeadConfig config, Bundle savedInstanceState) {
		// Set before super.initialize, since createOtherItemView reads it.
		this.config = config;
		super.initialize(config, savedInstanceState);
	}

	@Override
	void addItems() {
		// A null id and uri make this first cell the gallery cell.
		addItem(null, null);
		for (Object o : ResourceDatabase.getInstance().getHeads()) {
			Head head = (Head) o;
			HeadPose pose = head.getHeadPose(Pose.FRONT);
			// Heads without a front pose have no image and are left out.
			if (pose != null) {
				addItem(head.getId(), pose.getUri());
			}
		}
	}

	@Override
	View createOtherItemView() {
		TextView view = new TextView(this);
		view.setText(config.galleryTextId);
		view.setCompoundDrawablesWithIntrinsicBounds(0, config.galleryIconId, 0, 0);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	@Override
	void onOtherItemClick() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the gallery or the face framing leaves this screen open.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			// One fixed file, so each pick overwrites the last photo.
			String path = StoragePaths.getTempDir() + "photo";
			try {
				FileUtils.writeStreamToFile(path, getContentResolver().openInputStream(data.getData()));
			} catch (FileNotFoundException e) {
				// The pick is dropped and the user stays on this screen.
				Logger.error("_VC_SelectHead", "Can not read the picked photo " + data.getData(), e);
				return;
			}
			Intent selectFace = new Intent(this, config.selectFaceActivity);
			selectFace.putExtra("path", path);
			selectFace.putExtra("customizationId", customizationId);
			// Request code 2 marks the framing step, whose result is returned as is.
			startActivityForResult(selectFace, 2);
		} else if (requestCode == 2) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}

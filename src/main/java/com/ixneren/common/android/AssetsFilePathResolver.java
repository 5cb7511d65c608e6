/*
 * Copies the asset at assetPath/id into targetDir/id and returns the copied file's path, or null
 * when opening or copying throws an IOException.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.common.FileUtils;

import java.io.File;
import java.io.IOException;

public class AssetsFilePathResolver implements StringResolver{
	Context context;
	String assetPath, targetDir;
	
	public AssetsFilePathResolver(Context context, String assetPath, String targetDir){
		this.context = context;
		this.assetPath = assetPath;
		this.targetDir = targetDir;
	}
	
	public String resolve(String id){
		String filename = FileUtils.joinPath(targetDir, id);
		try{
			FileUtils.copyStreamToFile(context.getResources().getAssets().open(FileUtils.joinPath(assetPath, id)), new File(filename));
		}catch(IOException e){
			e.printStackTrace();
			Logger.error("AssetsFilePathResolver", "Copy IO error:" + e);
			// Null tells callers that no usable file was produced for this id.
			filename = null;
		}
		return filename;
	}
}

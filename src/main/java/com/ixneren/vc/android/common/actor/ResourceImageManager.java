/*
 * Loads bitmaps from the image directory, writes bitmaps there as PNG files, and copies files into
 * the image or sound directory. Errors while writing or copying are logged and swallowed, so
 * callers such as the extension installer carry on after a failed file.
 */
package com.ixneren.vc.android.common.actor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Loads and saves images in the image directory
 */
public abstract class ResourceImageManager {
	public static Bitmap loadBitmap(String fileName) {
		return loadBitmapOrFallback(fileName, null);
	}
	
	/**
	 * decodeFile returns null when the file is missing or cannot be decoded. The fallback is tried
	 * once with a null fallback of its own, so the recursion stops after one step.
	 */
	public static Bitmap loadBitmapOrFallback(String fileName, String fallbackFileName) {
		Bitmap bitmap = BitmapFactory.decodeFile(StoragePaths.getImageDir() + fileName);
		if (bitmap == null && fallbackFileName != null) {
			bitmap = loadBitmapOrFallback(fallbackFileName, null);
		}
		return bitmap;
	}
	
	/**
	 * Picks an unused .png name in the image directory, writes the bitmap under it and returns
	 * that name, which writePng joins to the directory.
	 */
	public static String saveBitmap(Bitmap bitmap) {
		String filename = StoragePaths.findFreeName(StoragePaths.getImageDir(), ".png");
		writePng(bitmap, filename);
		return filename;
	}

	public static void writePng(Bitmap bitmap, String filename) {
		String fileName = FileUtils.joinPath(StoragePaths.getImageDir(), filename);
		
		try	(FileOutputStream out = new FileOutputStream(fileName)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		} catch (Exception ex) {
			Logger.error("_VC_ResourceImageManager", "Image copy failed: " + ex);
		}
	}
	
	public static void copyToImages(String src, String imageUri) {
		String dst = StoragePaths.getImageDir() + imageUri;
		copyFile(src, dst);
	}
	
	public static void copyToSounds(String src, String soundUri) {
		String dst = StoragePaths.getSoundDir() + soundUri;
		copyFile(src, dst);
	}
	
	private static void copyFile(String src, String dst) {
		try {
			FileOutputStream out = new FileOutputStream(dst);
			FileInputStream in = new FileInputStream(src);
			
			byte[] buffer = new byte[4096];
			int read;
			
			// read returns -1 at the end of the stream, which ends the loop; each chunk of up to
			// 4096 bytes is written as soon as it is read.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			
			in.close();
			out.close();
		} catch (Exception e) {
			Logger.error("_VC_ResourceImageManager", "File copy failed: " + e + " " + src + " to " + dst);
		}
	}
}

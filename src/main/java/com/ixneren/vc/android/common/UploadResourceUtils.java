package com.ixneren.vc.android.common;

import com.ixneren.vc.android.common.actor.StoragePaths;

/**
 * Maps the resource uris of a movie spec to their files: images lie in the image directory,
 * sounds in the sound directory, and a recorded clip ("movieId/name.wav") in its movie's
 * directory.
 */
public class UploadResourceUtils {

	public static String getAudioPath(String uri) {
		// Any '/' marks a recorded clip: "m1/a.wav" resolves under the movie directory, "a.wav"
		// under the sound directory.
		return (uri.indexOf('/') >= 0 ? StoragePaths.getMovieDir() : StoragePaths.getSoundDir()) + uri;
	}

	public static String getImagePath(String uri) {
		return StoragePaths.getImageDir() + uri;
	}
}

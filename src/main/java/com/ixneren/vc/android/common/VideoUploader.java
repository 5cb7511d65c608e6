package com.ixneren.vc.android.common;

import android.content.Context;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.AppInfo;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.audio.AudioUtil;
import com.ixneren.vc.android.common.actor.Movie;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.android.common.customization.MovieFiles;
import com.ixneren.vc.android.common.customization.MovieSpecBuilder;
import com.ixneren.vc.common.FileType;
import com.ixneren.vc.common.MovieException;
import com.ixneren.vc.common.MovieSpec;
import com.ixneren.vc.common.UploadRequest;
import com.ixneren.vc.common.UploadService;
import com.ixneren.vc.common.VideoPackage;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Packs a saved movie for the app's server, which renders it and pushes the result back, and posts
 * the package there.
 */
public class VideoUploader {

	private final Context context;

	public VideoUploader(Context context) {
		this.context = context;
	}

	/**
	 * Writes the movie's script (its spec as JSON, named SCRIPT) to a temp folder of the movie and
	 * gathers it with the recorded sounds and images the spec uses.
	 */
	public static VideoPackage preparePackage(Context context, UploadRequest request) throws IOException, MovieException {
		// The movie must be in the resource database; it is only used after the script is written.
		Movie movie = ResourceDatabase.getInstance().getMovie(request.movieId);
		MovieSpecBuilder builder = new MovieSpecBuilder();
		builder.buildMovie(context, request.movieId, MovieFiles.loadMovie(context, request.movieId));
		MovieSpec spec = builder.getMovieSpec();

		// The folder is named after the sanitized movie id, so packing the same movie again
		// overwrites its script.
		String folder = StoragePaths.getTempDir() + FileUtils.sanitizeFileName(request.movieId);
		StoragePaths.ensureDirectory(folder);
		String scriptPath = FileUtils.joinPath(folder, FileType.SCRIPT.name());
		spec.toFile(scriptPath);

		// A set, so a file used by several uris is listed once.
		Set files = new HashSet();
		files.add(scriptPath);
		for (String uri : (Set<String>) spec.getCustomArtifactUris()) {
			// Only uris matching the audio pattern are sounds; every other uri is taken as an
			// image.
			if (uri.matches(FileType.AUDIO.getPattern())) {
				files.add(UploadResourceUtils.getAudioPath(uri));
			} else {
				files.add(UploadResourceUtils.getImagePath(uri));
			}
		}
		// The package records this device's audio sample rate.
		return new VideoPackage(request, movie.getName(), AppInfo.getOwnerEmail(context), movie.getTemplateId(), files,
				AudioUtil.getSampleRate());
	}

	/**
	 * Zips the package and posts the zip to the server's /upload, then tells the listener; the zip
	 * is deleted either way.
	 */
	public void startUpload(VideoPackage pkg, UploadService service, VideoUploadListener listener) {
		try {
			String zipPath = pkg.createZip(StoragePaths.getTempDir());
			try {
				String url = UploadMasterConnectionFactory.create(context).buildUrl("/upload");
				Logger.info(TAG, "Posting " + zipPath + " to " + url);
				HttpPost post = new HttpPost(url);
				post.setEntity(new FileEntity(new File(zipPath), "application/zip"));
				// Runs the request on the calling thread, so this must not be called on the UI
				// thread.
				HttpResponse response = new DefaultHttpClient().execute(post);
				int statusCode = response.getStatusLine().getStatusCode();
				// Only 200 counts as success; any other status becomes an IOException for
				// onUploadError.
				if (statusCode != HttpStatus.SC_OK) {
					throw new IOException("upload to: " + url + " returned: " + statusCode);
				}
			} finally {
				// Runs whether the post succeeded or threw; a failed delete is ignored.
				new File(zipPath).delete();
			}
		} catch (IOException e) {
			listener.onUploadError(pkg, service, e);
			return;
		}
		// Outside the try, so an exception thrown by the listener is not reported as an upload
		// error.
		listener.onUploadComplete(pkg, service);
	}

	private static final String TAG = "_VC_VideoUploader";
}

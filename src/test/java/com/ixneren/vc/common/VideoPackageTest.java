/*
 * Builds a movie from the birthday template, adds a recorded sound to its first scene, saves it
 * and packages it for an SMS upload. It then opens the zip and checks the entries, the JSON script
 * and the manifest properties. The second test checks that VideoPackage refuses to be built
 * without a script.
 */
package com.ixneren.vc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ixneren.common.IntRange;
import com.ixneren.common.FileUtils;
import com.ixneren.vc.android.common.VideoUploader;
import com.ixneren.vc.android.common.actor.AppStart;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.android.common.customization.Movie;
import com.ixneren.vc.android.common.customization.Scene;
import com.ixneren.vc.android.common.customization.MovieFiles;
import com.ixneren.vc.android.common.customization.TemplateInstaller;

import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPackageTest {

	@Test
	public void aMovieIsZippedWithItsScriptRecordingAndManifest() throws Exception {
		Context context = AppStart.start(true);
		String movieId = TemplateInstaller.copyTemplate(context, "template.birthday", "Birthday", true);
		// a greeting recorded into the movie, as RecordAudioActivity names it and EditMovieActivity sets it
		String movieDir = MovieFiles.getMovieDirPath(movieId);
		// findFreeName gives a file name not yet used in the movie directory; it is joined to
		// movieDir, so it holds no directory part.
		String recording = StoragePaths.findFreeName(movieDir, ".wav");
		FileUtils.copyFile(StoragePaths.getSoundDir() + "sound.beep.wav", movieDir + recording);
		Movie movie = MovieFiles.loadMovie(context, movieId);
		Scene scene = movie.findSceneByCustId("birthday.scene1");
		scene.setSource(1500, null, recording, IntRange.parseList("0-299"));
		// The movie is saved before packaging so that the scene's new sound is in the stored movie
		// the package is built from.
		MovieFiles.saveMovie(context, movieId, movie);

		// a card sent by SMS, which has no callback id or tokens
		VideoPackage pkg = VideoUploader.preparePackage(context, new UploadRequest(movieId, "sms-7"));
		ZipFile zip = new ZipFile(pkg.createZip(StoragePaths.getTempDir()));
		Set<String> names = new HashSet<String>();
		for (ZipEntry entry : Collections.list(zip.entries())) {
			names.add(entry.getName());
		}
		// Comparing whole sets means nothing else from the movie directory may be zipped, and the
		// recording sits at the zip root under its bare name.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("SCRIPT", "MANIFEST", recording)), names);
		// Equal sizes show the recording is zipped whole.
		assertEquals(new java.io.File(movieDir + recording).length(), zip.getEntry(recording).getSize());

		// the script is the movie's spec as JSON
		JsonArray scenes = JsonParser.parseString(FileUtils.readToString(zip.getInputStream(zip.getEntry("SCRIPT"))))
				.getAsJsonObject().getAsJsonArray("scenes");
		assertEquals(2, scenes.size());
		// The audio resource is named as movieId/recording rather than by the full file path.
		assertEquals(movieId + "/" + recording,
				scenes.get(0).getAsJsonObject().getAsJsonObject("audioSegment").get("resourceUri").getAsString());

		Properties manifest = new Properties();
		manifest.load(zip.getInputStream(zip.getEntry("MANIFEST")));
		assertEquals(movieId, manifest.getProperty("id"));
		assertEquals("Birthday", manifest.getProperty("name"));
		assertEquals("template.birthday", manifest.getProperty("template_id"));
		assertEquals("SMS", manifest.getProperty("service"));
		assertEquals("sms-7", manifest.getProperty("smsId"));
		assertEquals("", manifest.getProperty("reg_id"));
		assertEquals("", manifest.getProperty("yt_pass"));
		// Only a positive sample_rate is required, not a particular value.
		assertTrue(Integer.parseInt(manifest.getProperty("sample_rate")) > 0);
		zip.close();
	}

	@Test(expected = MovieException.class)
	public void aPackageWithoutAScriptIsRefused() throws Exception {
		// Passes only if the constructor throws MovieException for this argument list, which
		// carries no script.
		new VideoPackage(new UploadRequest("1", "sms-7"), "Birthday", null, null,
				new HashSet<String>(Collections.singleton("/tmp/1.wav")), 22050);
	}
}

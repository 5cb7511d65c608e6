/*
 * Saves, loads, copies and deletes movies stored as def.xml in a per-movie directory. saveMovie
 * builds the whole document in a StringBuilder, with one scene element per Scene and nested actor,
 * head-thing, thing and move elements. It then writes the file and, if the formatted duration
 * changed, updates the ResourceDatabase entry and saves its signature. loadMovie parses def.xml
 * with MovieXmlParser and ensures the movie has at least one scene. Many attributes are written
 * only when they differ from a default, so a reader has to assume the same defaults.
 */
package com.ixneren.vc.android.common.customization;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.common.IntRange;
import com.ixneren.common.FileUtils;
import com.ixneren.common.RangeValue;
import com.ixneren.common.TimeFormat;
import com.ixneren.common.android.Logger;
import com.ixneren.vc.android.common.actor.MouthShape;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.android.common.actor.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MovieFiles {
	public static void saveMovie(Context context, String movieName, Movie movie) {
		// The duration is taken from the same scene list that is written below.
		int duration = movie.getTotalDuration();
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		XmlUtil.openTag("movie", sb);
		XmlUtil.closeOpenTag(sb);
		ArrayList<Scene> scenes = movie.getScenes();
		for (int i=0; i<scenes.size(); i++) {
			appendScene(scenes.get(i), sb); 
		}
		XmlUtil.closeTag("movie", sb);

		boolean success = false;
		// The directory is created before the writer opens, since FileWriter does not create
		// parent directories.
		StoragePaths.ensureDirectory(getMovieDir(movieName));
		try {
			FileWriter fw = new FileWriter(getMovieXmlPath(movieName));
			fw.write(sb.toString());
			fw.close();
			success = true;
		} catch (IOException e) {
			Logger.exception("_VC_MovieFile", "IO Exception when writing movie file: ", e);
		}
		
		// The database entry is updated only after the file was written successfully.
		if (success) {
			ResourceDatabase resourceDatabase = ResourceDatabase.getInstance();
			com.ixneren.vc.android.common.actor.Movie movieDesc = resourceDatabase.getMovie(movieName);
			if (movieDesc != null) {
				String durationStr = TimeFormat.formatMinutesSeconds(duration);
				// The comparison is on the formatted text, so only a change visible in that text
				// updates the entry and saves the signature.
				if (!movieDesc.getDuration().equals(durationStr)) {
					movieDesc.setDuration(durationStr);
					refreshIndex(context);
				}
			}
		}
	}
	
	/**
	 * Overwrites the movie's def.xml with srcFile, creating the directory first; a failure is only
	 * logged.
	 */
	public static void copyFileIntoMovie(Context context, String movieId, String srcFile) {
		try {
			StoragePaths.ensureDirectory(getMovieDir(movieId));
			String destFile = getMovieXmlPath(movieId); 
			FileUtils.copyFile(new File(srcFile), new File(destFile));
		} catch (IOException e) {
			Logger.error("_VC_MovieFile", "Copy file failed:", e);
			return;
		}		
	}

	/**
	 * Writes the bitmap as PNG to thumb.png in the movie directory; PNG is lossless, so the
	 * quality value 90 has no effect.
	 */
	public static void saveThumbnail(Context context, String movieId,
			Bitmap bitmap) {
		try {
			FileOutputStream outputStream = new FileOutputStream(getThumbnailPath(movieId));
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
		} catch (Exception e) {
			Logger.error("_VC_MovieFile", "Image file write error " + getThumbnailPath(movieId));			
		}
	}
	
	public static String getThumbnailPath(String movieId) {
		return getMovieDirPath(movieId) + "thumb.png";
	}

	/**
	 * Writes the scene's attributes on its open tag, then child actor elements, then thing
	 * elements, each in list order.
	 */
	private static void appendScene(Scene scene, StringBuilder sb) {
		XmlUtil.openTag("scene", sb);
		
		XmlUtil.appendIntAttribute("duration", scene.getDurationMs(), sb);
		
		String bgId = scene.getBackgroundId();
		XmlUtil.appendAttribute("bg-id", bgId, sb);
		
		// The zoom is written only above 1.
		String zoomTrack = scene.getZoomActorId();
		// The zoom value sits inside the zoom-actor check, so a zoom without a zoom actor is never
		// written.
		if (zoomTrack != null) {
			XmlUtil.appendAttribute("zoom-actor-id", zoomTrack, sb);

			float zoom = scene.getZoom();
			if (zoom > 1f) {
				XmlUtil.appendFloatAttribute("zoom", zoom, sb);
			}
		}
		
		String uri = scene.getAudioUri();
		if (uri != null) {
			XmlUtil.appendAttribute("aud-uri", uri, sb);
		}

		String audioId = scene.getSoundId();
		if (audioId != null) {
			XmlUtil.appendAttribute("sound-id", audioId, sb);
		}
		
		// Without a sound id or an audio URI, silence ranges are left out of the file even if the
		// scene has them, as is an empty formatted list.
		if (audioId != null || uri != null) {
			ArrayList<IntRange> images = scene.getSilenceRanges();
			if (images != null) {
				StringBuilder imageText = IntRange.formatList(images);
				if (imageText.length() > 0) {
					XmlUtil.appendAttribute("aud-silent", imageText.toString(), sb);
				}
			}
		}
		
		if (scene.hasChoices()) {
			ArrayList<RangeValue> moods = scene.getChoices();
			// Scene choices are written through RangeValue.formatList under the mouth-type
			// attribute.
			XmlUtil.appendAttribute("mouth-type", RangeValue.formatList(moods).toString(), sb);
		}
		
		String custId = scene.getCustId();
		if (custId != null) {
			XmlUtil.appendAttribute("cust-id", custId, sb);
		}
		
		XmlUtil.closeOpenTag(sb);
		
		ArrayList<Track> actors = scene.getTracks();
		for (int i=0; i<actors.size(); i++) {
			appendActor(actors.get(i), sb);
		}

		ArrayList<Overlay> overlays = scene.getOverlays();
		for (int i=0; i<overlays.size(); i++) {
			appendThing(overlays.get(i), sb);
		}
		
		XmlUtil.closeTag("scene", sb);
	}

	/**
	 * scale, cx and by are always written, with by taken from getWidth. The other attributes
	 * appear only when set, and the children are head-things followed by moves.
	 */
	private static void appendActor(Track actor, StringBuilder sb) {
		XmlUtil.openTag("actor", sb);
		
		String id = actor.getName();
		XmlUtil.appendAttribute("id", id, sb);
		
		float scale = actor.getScale();
		XmlUtil.appendFloatAttribute("scale", scale, sb);
		
		float cx = actor.getPosition();
		XmlUtil.appendFloatAttribute("cx", cx, sb);
		
		float by = actor.getWidth();
		XmlUtil.appendFloatAttribute("by", by, sb);
		
		if (actor.isEdited()) {
			XmlUtil.appendBooleanAttribute("pos-exp", true, sb);
		}
		
		if (actor.isTalking()) {
			XmlUtil.appendIntAttribute("talking", 1, sb);
		}
		
		MouthShape mouth = actor.getMouthShape();
		// FLAT is left out like null, so a missing mood attribute stands for FLAT.
		if (mouth != null && mouth != MouthShape.FLAT) {
			XmlUtil.appendIntAttribute("mood", mouth.getValue(), sb);
		}
		
		String custId = actor.getCustId();
		if (custId != null) {
			XmlUtil.appendAttribute("cust-id", custId, sb);
		}
		
		ArrayList<RangeValue> bodies = actor.getBodyPoses();
		// Written whenever the list is non-null, even if it is empty.
		if (bodies != null) {
			XmlUtil.appendAttribute("body-type", RangeValue.formatList(bodies).toString(), sb);
		}
		
		XmlUtil.closeOpenTag(sb);
		
		ArrayList<HeadThing> headThings = actor.getHeadThings();
		if (headThings != null) {
			for (int i=0; i<headThings.size(); i++) {
				HeadThing headThing = headThings.get(i);
				XmlUtil.openTag("head-thing", sb);
				XmlUtil.appendAttribute("id", headThing.getId(), sb);
				XmlUtil.closeEmptyTag(sb);
			}
		}
		
		ArrayList<Move> moves = actor.getEffects();
		if (moves != null) {
			for (int i=0; i<moves.size(); i++) {
				appendMove(moves.get(i), sb);
			}
		}
		
		XmlUtil.closeTag("actor", sb);
	}

	/**
	 * x and y are always written. Width -1, centers of 0.5 and a false front flag are defaults and
	 * are left out.
	 */
	private static void appendThing(Overlay thing, StringBuilder sb) {
		XmlUtil.openTag("thing", sb);

		XmlUtil.appendAttribute("id", thing.getName(), sb);
		XmlUtil.appendFloatAttribute("x", thing.getX(), sb);
		XmlUtil.appendFloatAttribute("y", thing.getY(), sb);
		// Width is written only when it is not the default -1.
		if (thing.getWidth() != -1f) {
			XmlUtil.appendFloatAttribute("width", thing.getWidth(), sb);
		}
		if (thing.isFront()) {
			XmlUtil.appendBooleanAttribute("front", true, sb);
		}

		if (thing.getCenterX() != 0.5f) {
			XmlUtil.appendFloatAttribute("cx", thing.getCenterX(), sb);			
		}
		if (thing.getCenterY() != 0.5f) {
			XmlUtil.appendFloatAttribute("cy", thing.getCenterY(), sb);			
		}
		
		XmlUtil.closeOpenTag(sb);

		ArrayList<Move> moves = thing.getEffects();
		if (moves != null) {
			for (int i=0; i<moves.size(); i++) {
				appendMove(moves.get(i), sb);
			}
		}

		XmlUtil.closeTag("thing", sb);
	}

	/**
	 * Each move always writes time as a long and leaves out the defaults: angle 0, scale 1, x and
	 * y 0, and a null state. For example, a move with time 500 and scale 2 writes only time and
	 * scale.
	 */
	private static void appendMove(Move move, StringBuilder sb) {
		XmlUtil.openTag("move", sb);
		
		XmlUtil.appendLongAttribute("time", move.time, sb);
		if (move.angle != 0) {
			XmlUtil.appendFloatAttribute("angle", move.angle, sb);
		}
		if (move.scale != 1f) {
			XmlUtil.appendFloatAttribute("scale", move.scale, sb);
		}
		if (move.x != 0f) {
			XmlUtil.appendFloatAttribute("x", move.x, sb);
		}
		if (move.y != 0f) {
			XmlUtil.appendFloatAttribute("y", move.y, sb);
		}
		if (move.state != null) {
			XmlUtil.appendAttribute("state", move.state, sb);
		}
		
		XmlUtil.closeEmptyTag(sb);
	}

	/**
	 * Never returns null: parse failures are logged, and any scenes read before the failure are
	 * kept.
	 */
	public static Movie loadMovie(Context context, String movieId) {
		Movie movie = new Movie();
		
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			MovieXmlParser parseHandler = new MovieXmlParser(movie);
			xmlReader.setContentHandler(parseHandler);
			try (FileReader reader = new FileReader(getMovieXmlPath(movieId))) {
				xmlReader.parse(new InputSource(reader));
			}
		} catch (Exception e) {
			Logger.error("_VC_MovieFile", "Error loading movie [" + movieId + "]", e);
		}
		
		// An empty or unreadable movie still gets one scene, seeded from the first database
		// background and with no listener.
		if (movie.getSceneCount() ==0 ) {
			movie.insertScene(null, 0);
		}
		// Runs after the fallback insertion, so every scene, including an inserted one, is
		// normalized.
		movie.finishLoading();
		return movie;
	}

	/**
	 * The directory is deleted first; the database entry and signature are updated only if the
	 * movie is registered there.
	 */
	public static void deleteMovie(Context context, String movieId) {
		StoragePaths.deleteDirectory(getMovieDir(movieId));
		
		ResourceDatabase resourceDatabase = ResourceDatabase.getInstance();
		com.ixneren.vc.android.common.actor.Movie movieDesc = resourceDatabase.getMovie(movieId);
		if (movieDesc != null) {
			resourceDatabase.removeMovie(movieId);
			refreshIndex(context);
		}
		
	}

	private static void refreshIndex(Context context) {
		ResourceDatabase resourceDatabase = ResourceDatabase.getInstance();
		resourceDatabase.saveSignature(context);
	}
	
	/**
	 * Has no trailing separator and is used for creating and deleting the directory;
	 * getMovieDirPath adds "/" for file paths. For example, id "m1" gives the movie dir + "m1",
	 * and the XML path is the movie dir + "m1/def.xml".
	 */
	private static String getMovieDir(String movieId) {
		return StoragePaths.getMovieDir() + movieId;
	}

	public static String getMovieDirPath(String movieId) {
		return StoragePaths.getMovieDir() + movieId + "/";
	}
	
	static String getMovieXmlPath(String movieId) {
		return getMovieDirPath(movieId) + "def.xml";
	}
}

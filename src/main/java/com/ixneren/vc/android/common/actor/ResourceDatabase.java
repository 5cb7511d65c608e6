/*
 * Holds each resource kind in insertion-ordered maps keyed by id. There is one shared instance
 * from getInstance, plus throwaway instances from loadFrom that the extension installer merges
 * into the shared one. The saved XML file is checked against an MD5 hash kept in default shared
 * preferences: saveSignature writes the file and stores the hash of the written text, and
 * loadSaved parses the file only while its hash still matches, otherwise starting empty. After
 * loading, unreferenced base-permission heads and mouths are pruned, and deleteUnusedImages
 * removes image files that collectFileNames does not list.
 */
package com.ixneren.vc.android.common.actor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.StringResolver;
import com.ixneren.vc.common.UriUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * In-memory representation of xml resources
 */
public class ResourceDatabase {
	/**
	 * The same name is used for the saved file under the db root and for the file that loadFrom
	 * asks its resolver to resolve.
	 */
	private static final String FILENAME = "resources.xml";
	/**
	 * Set once loadSaved has run or writeXml has written the file; after that, ensureLoaded does
	 * nothing.
	 */
	private boolean loaded = false;
	/**
	 * Holds the largest numeric id seen so far; nextId increments it before returning it.
	 */
	private int idCounter = 0;
	
	/**
	 * Created on the first getInstance call and kept in this static field for every later call.
	 */
	private static ResourceDatabase instance = null;
	
	/**
	 * Maps each id to its resource; insertion order fixes the order of the collections returned by
	 * the getters, of getFirstBackground and of the written XML.
	 */
	private LinkedHashMap backgrounds = new LinkedHashMap();
	private LinkedHashMap bodies = new LinkedHashMap();
	private LinkedHashMap heads = new LinkedHashMap();
	private LinkedHashMap eyes = new LinkedHashMap();
	private LinkedHashMap mouths = new LinkedHashMap();
	private LinkedHashMap actors = new LinkedHashMap();
	private LinkedHashMap things = new LinkedHashMap();
	private LinkedHashMap headThings = new LinkedHashMap();
	private LinkedHashMap sounds = new LinkedHashMap();
	private LinkedHashMap movies = new LinkedHashMap();
	private LinkedHashMap templates = new LinkedHashMap();
	
	/**
	 * Private, so instances come only from getInstance or loadFrom.
	 */
	private ResourceDatabase() {
		
	}
	
	public static ResourceDatabase getInstance() {
		if (instance == null) {
			
			instance = new ResourceDatabase();			
			Logger.info("_VC_ResourceDB", "Created new db instance");
		}			
		return instance;
	}
	
	/**
	 * Creates a new ResourceDatabase instance and loads content into it.
	 * This instance is not saved as the singleton instance returned by
	 * getInstance().
	 * Returns null if loading failed
	 */
	public static ResourceDatabase loadFrom(StringResolver filenameResolver) {
		
		ResourceDatabase db = new ResourceDatabase();

		String fileName = filenameResolver.resolve(FILENAME);
		
		try	{
			DbXmlLoader.parse(fileName, db);
		} catch (Exception ex) {
			Logger.error("_VC_ResourceDB", "Error loading new database: " + ex + " " + fileName);
			db = null;
		}
		
		return db;
	}
	
	public static boolean savedFileExists() {
		File file = new File(StoragePaths.getDbRoot() + FILENAME);
		return file.exists();
	}
	
	/**
	 * Synchronized, so concurrent callers do not load twice. When no saved file exists,
	 * saveSignature writes the current contents and stores their hash, which also sets loaded, so
	 * the next start finds a matching file.
	 */
	public synchronized void ensureLoaded(Context context) {
		if (!loaded) {
			if (savedFileExists()) {
				loadSaved(context);
			} else {
				saveSignature(context);
			}
		}
	}
	
	private void loadSaved(Context context) {
		if (loaded) {
			throw new IllegalStateException("DB Already loaded");
		}
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored hash is the one written by the last saveSignature; a file changed by anything
		// else since then fails the comparison below.
		String signatureToMatch = preferences.getString("dbsig", "");
				
		String fileName = StoragePaths.getDbRoot() + FILENAME;
		
		boolean dbOk = true;
		
		String sig;
		
		try {
			sig = FileUtils.computeFileMd5(fileName);
		} catch (Exception e) {
			sig = null;
			dbOk = false;
			Logger.error("_VC_ResourceDB", "could not obtain file signature " + e.getLocalizedMessage());
		}
		
		// dbOk is tested first so that a null sig from a failed hash computation never reaches
		// equals.
		if (dbOk && !sig.equals(signatureToMatch)) {
			Logger.error("_VC_ResourceDB", "File signatre error. File was modified externally.");
			dbOk = false;
		}
		
		if (dbOk) {
			try			{
				DbXmlLoader.parse(fileName, this);
			} catch (Exception ex) {
				Logger.error("_VC_ResourceDB", "Error loading database: " + ex);
				dbOk = false;
			}
		}
		
		// Parsing may have filled some maps before it failed, so every map is cleared, leaving an
		// empty database rather than a partial one.
		if (!dbOk) {
			backgrounds.clear();
			bodies.clear();
			heads.clear();
			eyes.clear();
			mouths.clear();
			actors.clear();
			things.clear();
			headThings.clear();
			sounds.clear();
			movies.clear();
			templates.clear();
			Logger.error("_VC_ResourceDB", "Database was corrupted and re-initialized.");
		}
		
		// loaded is set even after a failure, so the empty database stays in use instead of being
		// reloaded; the next saveSignature overwrites the rejected file.
		loaded = true;		
		// Heads are pruned before mouths because a mouth survives only if a remaining head uses
		// it; a mouth whose only head was pruned is therefore removed in the same pass.
		pruneOrphans();
	}
	
	
	/**
	 * Saves the current db signature in an external store
	 */
	public void saveSignature(Context context) {
		String sig;
		
		try {
			// writeXml both writes the database file and returns its text, so the stored hash
			// covers exactly what was saved. On any failure nothing is stored and the previous
			// hash remains.
			sig = FileUtils.computeStringMd5(writeXml());
		} catch (Exception e) {
			Logger.error("_VC_ResourceDB", "Error saving database: ", e);
			return;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("dbsig", sig);
		editor.commit();
	}
	
	/**
	 * Builds a resources root that holds each kind in a fixed order with movies last, overwrites
	 * the saved file with it and marks the database loaded.
	 */
	private String writeXml() throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		XmlUtil.openTag("resources", sb);
		XmlUtil.closeOpenTag(sb);
		
		for (Object o : backgrounds.values()) {
			((Background)o).appendXml(sb);
		}
		
		for (Object o : bodies.values()) {
			((Body)o).appendXml(sb);
		}

		for (Object o : heads.values()) {
			((Head)o).appendXml(sb);
		}

		for (Object o : mouths.values()) {
			((Mouth)o).writeXml(sb);
		}

		for (Object o : eyes.values()) {
			((Eyes)o).appendXml(sb);
		}

		for (Object o : actors.values()) {
			((Actor)o).appendXml(sb);
		}
		
		for (Object o : things.values()) {
			((Thing)o).appendXml(sb);
		}

		for (Object o : headThings.values()) {
			((HeadThing)o).appendXml(sb);
		}

		for (Object o : sounds.values()) {
			((Sound)o).appendXml(sb);
		}

		for (Object o : templates.values()) {
			((Template)o).appendXml(sb);
		}
		
		for (Object o : movies.values()) {
			((Movie)o).writeXml(sb);
		}

		XmlUtil.closeTag("resources", sb);

		// Each write replaces the whole file, and the finally block closes the writer even if
		// write throws.
		FileWriter fileWriter = new FileWriter(StoragePaths.getDbRoot() + FILENAME);
		String xml = sb.toString();
		try {
			fileWriter.write(xml);
		} finally {
			fileWriter.close();
		}
		
		loaded = true;

		return xml;
	}
	
	private void pruneOrphans() {
		pruneHeads();
		pruneMouths();
	}
		
	/**
	 * Pre-increment: with the counter at 7 this returns "8" and leaves the counter at 8.
	 */
	public String nextId() {
		return Integer.toString(++idCounter);
	}
	
	/**
	 * Keeps the counter at the largest numeric id seen: at 5, "12" raises it to 12 while "3"
	 * leaves it unchanged. Integer.parseInt throws NumberFormatException, a subclass of the caught
	 * IllegalArgumentException.
	 */
	public void updateIdCounter(String id) {
		try		{
			int newId = Integer.parseInt(id);
			idCounter = Math.max(idCounter, newId);
		} catch (IllegalArgumentException ex) {
			// non-numeric ids do not affect the counter
		}
	}
	
	
	public Background getBackground(String id) {
		return (Background)backgrounds.get(id);
	}
	
	/**
	 * put replaces an entry with the same id, and the replaced key keeps its place in iteration
	 * order; the other add methods behave the same way.
	 */
	public void addBackground(Background background) {
		backgrounds.put(background.id, background);
	}
	
	/**
	 * Returns the live values view of the map, so later additions and removals show through it;
	 * the other collection getters do the same.
	 */
	public Collection getBackgrounds() {
		return backgrounds.values();
	}
	
	/**
	 * Returns the first background in insertion order, or null when there are none.
	 */
	public Background getFirstBackground() {
		return backgrounds.size() == 0 ? null : (Background) backgrounds.values().iterator().next();
	}
	
	public Body getBody(String id) {
		return (Body)bodies.get(id);
	}
	
	public void addBody(Body body) {
		bodies.put(body.id, body);
	}

	public Collection getBodies() {
		return bodies.values();
	}
	
       
	
	public Head getHead(String id) {
		return (Head)heads.get(id);
	}
	
	public void addHead(Head head) {
		heads.put(head.id, head);
	}

	public Collection getHeads() {
		return heads.values();
	}
	
	/**
	 * Only heads with base permission are candidates, and one is removed when no actor's head id
	 * equals its id. The ids are gathered first and removed after the loop, because removing from
	 * the map while iterating its values view would throw ConcurrentModificationException.
	 */
	public void pruneHeads() {
		
		ArrayList<String> removeList = new ArrayList<String>();
		for (Object o : heads.values()) {
			Head h = (Head) o;
			if (h.getPermission().isBase()) {
				boolean unused = true;
				for (Object a : actors.values()) {
					if (h.getId().equals(((Actor)a).getHeadId())) {
						unused = false;
						break;
					}
				}
				
				if (unused) {
					removeList.add(h.getId());
				}
			}
		}
		
		for (String id : removeList) {
			heads.remove(id);
		}
	}

	/**
	 * Uses the same pattern as pruneHeads one level down: a base-permission mouth survives only if
	 * some head's mouth id matches its id.
	 */
	public void pruneMouths() {
		
		ArrayList<String> removeList = new ArrayList<String>();
		for (Object o : mouths.values()) {
			Mouth m = (Mouth) o;
			if (m.getPermission().isBase()) {
				boolean unused = true;
				for (Object h : heads.values()) {
					if (m.getId().equals(((Head)h).getMouthId())) {
						unused = false;
						break;
					}
				}
				
				if (unused) {
					removeList.add(m.getId());
				}
			}
		}
		
		for (String id : removeList) {
			mouths.remove(id);
		}
	}


	public Mouth getMouth(String id) {
		return (Mouth)mouths.get(id);
	}
	
	public void addMouth(Mouth mouth) {
		mouths.put(mouth.id, mouth);
	}

	public Collection getMouths() {
		return mouths.values();
	}
	
	public Eyes getEye(String id) {
		return (Eyes)eyes.get(id);
	}
	
	public void addEye(Eyes eye) {
		eyes.put(eye.id, eye);
	}

	public Collection getEyes() {
		return eyes.values();
	}



	public Actor getActor(String id) {
		return (Actor)actors.get(id);
	}
	
	public void addActor(Actor actor) {
		actors.put(actor.id, actor);
	}

	public Collection getActors() {
		return actors.values();
	}

	public Thing getThing(String id) {
		return (Thing)things.get(id);
	}
	
	public void addThing(Thing thing) {
		things.put(thing.id, thing);
	}

	public Collection getThings() {
		return things.values();
	}

	public HeadThing getHeadThing(String id) {
		return (HeadThing)headThings.get(id);
	}
	
	public void addHeadThing(HeadThing headThing) {
		headThings.put(headThing.id, headThing);
	}

	public Collection getHeadThings() {
		return headThings.values();
	}

	public Sound getSound(String id) {
		return (Sound)sounds.get(id);
	}
	
	public void addSound(Sound sound) {
		sounds.put(sound.id, sound);
	}

	public Collection getSounds() {
		return sounds.values();
	}

	/**
	 * Unlike the other getters, a missing id is logged as a warning before null is returned.
	 */
	public Movie getMovie(String id) {
		Movie m = (Movie)movies.get(id);
		if (m == null) {
			Logger.warning("_VC_ResourceDB", "getMovie did not find id [" + id + "]");
		}
		return m; 
	}
	
	public void addMovie(Movie movie) {
		movies.put(movie.id, movie);
	}
	
	public void removeMovie(String id) {
		movies.remove(id);
	}

	public Collection getMovies() {
		return movies.values();
	}
	
	public Template getTemplate(String id) {
		return (Template)templates.get(id);
	}
	
	public void addTemplate(Template template) {
		templates.put(template.id, template);
	}

	public Collection getTemplates() {
		return templates.values();
	}

	
	/**
	 * Returns null when the head names no mouth; otherwise returns the named mouth's pose for the
	 * given shape.
	 */
	public MouthPose getMouthState(Head head, MouthShape mouthShape) {
		String mouthId = head.getMouthId();
		
		if (mouthId != null) {
			Mouth mouth = getMouth(mouthId);
			return mouth.getPose(mouthShape);
		} else {
			return null;
		}
	}
		
	public MouthPose getFlatMouth(Head head) {
		return getMouthState(head, MouthShape.FLAT);
	}
	
	public Mouth getMouthOf(Head head) {
		String mouthId = head.getMouthId();
		
		return mouthId == null ? null : getMouth(mouthId);
	}


	/**
	 * Returns null when the head names no eyes; otherwise returns the named eyes' pose for the
	 * given state.
	 */
	public EyesPose getEyeState(Head head, EyesState eyesState) {
		String eyesId = head.getEyesId();
		
		if (eyesId != null) {
			Eyes eye = getEye(eyesId);
			return eye.getEyesPose(eyesState);
		} else {
			return null;
		}
	}
		
	public EyesPose getOpenEyes(Head head) {
		return getEyeState(head, EyesState.OPEN);
	}
	
	public Eyes getEyesOf(Head head) {
		String eyesId = head.getEyesId();
		
		return eyesId == null ? null : getEye(eyesId);
	}
	
	/**
	 * Gathers the non-null image URIs of backgrounds, heads, mouths, eyes, bodies, actors, and
	 * head-thing poses (both front and back). The HashSet keeps one copy of a file name shared by
	 * several entries.
	 */
	private HashSet collectFileNames() {
		HashSet fileNames = new HashSet();
		
		//backgrounds
		for (Object o : backgrounds.values()) {
			Background background = (Background) o;
			String bgImage = background.getUri();
			if (bgImage != null) {
				fileNames.add(bgImage);
			}
		}
		
		//heads
		for (Object o : heads.values()) {
			Head head = (Head) o;
			Collection headPoses = head.getHeadPoses();
			for (Object headPose : headPoses ) {
				String headImage = ((HeadPose)headPose).getUri();
				if (headImage != null) {
					fileNames.add(headImage);
				}
			}
		}
		
		//mouths
		for (Object o : mouths.values()) {
			Mouth mouth = (Mouth) o;
			Collection mouthPoses = mouth.getPoses();
			for (Object mouthPose : mouthPoses ) {
				String mouthImage = ((MouthPose)mouthPose).getUri();
				if (mouthImage != null) {
					fileNames.add(mouthImage);
				}
			}
		}

		//eyes
		for (Object o : eyes.values()) {
			Eyes eye = (Eyes) o;
			Collection eyesPoses = eye.getEyesPoses();
			for (Object eyePose : eyesPoses ) {
				String eyeImage = ((EyesPose)eyePose).getUri();
				if (eyeImage != null) {
					fileNames.add(eyeImage);
				}
			}
		}

		//body
		for (Object o : bodies.values()) {
			Body body = (Body) o;
			Collection posesCollection = body.getPoses();
			for (Object bodyPose : posesCollection ) {
				String bodyImage = ((BodyPose)bodyPose).getUri();
				if (bodyImage != null) {
					fileNames.add(bodyImage);
				}
			}
		}

		//actors
		for (Object o : actors.values()) {
			Actor actor = (Actor) o;
			String actorImage = actor.getUri();
			if (actorImage != null) {
				fileNames.add(actorImage);
			}
		}

		//head things
		for (Object o : headThings.values()) {
			HeadThing headThing = (HeadThing) o;
			Collection headThingPoses = headThing.getPoses();
			for (Object headThingPose : headThingPoses) {
				String headThingImage = ((HeadThingPose)headThingPose).getFrontUri();
				if (headThingImage != null) {
					fileNames.add(headThingImage);
				}
				headThingImage = ((HeadThingPose)headThingPose).getBackUri();
				if (headThingImage != null) {
					fileNames.add(headThingImage);
				}
			}
		}

		return fileNames;
	}
	
	/**
	 * Lists the image directory and deletes each file missing from the collected set. Names
	 * starting with a dot are always kept, as are names for which UriUtils.hasMultipleDots returns
	 * true.
	 */
	public void deleteUnusedImages() {
		HashSet fileNames = collectFileNames();
		
		//delete uknown files		
		
		File dir = new File(StoragePaths.getImageDir());
		String[] files = dir.list();
		
		for (String file : files) {
			if (file.startsWith(".") || fileNames.contains(file)) {
				//all good
			} else {
				if (!UriUtils.hasMultipleDots(file)) {
					File ofile = new File(StoragePaths.getImageDir() + file);
					ofile.delete();
					Logger.info("_VC_ResourceDB", "Deleted unused image " + file);
				}
			}
		}
	}
}

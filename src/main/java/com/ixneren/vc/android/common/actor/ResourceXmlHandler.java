/*
 * Loads the resource XML into a ResourceDatabase as a SAX handler. startElement dispatches each
 * element to a reader method. Top-level resources such as backgrounds, bodies, heads, mouths,
 * eyes, actors, things, sounds, movies and templates are built from their attributes, then added
 * to the database after their id is passed to updateIdCounter. Nested pose, state and upload-state
 * elements attach to the container the handler currently holds open. Each container reference is
 * set when its parent element is read and cleared again in endElement. Elements that fail their
 * required-attribute checks are skipped silently.
 */
package com.ixneren.vc.android.common.actor;

import com.ixneren.common.IntRange;
import com.ixneren.common.android.Logger;
import com.ixneren.vc.common.UploadService;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

class ResourceXmlHandler implements ContentHandler {
	ResourceDatabase resourceDb;
	
	/**
	 * Containers that receive nested elements. Each one is set by its reader method and cleared at
	 * the matching end tag, except currentMovie, which is never cleared.
	 */
	Body currentBody = null;
	Head currentHead = null;
	HeadThing currentHeadThing = null;
	Mouth currentMouth = null;
	Eyes currentEyes = null;
	Movie currentMovie = null;
	Thing currentThing = null;
	
	ResourceXmlHandler(ResourceDatabase resourceDb) {
		this.resourceDb = resourceDb;
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {

	}

	public void endDocument() throws SAXException {
		
	}

	/**
	 * Clearing these means pose elements that appear outside their parent are dropped.
	 * currentMovie is not cleared, so an upload-state after a movie's end tag still attaches to
	 * that movie.
	 */
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (name.equals("body")) {
			this.currentBody = null;
		} else if (name.equals("head")) {
			this.currentHead = null;
		} else if (name.equals("head-thing")) {
			this.currentHeadThing = null;
		} else if (name.equals("mouth")) {
			this.currentMouth = null;
		} else if (name.equals("eyes")) {
			this.currentEyes = null;
		} else if (name.equals("thing")) {
		  this.currentThing = null;
		}
	}

	public void endPrefixMapping(String prefix) throws SAXException {

	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {

	}

	public void processingInstruction(String target, String data)
			throws SAXException {

	}

	public void setDocumentLocator(Locator locator) {
		
	}

	public void skippedEntity(String name) throws SAXException {
		
	}

	public void startDocument() throws SAXException {
		
	}

	/**
	 * Dispatches on the qualified name, so elements are matched without namespace handling. The
	 * root resources element is accepted silently; any other unknown element is logged at debug
	 * level, and the parser still visits its children.
	 */
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (name.equals("background")) {
			readBackground(attributes);
		} else if (name.equals("body")) {
			readBody(attributes);
		} else if (name.equals("body-pose")) {
			readBodyPose(attributes);
		} else if (name.equals("head")) {
			readHead(attributes);
		} else if (name.equals("head-pose")) {
			readHeadPose(attributes);
		} else if (name.equals("actor")) {
			readActor(attributes);
		} else if (name.equals("mouth")) {
			readMouth(attributes);
		} else if (name.equals("mouth-pose")) {
			readMouthPose(attributes);
		} else if (name.equals("eyes")) {
			readEyes(attributes);
		} else if (name.equals("eyes-pose")) {
			readEyesPose(attributes);
		} else if (name.equals("thing")) {
			readThing(attributes);
		} else if (name.equals("head-thing")) {
			readHeadThing(attributes);
		} else if (name.equals("head-thing-pose")) {
			readHeadThingPose(attributes);
		} else if (name.equals("sound")) {
			readSound(attributes);
		} else if (name.equals("movie")) {
			readMovie(attributes);			
		} else if (name.equals("upload-state")) {
			readUploadState(attributes);		
		} else if (name.equals("template")) {
			readTemplate(attributes);		
		} else if (name.equals("state")){
			readState(attributes);
		} else if (!name.equals("resources")) {
			Logger.debug("_VC_ResourceDBLoader", "Ignored unrecognized element " + name);
		}
		
		

	}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
		
	}
	
	/**
	 * A background needs both id and uri; the aspect ratio defaults to 4/3 and base to 0.9. It has
	 * no nested elements, so no current reference is kept.
	 */
	private void readBackground(Attributes attributes) {
		String id = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
		int version = XmlUtil.getIntAttribute(attributes, "version", 0);
		Permission permission = Permission.fromAttributes(attributes);
		String bgUri = XmlUtil.getStringAttributeOrDefault(attributes, "uri", null);
		float bgAspectRatio = XmlUtil.getAspectAttribute(attributes, "aspect-ratio", 1.333333333f);
		float bgBaseFactor = XmlUtil.getFloatAttribute(attributes, "base", 0.9f);
		
		if (id != null && bgUri != null) {
			// Each accepted element passes its id to updateIdCounter before the resource is added.
			resourceDb.updateIdCounter(id);
			
			Background background = new Background(id, version, permission, bgUri, bgAspectRatio, bgBaseFactor);			
			resourceDb.addBackground(background);
	}
	}
	
	private void readBody(Attributes attributes) {
		String bodyId = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
		int version = XmlUtil.getIntAttribute(attributes, "version", 0);
		Permission permission = Permission.fromAttributes(attributes);
		
		float aspectRatio = XmlUtil.getAspectAttribute(attributes, "aspect-ratio", 1.0f);
		float naturalWidth = XmlUtil.getAspectAttribute(attributes, "natural-width", .3f);
		
		float hconX = XmlUtil.getAspectAttribute(attributes, "hcon-x", .5f);
		float hconY = XmlUtil.getAspectAttribute(attributes, "hcon-y", .05f);
				
		// Only the id is required. Without it, currentBody keeps its earlier value, which is
		// normally null after the previous end tag, so the following body-pose elements are
		// dropped.
		if (bodyId != null) {
			resourceDb.updateIdCounter(bodyId);
			currentBody = new Body(bodyId, version, permission, aspectRatio, naturalWidth, hconX, hconY);
			resourceDb.addBody(currentBody);
		}
	}
	
	/**
	 * A missing or unknown pose code becomes FRONT through Pose.fromValue, and the uri may be
	 * null.
	 */
	private void readBodyPose(Attributes attributes) {
		if (currentBody != null) {
			int bodyPoseId = XmlUtil.getIntAttribute(attributes, "pose", Pose.FRONT.value);
			String bodyUri = XmlUtil.getStringAttributeOrDefault(attributes, "uri", null);
			
			BodyPose bodyPose = new BodyPose(Pose.fromValue(bodyPoseId), bodyUri);
			currentBody.addPose(bodyPose);
		}
	}
	
	private void readHead(Attributes attributes) {
		String id = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
		int version = XmlUtil.getIntAttribute(attributes, "version", 0);

		boolean ip = XmlUtil.getBooleanAttribute(attributes, "ip", false);
		String mouthId = XmlUtil.getStringAttributeOrDefault(attributes, "mouth-id", null);
		String eyesId = XmlUtil.getStringAttributeOrDefault(attributes, "eyes-id", null);
		String mmdl = XmlUtil.getStringAttributeOrDefault(attributes, "mmdl", null);		
		Permission permission = Permission.fromAttributes(attributes);

		// -1 marks an absent ttyp and leaves the TalkType null; any non-negative code goes through
		// TalkType.fromValue.
		int ttypInt = XmlUtil.getIntAttribute(attributes, "ttyp", -1);
		TalkType ttyp = null;
		if (ttypInt >= 0) {
			ttyp = TalkType.fromValue(ttypInt);
		}
		
		if (id != null) {
			resourceDb.updateIdCounter(id);
			currentHead = new Head(id, version, permission, ip, mouthId, eyesId, mmdl, ttyp);
			resourceDb.addHead(currentHead);
		}
	}
	
	/**
	 * Attaches a HeadPose to the open head; each attribute has its own default, for example hcon-y
	 * 0.95 and ic-y 0.4, used when the element leaves it out.
	 */
	private void readHeadPose(Attributes attributes) {
		if (currentHead != null) {
			int headPoseIdInt = XmlUtil.getIntAttribute(attributes, "pose", Pose.FRONT.value);
			String headPoseUri = XmlUtil.getStringAttributeOrDefault(attributes, "uri", null);
			
			float aspectRatio = XmlUtil.getAspectAttribute(attributes, "aspect-ratio", 1.0f);
			
			float hconX = XmlUtil.getAspectAttribute(attributes, "hcon-x", 0.5f);
			float hconY = XmlUtil.getAspectAttribute(attributes, "hcon-y", 0.95f);

			float mcX = XmlUtil.getAspectAttribute(attributes, "mc-x", 0.5f);
			float mcY = XmlUtil.getAspectAttribute(attributes, "mc-y", 0.95f);

			float icX = XmlUtil.getAspectAttribute(attributes, "ic-x", 0.5f);
			float icY = XmlUtil.getAspectAttribute(attributes, "ic-y", 0.4f);
			
			float naturalWidth = XmlUtil.getAspectAttribute(attributes, "natural-width", 0.3f);

			HeadPose headPose = new HeadPose(Pose.fromValue(headPoseIdInt), headPoseUri, aspectRatio, hconX, hconY, mcX, mcY, icX, icY, naturalWidth);
			currentHead.addHeadPose(headPose);
		}
	}
	
	/**
	 * Unlike the body and head readers, this one parses the other attributes only once an id is
	 * present.
	 */
	private void readMouth(Attributes attributes) {
		String id = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
		
		if (id != null) {
			resourceDb.updateIdCounter(id);
			
			int version = XmlUtil.getIntAttribute(attributes, "version", 0);
			Permission permission = Permission.fromAttributes(attributes);
				
			float aspectRatio = XmlUtil.getAspectAttribute(attributes, "aspect-ratio", 1.0f);
			float bhf = XmlUtil.getAspectAttribute(attributes, "bhf", 1.0f);
			float cx = XmlUtil.getAspectAttribute(attributes, "cx", 0.5f);
			float cy = XmlUtil.getAspectAttribute(attributes, "cy", 0.5f);
						
			this.currentMouth = new Mouth(id, version, permission, aspectRatio, bhf, cx, cy);
			resourceDb.addMouth(currentMouth);
		}
	}
		
	private void readMouthPose(Attributes attributes) {
		if (currentMouth != null) {
			// A missing pose falls back to FLAT, and an unknown code also becomes FLAT through
			// MouthShape.fromValue.
			int mouthPoseIdInt = XmlUtil.getIntAttribute(attributes, "pose", MouthShape.FLAT.value);
			String mouthPoseUri = XmlUtil.getStringAttributeOrDefault(attributes, "uri", null);

			MouthPose mouthPose = new MouthPose(MouthShape.fromValue(mouthPoseIdInt), mouthPoseUri);
			currentMouth.addPose(mouthPose);
		}
	}
	
	private void readEyes(Attributes attributes) {
		String id = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
	
		if (id != null) {
			resourceDb.updateIdCounter(id);

			int version = XmlUtil.getIntAttribute(attributes, "version", 0);
			Permission permission = Permission.fromAttributes(attributes);
			
			float aspectRatio = XmlUtil.getAspectAttribute(attributes, "aspect-ratio", 1.0f);
			float bhf = XmlUtil.getAspectAttribute(attributes, "bhf", 1.0f);
			
			this.currentEyes = new Eyes(id, version, permission, aspectRatio, bhf);
			resourceDb.addEye(currentEyes);
		}
	}
	
	/**
	 * Attaches to the open eyes element, using the OPEN code when the pose attribute is absent.
	 */
	private void readEyesPose(Attributes attributes) {
		if (currentEyes != null) {
			int eyesPoseInt = XmlUtil.getIntAttribute(attributes, "pose", EyesState.OPEN.value);
			String eyesPoseUri = XmlUtil.getStringAttributeOrDefault(attributes, "uri", null);
			EyesPose eyesPose = new EyesPose(EyesState.fromValue(eyesPoseInt), eyesPoseUri);
			currentEyes.addEyesPose(eyesPose);
		}
	}
	
	/**
	 * An actor needs id, head-id and body-id. The ids are stored as strings and are not checked
	 * here against loaded heads or bodies. Its hcon defaults are 1.0, unlike the body's 0.5 and
	 * 0.05.
	 */
	private void readActor(Attributes attributes) {
		String actorId = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
		int version = XmlUtil.getIntAttribute(attributes, "version", 0);
		Permission permission = Permission.fromAttributes(attributes);
		
		String actorName = XmlUtil.getStringAttributeOrDefault(attributes, "name", null);
		String headId = XmlUtil.getStringAttributeOrDefault(attributes, "head-id", null);
		String bodyId = XmlUtil.getStringAttributeOrDefault(attributes, "body-id", null);
		String uri = XmlUtil.getStringAttributeOrDefault(attributes, "uri", null);
		float bhf = XmlUtil.getAspectAttribute(attributes, "bhf", 1.0f);
		float hconX = XmlUtil.getAspectAttribute(attributes, "hcon-x", 1.0f);
		float hconY = XmlUtil.getAspectAttribute(attributes, "hcon-y", 1.0f);
		
		if (actorId != null && headId != null && bodyId != null) {
			resourceDb.updateIdCounter(actorId);

			Actor actor = new Actor(actorId, version, permission, actorName, bodyId, headId);
			actor.setUri(uri);
			actor.setBodyHeightRatio(bhf);
			actor.setHconX(hconX);
			actor.setHconY(hconY);
			
			resourceDb.addActor(actor);
		}
	}
	
	/**
	 * Needs both id and uri; the natural width defaults to 0.2. The new thing becomes the target
	 * for following state elements.
	 */
	private void readThing(Attributes attributes) {
		String id = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
		int version = XmlUtil.getIntAttribute(attributes, "version", 0);
		Permission permission = Permission.fromAttributes(attributes);
		
		String uri = XmlUtil.getStringAttributeOrDefault(attributes, "uri", null);
		float aspectRatio = XmlUtil.getAspectAttribute(attributes, "aspect-ratio", 1.0f);
		float naturalWidth = XmlUtil.getAspectAttribute(attributes, "natural-width", .2f);
		
		if (id != null && uri != null) {
			resourceDb.updateIdCounter(id);
			
			currentThing = new Thing(id, version, permission, uri, aspectRatio, naturalWidth);
			resourceDb.addThing(currentThing);	 
		}
	}

	/**
	 * State entries go to the most recent open thing and are kept only when both name and uri are
	 * present; putState receives them in document order.
	 */
	private void readState(Attributes attributes) {
		if (currentThing != null) {
			String name = XmlUtil.getStringAttributeOrDefault(attributes, "name", null);
			String uri = XmlUtil.getStringAttributeOrDefault(attributes, "uri", null);
			if (name != null && uri != null) {
				currentThing.putState(name, uri);
			}
		}
	}
	
	/**
	 * A head thing carries only id, version and permission; its images come from head-thing-pose
	 * children.
	 */
	private void readHeadThing(Attributes attributes) {
		String id = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
		int version = XmlUtil.getIntAttribute(attributes, "version", 0);
		Permission permission = Permission.fromAttributes(attributes);
		
		if (id != null) {
			resourceDb.updateIdCounter(id);
			
			currentHeadThing = new HeadThing(id, version, permission);
			resourceDb.addHeadThing(currentHeadThing);
		}
	}
	
	/**
	 * Defaults are x 0.5 and y 0.0 for both con and hcon, with natural width 1.0; the pose falls
	 * back to FRONT.
	 */
	private void readHeadThingPose(Attributes attributes) {
		if (currentHeadThing != null) {
			int headThingPoseIdInt = XmlUtil.getIntAttribute(attributes, "pose", Pose.FRONT.value);
			
			String backUri = XmlUtil.getStringAttributeOrDefault(attributes, "back-uri", null);
			String frontUri = XmlUtil.getStringAttributeOrDefault(attributes, "front-uri", null);
			float aspectRatio = XmlUtil.getAspectAttribute(attributes, "aspect-ratio", 1.0f);
			float conX = XmlUtil.getAspectAttribute(attributes, "con-x", 0.5f);
			float conY = XmlUtil.getAspectAttribute(attributes, "con-y", 0.0f);
			float hconX = XmlUtil.getAspectAttribute(attributes, "hcon-x", 0.5f);
			float hconY = XmlUtil.getAspectAttribute(attributes, "hcon-y", 0.0f);
			float naturalWidth = XmlUtil.getAspectAttribute(attributes, "natural-width", 1.0f);
			
			HeadThingPose headThingPose = new HeadThingPose(Pose.fromValue(headThingPoseIdInt), backUri, frontUri, aspectRatio, conX, conY, hconX, hconY, naturalWidth);
			currentHeadThing.addPose(headThingPose);
		}
	}	
	
	private void readSound(Attributes attributes) {
		String id = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
		int version = XmlUtil.getIntAttribute(attributes, "version", 0);
		Permission permission = Permission.fromAttributes(attributes);
		
		String name = XmlUtil.getStringAttributeOrDefault(attributes, "name", null);
		String uri = XmlUtil.getStringAttributeOrDefault(attributes, "uri", null);
		int durationMs = XmlUtil.getIntAttribute(attributes, "duration", 0);
		
		String silentChannelsStr = XmlUtil.getStringAttributeOrDefault(attributes, "aud-silent", null);
		// Stays null unless aud-silent is present and non-empty, in which case IntRange.parseList
		// parses it.
		ArrayList silentChannels = null;
		if(silentChannelsStr != null && silentChannelsStr.length() > 0)
		{
			silentChannels = IntRange.parseList(silentChannelsStr);
		}
		
		// Requires id, uri, name and a positive duration, so a sound whose duration is missing or
		// 0 is skipped.
		if (id != null && uri != null && name != null && durationMs > 0) {
			resourceDb.updateIdCounter(id);
			
			Sound sound = new Sound(id, version, permission, name, uri, durationMs, silentChannels);
			resourceDb.addSound(sound);	 
		}
	}	
	
	private void readMovie(Attributes attributes) {
		String id = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
		// A missing name or duration becomes an empty string, not Movie's 0:00, because the
		// constructor overwrites that field.
		String name = XmlUtil.getStringAttributeOrDefault(attributes, "name", "");
		String duration = XmlUtil.getStringAttributeOrDefault(attributes, "duration", "");
		boolean temp = XmlUtil.getBooleanAttribute(attributes, "temp", false);
		String templateId = XmlUtil.getStringAttributeOrDefault(attributes, "tmpl-id", null);
		
		long lastModified = XmlUtil.getLongAttribute(attributes, "lm", 0);
		
		if (id != null) {
			resourceDb.updateIdCounter(id);
			
			currentMovie = new Movie(id, name, temp, duration, templateId);
			// Set after construction because the constructor takes no timestamp; this keeps
			// isModifiedSince comparisons valid across reloads.
			currentMovie.lastModified = lastModified;
			resourceDb.addMovie(currentMovie);	 
		}
	}
	
	/**
	 * Reads the upload-state element that Movie.writeXml produces.
	 */
	private void readUploadState(Attributes attributes) {
		String services = XmlUtil.getStringAttributeOrDefault(attributes, "up-service", null);
		String status = XmlUtil.getStringAttributeOrDefault(attributes, "up-satus", null);
		long lastModified = XmlUtil.getLongAttribute(attributes, "lm", 0);
		String eid = XmlUtil.getStringAttributeOrDefault(attributes, "eid", null);
		// A malformed encoding drops only the eid, not the whole record.
		if (eid != null) {
			try {
				eid = URLDecoder.decode(eid, "UTF8");
			} catch (Exception e) {
				eid = null;
			}
		}
		
		// Both values must match enum constant names exactly; otherwise valueOf throws
		// IllegalArgumentException, and the record is logged and skipped. The record goes to
		// currentMovie, which an earlier movie element must have set.
		if (services != null && status != null) {
			try {
				UploadService service = UploadService.valueOf(services);
				UploadState state = UploadState.valueOf(status);
				currentMovie.restoreUploadState(service, state, lastModified, eid);
			} catch (IllegalArgumentException ie) {
				Logger.error("_VC_ResourceDBLoader", "Invalid enum [" + services +  "] [" + status + "]");
			}
		}
	}
	
	private void readTemplate(Attributes attributes) {
		String templateId = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
		String templateName = XmlUtil.getStringAttributeOrDefault(attributes, "name", "");
		// The version defaults to 1 here, while the other resources default to 0.
		int templateVersion = XmlUtil.getIntAttribute(attributes, "version", 1);
		
		if (templateId != null) {
			resourceDb.updateIdCounter(templateId);
			
			Template template = new Template(templateId, templateName, templateVersion);
			resourceDb.addTemplate(template);	 
		}
	}

}

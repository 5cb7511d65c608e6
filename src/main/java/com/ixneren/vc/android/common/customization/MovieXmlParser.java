/*
 * SAX callbacks that turn movie XML into Scene, Track, Overlay, HeadThing and Move objects
 * appended to a Movie. startElement dispatches on the qualified element name. scene, actor and
 * thing open a current object that endElement clears, and move and head-thing attach to whichever
 * one is open. A move goes to the open actor before the open thing and is dropped when neither is
 * open. Unknown elements are ignored, the other callbacks do nothing, and the movie element's
 * attributes are not read.
 */
package com.ixneren.vc.android.common.customization;

import com.ixneren.common.IntRange;
import com.ixneren.common.RangeValue;
import com.ixneren.vc.android.common.actor.MouthShape;
import com.ixneren.vc.android.common.actor.XmlUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * SAX handler that fills a Movie from movie XML. Nesting is tracked with the current scene,
 * actor and thing, so "actor" and "thing" elements must appear inside a "scene" or handleActor and
 * handleThing dereference a null scene.
 */
class MovieXmlParser implements ContentHandler {
	/**
	 * Scenes are appended to it through addScene.
	 */
	Movie movie;
	
	
	MovieXmlParser(Movie movie) {
		this.movie = movie;
	}
	
	/**
	 * Set by handleScene and cleared at the scene's end tag; tracks and overlays are added to it.
	 */
	Scene currentScene = null;
	/**
	 * Remains null for an actor element without an id, so that actor's moves and head things
	 * attach to no actor.
	 */
	Track currentActor = null;
	Overlay currentThing = null;

	public void characters(char[] arg0, int arg1, int arg2) {
	}

	public void endDocument() {
	}

	/**
	 * Matches on the qualified name, the same way startElement does.
	 */
	public void endElement(String arg0, String arg1, String elem) {
		if (elem.equals("scene")) {
			currentScene = null;
		} else if (elem.equals("actor")) {
			currentActor = null;
		} else if (elem.equals("thing")) {
			currentThing = null;
		}
	}

	public void endPrefixMapping(String arg0) {
	}

	public void ignorableWhitespace(char[] arg0, int arg1, int arg2) {
	}

	public void processingInstruction(String arg0, String arg1) {
	}

	public void setDocumentLocator(Locator arg0) {
	}

	public void skippedEntity(String arg0) {
	}

	public void startDocument() {
	}

	/**
	 * Compares the qualified name (the third argument), so elements carrying a namespace prefix do
	 * not match.
	 */
	public void startElement(String uri, String localName, String elem, Attributes attrs) {
		if (elem.equals("movie")) {
			handleMovie(attrs);
		} else if (elem.equals("scene")) {
			handleScene(attrs);
		} else if (elem.equals("actor")) {
			handleActor(attrs);
		} else if (elem.equals("thing")) {
			handleThing(attrs);
		} else if (elem.equals("move")) {
			handleMove(attrs);
		} else if (elem.equals("head-thing")) {
			handleHeadThing(attrs);
		}
	}

	public void startPrefixMapping(String arg0, String arg1) {
	}
	
	private void handleMovie(Attributes attrs) {		
	}
	
	private void handleScene(Attributes attrs) {
		currentScene = movie.addScene();
		
		String bgId = XmlUtil.getStringAttributeOrDefault(attrs, "bg-id", null);
		currentScene.setBackgroundId(bgId);
		// A missing or non-numeric duration keeps the 5000 ms default; the "?" default makes
		// parseInt fail when the attribute is absent.
		String durationText = XmlUtil.getStringAttributeOrDefault(attrs, "duration", "?");
		int duration = 5000;
		try {
			duration = Integer.parseInt(durationText);
		} catch (NumberFormatException e) {			
		}
		
		String soundId = XmlUtil.getStringAttributeOrDefault(attrs, "sound-id", null);
		String audioUri = XmlUtil.getStringAttributeOrDefault(attrs, "aud-uri", null);
		String silenceText = XmlUtil.getStringAttributeOrDefault(attrs, "aud-silent", null);
		String choicesText = XmlUtil.getStringAttributeOrDefault(attrs, "mouth-type", null);
		// The zoom actor id and zoom factor drive the camera in MovieSpecBuilder.
		String zoomActorId = XmlUtil.getStringAttributeOrDefault(attrs, "zoom-actor-id", null);
		float zoom = XmlUtil.getFloatAttribute(attrs, "zoom", 0);
		String custId = XmlUtil.getStringAttributeOrDefault(attrs, "cust-id", null);
	
		// Empty or absent attributes leave the lists null, and a null silence list makes every
		// slot count as talking in the builder.
		ArrayList<IntRange> silenceRanges = null;
		if (silenceText!=null && silenceText.length()>0) {
			silenceRanges = IntRange.parseList(silenceText);
		}
		ArrayList<RangeValue> choices = null;
		if (choicesText!=null && choicesText.length()>0) {
			choices = RangeValue.parseList(choicesText);
		}
		
		currentScene.setSource(duration, soundId, audioUri, silenceRanges);
		currentScene.setZoom(zoomActorId, zoom);
		currentScene.setCustId(custId);
		currentScene.setChoices(choices);
	}

	private void handleActor(Attributes attrs) {
		String name = XmlUtil.getStringAttributeOrDefault(attrs, "id", null);
		// Actor scale sizes the actor in layout and scales walking step
		// length and hop height.
		float scale = XmlUtil.getFloatAttribute(attrs, "scale", 1);
		float x = XmlUtil.getAspectAttribute(attrs, "cx", 0.5f);
		// The default of 0.8 is non-negative, so the builder's fallback to the background base
		// factor applies only when the XML gives a negative value.
		float width = XmlUtil.getAspectAttribute(attrs, "by", 0.8f);
		// "talking" true together with scene audio selects the
		// lip-sync path in the builder.
		boolean talking = XmlUtil.getBooleanAttribute(attrs, "talking", false);
		String custId = XmlUtil.getStringAttributeOrDefault(attrs, "cust-id", null);
		// mood becomes a MouthShape only when it is 0 or more; the -1 default leaves the track's
		// shape unset.
		int mouthType = XmlUtil.getIntAttribute(attrs, "mood", -1);
		// pos-exp is passed to both the position setter and the scale setter.
		boolean animated = XmlUtil.getBooleanAttribute(attrs, "pos-exp", false);
		String bodyPoses = XmlUtil.getStringAttributeOrDefault(attrs, "body-type", null);
		
		// An actor without an id is skipped entirely and does not become the current actor.
		if (name!=null) {
			currentActor = new Track(name);
			currentActor.setPositionAndWidth(x, width, animated);
			currentActor.setScale(scale, animated);
			currentActor.setTalking(talking);
			currentActor.setCustId(custId);
			if (mouthType >= 0) {
				currentActor.setMouthShape(MouthShape.fromValue(mouthType));
			}
			if (bodyPoses != null && bodyPoses.length() > 0) {
				currentActor.setBodyPoses(RangeValue.parseList(bodyPoses));
			}
			currentScene.addTrack(currentActor);
		}
	}
	
	private void handleHeadThing(Attributes attrs) {
		// A head-thing outside an actor is ignored.
		if (currentActor != null) {
			String name = XmlUtil.getStringAttribute(attrs, "id");
			
			if (name != null) {
				HeadThing headThing = new HeadThing(name);
				currentActor.addHeadThing(headThing);
			}
		}
	}
	
	private void handleThing(Attributes attrs) {
		String name = XmlUtil.getStringAttributeOrDefault(attrs, "id", null);
		// Widths of zero or less, including the -1
		// default, mean natural width in the builder.
		float width = XmlUtil.getFloatAttribute(attrs, "width", -1);
		float x = XmlUtil.getAspectAttribute(attrs, "x", 0.5f);
		float y = XmlUtil.getAspectAttribute(attrs, "y", 0.5f);
		float centerX = XmlUtil.getAspectAttribute(attrs, "cx", 0.5f);
		float centerY = XmlUtil.getAspectAttribute(attrs, "cy", 0.5f);
		boolean front = XmlUtil.getBooleanAttribute(attrs, "front", false);

		
		// A thing without an id is skipped, so its moves attach to an open actor or are dropped.
		if (name!=null) {
			currentThing = new Overlay(name);
			currentThing.setWidth(width);
			currentThing.setFront(front);
			currentThing.setPosition(x, y);
			currentThing.setCenter(centerX, centerY);
			currentScene.addOverlay(currentThing);
		}
	}
	
	private void handleMove(Attributes attrs) {
		int time = XmlUtil.getIntAttribute(attrs, "time", 0);
		float x = XmlUtil.getFloatAttribute(attrs, "x", 0);
		float y = XmlUtil.getFloatAttribute(attrs, "y", 0);
		float angle = XmlUtil.getFloatAttribute(attrs, "angle", 0);
		float scale = XmlUtil.getFloatAttribute(attrs, "scale", 1);
		String state = XmlUtil.getStringAttribute(attrs, "state");
		
		// Moves with a negative time are dropped; the time defaults to 0 when absent.
		if (time>=0) {
			Move m = new Move(time, x, y, angle, scale, state);
			if (currentActor != null) {
				currentActor.addEffect(m);
			} else if (currentThing != null) {
				currentThing.addEffect(m);
			}
		}
	}

}

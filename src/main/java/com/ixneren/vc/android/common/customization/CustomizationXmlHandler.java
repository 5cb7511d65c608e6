/*
 * Fills a Customization from SAX events for a customize document. startElement dispatches on the
 * qualified element name: option starts a new current option, alternative adds an id to that
 * option, poster sets the poster URI and title settings, and actor adds an actor slot.
 * currentOption is the state shared between elements. It is cleared at every option start and end,
 * so alternative elements outside an option are ignored. All other ContentHandler callbacks do
 * nothing.
 */
package com.ixneren.vc.android.common.customization;

import com.ixneren.common.android.Logger;
import com.ixneren.vc.android.common.actor.XmlUtil;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class CustomizationXmlHandler implements ContentHandler {
	Customization customization;
	/**
	 * The option that following alternative elements attach to; null outside an option, or when
	 * the option's type was missing or invalid.
	 */
	CustomizationOption currentOption;
	
	CustomizationXmlHandler(Customization customization) {
		super();
		this.customization = customization;
	}

	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String ns, String localName, String qualifiedName)
			throws SAXException {
		// Clearing here stops alternatives that come after a closed option from attaching to it.
		if (qualifiedName.equals("option")) {
			currentOption = null;
		}
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] chars, int start, int length)
			throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String ns, String localName, String qualifiedName,
			Attributes attributes) throws SAXException {
		// Matching uses qualified names, so a prefixed name such as x:option is not recognized.
		if (qualifiedName.equals("customize")) {
			handleCustomize(attributes);
		}
		else if (qualifiedName.equals("option")) {
			handleOption(attributes);
		}
		else if (qualifiedName.equals("alternative")) {
			handleAlternative(attributes);
		}
		else if (qualifiedName.equals("poster")) {
			handlePoster(attributes);
		}
		else if (qualifiedName.equals("actor")) {
			handleActor(attributes);
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}

	private void handleCustomize(Attributes attributes) {
	}
	
	private void handleOption(Attributes attributes) {
		// Reset first, so an option with a bad type leaves no earlier option as the target of its
		// alternatives.
		currentOption = null;
		
		String typeStr = XmlUtil.getStringAttributeOrDefault(attributes, "type", null);
		CustomizationType type = null;
		if (typeStr != null) {
			try {
				// Upper-casing lets "body" or "Body" match BODY; an unknown name is logged, and
				// the option is then dropped below.
				type = CustomizationType.valueOf(typeStr.toUpperCase());
			} catch (IllegalArgumentException e) {
				Logger.error("_VC_CustomizationFileParseHandler", "Invalid customization type " + typeStr);
			}
		}
		String name = XmlUtil.getStringAttributeOrDefault(attributes, "name", null);
		String longName = XmlUtil.getStringAttributeOrDefault(attributes, "long-name", null);
		String custId = XmlUtil.getStringAttributeOrDefault(attributes, "cust-id", null);

		// -1 is the fallback when cx or cy is absent, and it is stored as is for the width or
		// height.
		float w = XmlUtil.getAspectAttribute(attributes, "cx", -1);
		float h = XmlUtil.getAspectAttribute(attributes, "cy", -1);
		
		// Options without a valid type are never added, and their alternatives are ignored.
		if (type != null) {
			currentOption = customization.addOption(type, custId, name, longName, w, h);
		}
	}
	
	private void handleAlternative(Attributes attributes) {
		String id = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
		if (currentOption != null && id !=null) {
			currentOption.addId(id);
		}
	}

	private void handlePoster(Attributes attributes) {
		String uri = XmlUtil.getStringAttributeOrDefault(attributes, "uri", null);
		// Set even when uri is absent, so a later poster element without uri resets the URI to
		// null.
		customization.setPosterUri(uri);
		
		float r = XmlUtil.getAspectAttribute(attributes, "title-left", -1);
		// Only non-negative values replace an edge, so the -1 fallback keeps the default. For
		// example, title-left="0.1" alone gives left 0.1 and leaves the other three edges
		// unchanged.
		if (r >= 0) {
			customization.getTitleRect().left = r;
		}
		
		r = XmlUtil.getAspectAttribute(attributes, "title-right", -1);
		if (r >= 0) {
			customization.getTitleRect().right = r;
		}

		r = XmlUtil.getAspectAttribute(attributes, "title-top", -1);
		if (r >= 0) {
			customization.getTitleRect().top = r;
		}
		
		r = XmlUtil.getAspectAttribute(attributes, "title-bottom", -1);
		if (r >= 0) {
			customization.getTitleRect().bottom = r;
		}

		// -2 marks a missing color attribute
		int c = XmlUtil.getColorAttribute(attributes, "title-color", -2);
		if (c != -2) {
			customization.titleColor = c;
		}

		c = XmlUtil.getColorAttribute(attributes, "title-stroke-color", -2);
		if (c != -2) {
			customization.titleStrokeColor = c;
		}
		
		// An absent title-visible means visible, and each poster element sets this value again.
		customization.titleVisible = XmlUtil.getBooleanAttribute(attributes, "title-visible", true);
	}
	
	private void handleActor(Attributes attributes) {
		String id = XmlUtil.getStringAttributeOrDefault(attributes, "id", null);
		String custId = XmlUtil.getStringAttributeOrDefault(attributes, "cust-id", null);
		
		// A slot needs at least an id or a cust-id; an element with neither adds nothing.
		if (id != null || custId != null) {
			ActorSlot actorSlot = new ActorSlot(id, custId);
			customization.addActor(actorSlot);
			
			float f = XmlUtil.getAspectAttribute(attributes, "left", -1);
			// Unlike the title edges, any value other than exactly -1 replaces the edge here.
			if (f != -1f) {
				actorSlot.bounds.left = f;
			}
			f = XmlUtil.getAspectAttribute(attributes, "top", -1);
			if (f != -1f) {
				actorSlot.bounds.top = f;
			}
			f = XmlUtil.getAspectAttribute(attributes, "right", -1);
			if (f != -1f) {
				actorSlot.bounds.right = f;
			}
			f = XmlUtil.getAspectAttribute(attributes, "bottom", -1);
			if (f != -1f) {
				actorSlot.bounds.bottom = f;
			}
		}
	}
}

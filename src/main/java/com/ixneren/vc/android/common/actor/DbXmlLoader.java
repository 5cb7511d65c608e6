/*
 * Parses a resource XML file with a SAX reader whose ResourceXmlHandler adds the parsed entries to
 * a given ResourceDatabase.
 */
package com.ixneren.vc.android.common.actor;

import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * loads the xml db into an in memory ResourceDatabase object 
 *
 */
class DbXmlLoader {
	/**
	 * Entries go into the database passed in, not a fresh one, so a failure partway through can
	 * leave it partly filled; try-with-resources closes the reader either way.
	 */
	static void parse(String fileName, ResourceDatabase database)
		throws IOException, ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// external entities are never resolved
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        
		ResourceXmlHandler handler = new ResourceXmlHandler(database);
		xr.setContentHandler(handler);
		try (FileReader reader = new FileReader(fileName)) {
			xr.parse(new InputSource(reader));
		}
	}
}

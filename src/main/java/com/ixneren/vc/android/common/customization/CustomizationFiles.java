/*
 * Copies a template's customization data into a destination directory and parses a customize.xml
 * into a Customization. copyCustomizationFiles first copies the resolved ".customize" resource to
 * customize.xml in the destination. It then loads the customization for the template id and, if a
 * poster URI is set, copies the resolved poster next to it. loadCustomization runs a SAX parse
 * with CustomizationXmlHandler over the file named by getCustomizationXmlPath.
 */
package com.ixneren.vc.android.common.customization;

import android.content.Context;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.StringResolver;
import com.ixneren.vc.android.common.actor.StoragePaths;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CustomizationFiles {
	
	public static void copyCustomizationFiles(Context context,
			String customizeTemplateId, StringResolver resolver, String posterDestinationDir) {
		try {
			String customizationCsvPath = resolver.resolve(customizeTemplateId + ".customize");
			// posterDestinationDir must end with a separator, because file names are appended by
			// plain concatenation.
			String customizationXmlPath = posterDestinationDir + "customize.xml";
			
			FileUtils.copyFile(new File(customizationCsvPath), new File(customizationXmlPath));
		} catch (IOException e) {
			Logger.error("_VC_CustomizationFile", "Copy customization file file failed:" + e);
			// If this first copy fails, the poster step is skipped entirely.
			return;
		}

		// The load reads getCustomizationXmlPath(templateId) under the movie directory, not the
		// file just written to posterDestinationDir.
		Customization customization = CustomizationFiles.loadCustomization(
				context, customizeTemplateId);
		if (customization != null) {
			String posterUri = customization.getPosterUri();
			if (posterUri != null) {
				try {
					String posterPath = resolver.resolve(posterUri);
					FileUtils.copyFile(new File(posterPath), new File(posterDestinationDir + posterUri));
				} catch (IOException e) {
					Logger.error("_VC_CustomizationFile", "Copy customization file file failed:" + e);
					return;
				}
			}
		}
	}
	
	public static Customization loadCustomization(Context context, String templateId) {
		// Never returns null: any parser or I/O error is logged, and the Customization filled so
		// far, possibly empty, is returned.
		Customization ret = new Customization();
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			CustomizationXmlHandler parseHandler = new CustomizationXmlHandler(ret);
			xmlReader.setContentHandler(parseHandler);
			try (FileReader reader = new FileReader(getCustomizationXmlPath(templateId))) {
				xmlReader.parse(new InputSource(reader));
			}
		} catch (Exception e) {
			Logger.error("_VC_CustomizationFile", "Error loading customization data: " + e);
		}
		return ret;
	}
	
	static String getCustomizationXmlPath(String templateId) {
		// For example, templateId "abc" gives StoragePaths.getMovieDir() + "abc/customize.xml";
		// the id is appended directly to that directory string.
		return StoragePaths.getMovieDir() + templateId + "/" + "customize.xml";
	}
}

/*
 * Parses the catalog.json bundled in assets with Catalog.fromJson and checks its shape: one
 * top-level category holding a free and a paid template, lookups by id, and that every image it
 * names and the catalog.version file are present.
 */
package com.ixneren.vc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.ixneren.common.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	@Test
	public void theBundledCatalogListsBothTemplatesUnderItsCategory() throws Exception {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		Catalog catalog = Catalog.fromJson(FileUtils.readToString(assets.open("catalog.json")));

		assertEquals(1, catalog.getEntryList().size());
		CatalogEntry category = (CatalogEntry) catalog.getEntryList().get(0);
		assertEquals(2, category.entries.length);
		CatalogEntry free = catalog.getEntryById("template.birthday");
		CatalogEntry paid = catalog.getEntryById("template.thanks");
		// A delta of 0.0 demands exact equality, which holds because the parsed value and the
		// literal are the same decimal.
		assertEquals(0.0, free.price, 0.0);
		assertTrue(free.isPromoted);
		assertEquals(0.99, paid.price, 0.0);
		assertEquals("USD", paid.currencyId);
		assertEquals("category.greetings", paid.parentEntryId);
		assertNull(catalog.getEntryById("template.unknown"));
		for (CatalogEntry entry : new CatalogEntry[] {category, free, paid}) {
			// AssetManager.open throws IOException for a missing asset, so opening and closing
			// each file fails the test on any absent image.
			assets.open("catalog/" + entry.imageUri).close();
		}
		assets.open("catalog/" + paid.additionalImages[0]).close();
		assertEquals("1", FileUtils.readToString(assets.open("catalog.version")).trim());
	}
}

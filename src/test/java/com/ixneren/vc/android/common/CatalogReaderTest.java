/*
 * Checks that CatalogReader copies the bundled catalog into the storage catalog folder on first
 * use, with full progress and its entry images, and that a catalog installed as version 2 replaces
 * it at the next ensureCatalog call.
 */
package com.ixneren.vc.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixneren.common.android.RatioCounter;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.common.Catalog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CatalogReaderTest {
	@Test
	public void copiesTheBundledCatalogOnceAndANewerVersionReplacesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StoragePaths.init(app.getExternalFilesDir(null));
		StoragePaths.resetTempDir();
		// Removing any catalog.json left by an earlier run makes the first ensureCatalog start
		// with no saved catalog, so the version 1 and full-progress checks hold.
		new File(StoragePaths.getCatalogDir(), "catalog.json").delete();
		CatalogReader reader = new CatalogReader(app);

		RatioCounter progress = new RatioCounter();
		reader.ensureCatalog(progress);
		assertEquals(1, reader.getVersion());
		assertEquals(1f, progress.getRatio(), 0f);
		Catalog catalog = reader.loadCatalog();
		assertTrue(new File(reader.getImagePath(catalog.getEntryById("template.birthday"))).isFile());
		assertTrue(new File(StoragePaths.getCatalogDir(), "template.birthday.shot.png").isFile());

		String json = "{\"entries\":[{\"entryId\":\"category.news\",\"imageUri\":\"\"}]}";
		// The version is passed as the string "2" and read back as the int 2; the new catalog
		// holds only category.news, so the bundled birthday entry disappears.
		reader.installCatalog(json, "2", null);
		reader.ensureCatalog(null);
		assertEquals(2, reader.getVersion());
		assertEquals("category.news", reader.loadCatalog().getEntryById("category.news").entryId);
		assertEquals(null, reader.loadCatalog().getEntryById("template.birthday"));
	}
}

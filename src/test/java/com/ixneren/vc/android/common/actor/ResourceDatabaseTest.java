/*
 * Checks the resource library across process starts simulated by AppStart. The first install of
 * the bundled pack fills every kind of item and copies its files into the storage folders. A
 * second start loads the saved library into a new database instance without copying again. A
 * resources.xml edited on disk is dropped at the next start and refilled by the next install. Each
 * start clears the database singleton and storage root, so getInstance afterwards returns that
 * start's library.
 */
package com.ixneren.vc.android.common.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.RatioCounter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceDatabaseTest {

	@Test
	public void firstStartInstallsTheBundledPackIntoTheStorageFolders() {
		RatioCounter progress = new RatioCounter();
		Context context = AppStart.start(false);
		// On an empty store the install must drive progress to exactly 1.
		DbExtensionInstaller.installApkExtension(context, progress);
		assertEquals(1f, progress.getRatio(), 0f);

		ResourceDatabase db = ResourceDatabase.getInstance();
		assertEquals(2, db.getBackgrounds().size());
		assertEquals(2, db.getBodies().size());
		assertEquals(2, db.getHeads().size());
		assertEquals(2, db.getMouths().size());
		assertEquals(2, db.getEyes().size());
		assertEquals(2, db.getActors().size());
		assertEquals(2, db.getThings().size());
		assertEquals(2, db.getHeadThings().size());
		assertEquals(2, db.getSounds().size());
		assertEquals(2, db.getTemplates().size());
		assertEquals("Thank you", db.getTemplate("template.thanks").getName());
		// Mouth images are found through a head: head.oval's O shape resolves to the pink mouth's
		// O image.
		assertEquals("mouth.pink.o.png", db.getMouthState(db.getHead("head.oval"), MouthShape.O).getUri());
		assertEquals("thing.balloon.popped.png", db.getThing("thing.balloon").getStateUri("popped"));
		// a delete-only item may not be changed
		assertTrue(!Permission.MAY_DELETE.isModifiable());

		assertTrue(new File(StoragePaths.getImageDir() + "body.dress.heart.png").isFile());
		assertTrue(new File(StoragePaths.getImageDir() + "headthing.hair.back.png").isFile());
		assertTrue(new File(StoragePaths.getSoundDir() + "sound.hum.wav").isFile());
		String template = StoragePaths.getMovieDir() + "template.birthday/";
		for (String file : new String[] {"def.xml", "customize.xml", "template.birthday.voice.wav", "template.birthday.poster.png"}) {
			assertTrue(file, new File(template + file).isFile());
		}
		// the temp folder the assets passed through is left empty
		assertEquals(1, new File(StoragePaths.getTempDir()).list().length);
	}

	@Test
	public void aSecondStartReusesTheSavedLibrary() {
		AppStart.start(true);
		ResourceDatabase first = ResourceDatabase.getInstance();

		RatioCounter progress = new RatioCounter();
		Context context = AppStart.start(false);
		ResourceDatabase db = ResourceDatabase.getInstance();
		// A different instance shows the second start reloaded the library from storage instead of
		// keeping the first one.
		assertTrue(first != db);
		assertEquals(2, db.getTemplates().size());
		assertEquals("mouth.red", db.getHead("head.round").getMouthId());
		// nothing newer in the pack: nothing is copied again
		DbExtensionInstaller.installApkExtension(context, progress);
		assertEquals(0f, progress.getRatio(), 0f);
	}

	@Test
	public void aLibraryChangedOutsideTheAppIsDroppedAndTheNextInstallRefillsIt() throws Exception {
		AppStart.start(true);
		// The saved resources.xml is changed directly on disk, renaming Tom to Bob, without going
		// through the database.
		String file = StoragePaths.getDbRoot() + "resources.xml";
		String xml = FileUtils.readFileToString(file);
		FileUtils.writeStringToFile(file, xml.replace("name=\"Tom\"", "name=\"Bob\""));

		Context context = AppStart.start(false);
		ResourceDatabase db = ResourceDatabase.getInstance();
		// Nothing from the changed file is kept. This db instance is the one the install below
		// fills, so the same reference is checked after it.
		assertEquals(0, db.getActors().size());
		assertEquals(0, db.getTemplates().size());

		DbExtensionInstaller.installApkExtension(context, null);
		// The refill restores the pack's own name, Tom, not the edited one.
		assertEquals("Tom", db.getActor("actor.tom").getName());
		assertNotNull(db.getTemplate("template.birthday"));
		// the refilled library is signed again, so the start after that keeps it
		AppStart.start(false);
		assertEquals(2, ResourceDatabase.getInstance().getActors().size());
	}
}

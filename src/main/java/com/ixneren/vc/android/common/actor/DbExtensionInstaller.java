/*
 * Merges resources from a second resource database into the shared ResourceDatabase instance and
 * copies their image and sound files into place. The second database is loaded through a
 * StringResolver. installAll first scans each resource kind of the incoming database, picks the
 * entries that are missing locally or carry a higher version, and adds each one's weight to the
 * RatioCounter total. Only after that do the private install methods copy files, register each
 * entry in the shared database and count hits. When anything was installed, the merged database is
 * saved and signed through saveSignature, and installApkExtension runs the whole flow against
 * bundled assets.
 */
package com.ixneren.vc.android.common.actor;

import android.content.Context;

import com.ixneren.common.android.AssetsFilePathResolver;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.RatioCounter;
import com.ixneren.common.android.StringResolver;
import com.ixneren.vc.android.common.customization.TemplateInstaller;

import java.util.ArrayList;

public class DbExtensionInstaller {

	/**
	 * Installs only entries that are new or newer; call installAll with forceAll set to reinstall
	 * everything regardless of version.
	 */
	public static boolean install(Context context, StringResolver resolver, RatioCounter rc) {
		return installAll(context, resolver, rc, false);
	}
	
	/**
	 * Returns false only when the incoming database cannot be loaded, and returns true even when
	 * every entry is already current and nothing is written. The counter's total is raised while
	 * entries are selected and its hits while they are installed, so a complete run ends with hits
	 * equal to the total.
	 */
	public static boolean installAll(Context context, StringResolver resolver, RatioCounter rc, boolean forceAll) {
		ResourceDatabase other = ResourceDatabase.loadFrom(resolver);
		// A null counter is replaced by a local one so later steps need no null checks; progress
		// on that counter is not visible to the caller.
		if (rc == null) {
			rc = new RatioCounter();
		}
		
		if (other != null) {
			ResourceDatabase me = ResourceDatabase.getInstance();
			
			ArrayList backgrounds = new ArrayList();
			for (Object o : other.getBackgrounds()) {
				Background incoming = (Background)o;
				Background installed = me.getBackground(incoming.getId());
				// Every resource kind below uses this rule: with an installed version of 2, an
				// incoming version of 3 selects the entry, an incoming 2 skips it, and an id
				// absent locally always selects it.
				if (forceAll || installed == null || installed.version < incoming.version) {
					backgrounds.add(incoming);
					rc.addToTotal(1);
				}
			}
			
			ArrayList bodies = new ArrayList();
			for (Object o : other.getBodies()) {
				Body incoming = (Body)o;
				Body installed = me.getBody(incoming.getId());
				if (forceAll || installed == null || installed.version < incoming.version) {
					bodies.add(incoming);
					// Bodies weigh one unit per pose because installBodies counts one hit per pose
					// image it copies; a body with 4 poses adds 4 here and 4 hits later.
					rc.addToTotal(incoming.getPoses().size());
				}
			}
			
			ArrayList mouths = new ArrayList();
			for (Object o : other.getMouths()) {
				Mouth incoming = (Mouth)o;
				Mouth installed = me.getMouth(incoming.getId());
				if (forceAll || installed == null || installed.version < incoming.version) {
					mouths.add(incoming);
					rc.addToTotal(incoming.getPoses().size());
				}
			}
			
			ArrayList eyes = new ArrayList();
			for (Object o : other.getEyes()) {
				Eyes incoming = (Eyes)o;
				Eyes installed = me.getEye(incoming.getId());
				if (forceAll || installed == null || installed.version < incoming.version) {
					eyes.add(incoming);
					rc.addToTotal(incoming.getEyesPoses().size());
				}
			}
			
			ArrayList heads = new ArrayList();
			for (Object o : other.getHeads()) {
				Head incoming = (Head)o;
				Head installed = me.getHead(incoming.getId());
				if (forceAll || installed == null || installed.version < incoming.version) {
					heads.add(incoming);
					rc.addToTotal(incoming.getHeadPoses().size());
				}
			}		
			
			ArrayList actors = new ArrayList();
			for (Object o : other.getActors()) {
				Actor incoming = (Actor)o;
				Actor installed = me.getActor(incoming.getId());
				if (forceAll || installed == null || installed.version < incoming.version) {
					actors.add(incoming);
					// Actors have no files to copy, so each weighs one unit, matching the single
					// hit in installActors.
					rc.addToTotal(1);
				}
			}
			
			ArrayList things = new ArrayList();
			for (Object o : other.getThings()) {
				Thing incoming = (Thing)o;
				Thing installed = me.getThing(incoming.getId());
				if (forceAll || installed == null || installed.version < incoming.version) {
					things.add(incoming);
					rc.addToTotal(1);
				}
			}
			
			ArrayList headThings = new ArrayList();
			for (Object o : other.getHeadThings()) {
				HeadThing incoming = (HeadThing)o;
				HeadThing installed = me.getHeadThing(incoming.getId());
				if (forceAll || installed == null || installed.version < incoming.version) {
					headThings.add(incoming);
					rc.addToTotal(1);
				}
			}
			
			ArrayList sounds = new ArrayList();
			for (Object o : other.getSounds()) {
				Sound incoming = (Sound)o;
				Sound installed = me.getSound(incoming.getId());
				if (forceAll || installed == null || installed.version < incoming.version) {
					sounds.add(incoming);
					rc.addToTotal(1);
				}
			}
			
			ArrayList templates = new ArrayList();
			for (Object o : other.getTemplates()) {
				Template incoming = (Template)o;
				Template installed = me.getTemplate(incoming.getId());
				if (forceAll || installed == null || installed.version < incoming.version) {
					templates.add(incoming);
					// Templates weigh 3, matching the addHits(3) in installTemplates.
					rc.addToTotal(3);
				}
			}
			
			// When no entry was selected, nothing is installed, rewritten or signed, so an
			// up-to-date database file is left as it is.
			if (backgrounds.size() + bodies.size() + mouths.size() + eyes.size() + heads.size() + actors.size() + things.size() + headThings.size() + sounds.size() + templates.size() > 0) {
				// This extra unit stands for the final save and is matched by the incrementHits
				// after saveSignature.
				rc.addToTotal(1);
				installBackgrounds(context, resolver, me, backgrounds, rc);
				installBodies(context, resolver, me, bodies, rc);
				installMouths(context, resolver, me, mouths, rc);
				installEyes(context, resolver, me, eyes, rc);
				installHeads(context, resolver, me, heads, rc);
				installActors(context, resolver, me, actors, rc);
				installThings(context, resolver, me, things, rc);
				installHeadThings(context, resolver, me, headThings, rc);
				installSounds(context, resolver, me, sounds, rc);
				installTemplates(context, resolver, me, templates, rc);
				Logger.info("_VC_DBExtensionInstaller", "DB install done");
				// saveSignature serializes the merged database, writes it to the database file and
				// stores the hash of that text. Without this call the additions would exist only
				// in the in-memory maps.
				me.saveSignature(context);
				rc.incrementHits();
			}
			
			
			return true;
		} else {
			Logger.error("_VC_DBExtensionInstaller", "Can not install new resources");
			return false;
		}
	}
	

	public static void installApkExtension(Context context, RatioCounter rc) {
		StoragePaths.resetTempDir();
		// The resolver reads from the assets folder named content and is given the temp directory,
		// which is reset both before and after the install.
		boolean success = install(context, new AssetsFilePathResolver(context, "content", StoragePaths.getTempDir()), rc);
		Logger.info("_VC_DBExtensionInstaller", "Installed apk extension " + (success ? "successful" : "failed"));
		StoragePaths.resetTempDir();
	}

	/**
	 * Each background has one image: its URI is resolved to a source file name and copied under
	 * the same URI into the image directory, then the entry is registered.
	 */
	private static void installBackgrounds(Context context, StringResolver resolver, ResourceDatabase me, ArrayList backgrounds, RatioCounter rc) {
		for (Object o : backgrounds) {
			Background b = (Background)o;
			
			String backgroundImg = b.getUri();
			String srcFileName = resolver.resolve(backgroundImg);
			// copyFile logs copy failures and does not throw them, so the entry is still
			// registered and counted when its file could not be copied.
			ResourceImageManager.copyToImages(srcFileName, backgroundImg);
			
			// addBackground replaces any existing entry with the same id, and in a LinkedHashMap
			// the replaced key keeps its original iteration position.
			me.addBackground(b);
			rc.incrementHits();
			Logger.info("_VC_DBExtensionInstaller", "Installed new background: " + b.getId());
		}
	}

    
	private static void installBodies(Context context, StringResolver resolver, ResourceDatabase me, ArrayList bodies, RatioCounter rc) {
		for (Object o : bodies) {
			Body b = (Body)o;
			
			// One copy and one hit per pose, matching the per-pose total added during selection.
			for (Object bp : b.getPoses()) {
				String bodyImg = ((BodyPose)bp).getUri();
				String srcFileName = resolver.resolve(bodyImg);
				ResourceImageManager.copyToImages(srcFileName, bodyImg);
				rc.incrementHits();
			}
			
			me.addBody(b);
			Logger.info("_VC_DBExtensionInstaller", "Installed new body: " + b.getId());
		}
	}


    
	private static void installMouths(Context context, StringResolver resolver, ResourceDatabase me, ArrayList mouths, RatioCounter rc) {		
		for (Object o : mouths) {
			Mouth m = (Mouth)o;
			
			for (Object p : m.getPoses()) {
				String mouthImg = ((MouthPose)p).getUri();
				String srcFileName = resolver.resolve(mouthImg);
				ResourceImageManager.copyToImages(srcFileName, mouthImg);
				rc.incrementHits();
			}

			me.addMouth(m);
			Logger.info("_VC_DBExtensionInstaller", "Installed new mouth: " + m.getId());
		}
	}

	private static void installEyes(Context context, StringResolver resolver, ResourceDatabase me, ArrayList eyes, RatioCounter rc) {
		for (Object o : eyes) {
			Eyes e = (Eyes)o;
			
			for (Object p : e.getEyesPoses()) {
				String eyesImg = ((EyesPose)p).getUri();
				String srcFileName = resolver.resolve(eyesImg);
				ResourceImageManager.copyToImages(srcFileName, eyesImg);
				rc.incrementHits();
			}

			me.addEye(e);
			Logger.info("_VC_DBExtensionInstaller", "Installed new eyes: " + e.getId());
		}
	}

	private static void installHeads(Context context, StringResolver resolver, ResourceDatabase me, ArrayList heads, RatioCounter rc) {
		for (Object o : heads) {
			Head h = (Head)o;
			
			for (Object p : h.getHeadPoses()) {
				String headImg = ((HeadPose)p).getUri();
				String srcFileName = resolver.resolve(headImg);
				ResourceImageManager.copyToImages(srcFileName, headImg);
				rc.incrementHits();
			}

			me.addHead(h);
			Logger.info("_VC_DBExtensionInstaller", "Installed new head: " + h.getId());
		}
	}

	/**
	 * Actors are registered without copying any file.
	 */
	private static void installActors(Context context, StringResolver resolver, ResourceDatabase me, ArrayList actors, RatioCounter rc) {
		for (Object o : actors) {
			Actor a = (Actor)o;

			me.addActor(a);
			rc.incrementHits();
			Logger.info("_VC_DBExtensionInstaller", "Installed new actor: " + a.getId());
		}
	}

	/**
	 * The thing's main image is always copied, plus one image per state URI when it has states;
	 * the whole thing still counts as a single hit.
	 */
	private static void installThings(Context context, StringResolver resolver, ResourceDatabase me, ArrayList things, RatioCounter rc) {
		for (Object o : things) {
			Thing thing = (Thing)o;

			me.addThing(thing);
			
			String thingImg = thing.getUri();
			
			String srcFileName = resolver.resolve(thingImg);
			ResourceImageManager.copyToImages(srcFileName, thingImg);

			if(thing.hasStates()) {
				for (String stateImg : thing.getStateUris()) {
					srcFileName = resolver.resolve(stateImg);
					ResourceImageManager.copyToImages(srcFileName, stateImg);
				}
			}
			
			rc.incrementHits();
			Logger.info("_VC_DBExtensionInstaller", "Installed new thing: " + thing.getId());
		}
	}
	
	/**
	 * Each pose may have a back image, a front image, both or neither; a null URI is skipped
	 * rather than resolved.
	 */
	private static void installHeadThings(Context context, StringResolver resolver, ResourceDatabase me, ArrayList things, RatioCounter rc) {
		for (Object o : things) {
			HeadThing thing = (HeadThing)o;

			for (Object p : thing.getPoses()) {
				HeadThingPose hp = (HeadThingPose) p;
				String headThingImg = hp.getBackUri();
				String srcFileName = null;
				if (headThingImg != null) {
					srcFileName = resolver.resolve(headThingImg);
					ResourceImageManager.copyToImages(srcFileName, headThingImg);
				}
				
				headThingImg = hp.getFrontUri();
				if (headThingImg != null) {
					srcFileName = resolver.resolve(headThingImg);
					ResourceImageManager.copyToImages(srcFileName, headThingImg);
				}
			}
			
			me.addHeadThing(thing);
			
			rc.incrementHits();
			Logger.info("_VC_DBExtensionInstaller", "Installed new head thing: " + thing.getId());
		}
	}

	/**
	 * Sound files go to the sound directory through copyToSounds, not to the image directory.
	 */
	private static void installSounds(Context context, StringResolver resolver, ResourceDatabase me, ArrayList sounds, RatioCounter rc) {
		for (Object o : sounds) {
			Sound sound = (Sound)o;

			me.addSound(sound);
			
			String soundUri = sound.getUri();
			
			String srcFileName = resolver.resolve(soundUri);
			ResourceImageManager.copyToSounds(srcFileName, soundUri);
			
			rc.incrementHits();
			Logger.info("_VC_DBExtensionInstaller", "Installed new sound: " + sound.getId());
		}
	}

	/**
	 * File handling for templates is delegated to TemplateInstaller, which gets the same resolver;
	 * each template is registered first and then credited three hits, matching its selection
	 * weight.
	 */
	private static void installTemplates(Context context, StringResolver resolver, ResourceDatabase me, ArrayList templates, RatioCounter rc) {
		for (Object o : templates) {
			Template m = (Template)o;

			me.addTemplate(m);
			
			TemplateInstaller.installTemplate(context, m.getId(), resolver);
			
			rc.addHits(3);
			Logger.info("_VC_DBExtensionInstaller", "Installed new template: " + m.getId());
		}
	}

}

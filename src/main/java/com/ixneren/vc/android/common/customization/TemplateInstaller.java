/*
 * Installs a template's files into its movie directory and makes editable copies of installed
 * templates. installTemplate copies the movie file first, because loading the movie afterwards is
 * what supplies the audio URIs; it then copies each audio file and the customization files.
 * copyTemplate registers a new movie id and copies the template's scenes. It then copies each
 * customized actor into the library and points every scene at the copy. Finally it saves the movie
 * and copies the audio over from the template's directory.
 */
package com.ixneren.vc.android.common.customization;

import android.content.Context;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.StringResolver;
import com.ixneren.vc.android.common.actor.ResourceDatabase;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class TemplateInstaller {

	public static void installTemplate(Context context, String templateId,
			StringResolver resolver) {
	       // copy movie file first
        String movieFileUri = templateId + ".movie";
        MovieFiles.copyFileIntoMovie(context, templateId, resolver.resolve(movieFileUri));
        
        // copy audio files
        Movie m = MovieFiles.loadMovie(context, templateId);
        String moviePath = MovieFiles.getMovieDirPath(templateId);
        // A failed audio copy is logged and the loop goes on, so one missing file does not stop
        // the rest of the install.
        for (String uri : m.getAudioUris()) {
            try {
                String toUri = moviePath + uri;
                FileUtils.copyFile(resolver.resolve(uri), toUri);
                Logger.log("_VC_TemplateFile", "Installed audio " + uri);
            } catch (IOException e) {
                Logger.error("_VC_TemplateFile",
                        "Copy of audio file failed:" + e + " " + uri + " to " + moviePath + uri);
            }
        }
        
        // copy customization and custom actors        
        CustomizationFiles.copyCustomizationFiles(context, templateId, resolver, moviePath);
	}

	public static String copyTemplate(Context context, String templateId, String newMovieName, boolean temp) {
		ResourceDatabase db = ResourceDatabase.getInstance();
		String newMovieId = db.nextId();
		
		// add new movie record to database
		db.addMovie(new com.ixneren.vc.android.common.actor.Movie(newMovieId, newMovieName, temp, "", templateId));
		
		Movie template = MovieFiles.loadMovie(context, templateId);
		
		// copy file to new id
		Movie newMovie = new Movie();
		newMovie.copyFrom(template);

		Customization customization = CustomizationFiles.loadCustomization(context, templateId);

		// copy actors
		Set<String> actorsToCopy = new HashSet<String>();
		for (String actorId : customization.getBodyAndHeadNames()) {
			// get the original actor id 
			actorsToCopy.add(newMovie.findActorById(actorId).getName());
		}

		for (String actorId : actorsToCopy) {
			com.ixneren.vc.android.common.actor.Actor origActor = db.getActor(actorId);
			com.ixneren.vc.android.common.actor.Actor copiedActor = CustomizationCopier.copyToLibrary(origActor);

			// Every scene in the new movie is switched from the original actor id to the copy's id
			// before the movie is saved.
			newMovie.replaceInAllScenes(actorId, copiedActor.getId());
		}

		MovieFiles.saveMovie(context, newMovieId, newMovie);
		
		// must save signature only if an customized actor was actually copied
		if (!actorsToCopy.isEmpty()) {
			db.saveSignature(context);
		}
		
        String toMoviePath = MovieFiles.getMovieDirPath(newMovieId);
        String fromMoviePath = MovieFiles.getMovieDirPath(templateId);

        // Audio is copied straight from the template's movie directory rather than resolved again;
        // each failure is logged and skipped.
        for (String uri : newMovie.getAudioUris()) {
            try {
                String toUri = toMoviePath + uri;
                FileUtils.copyFile(fromMoviePath + uri, toUri);
            } catch (IOException e) {
                Logger.error("_VC_TemplateFile",
                        "Copy of movie audio file failed:" + e + " " + FileUtils.joinPath(fromMoviePath, uri) + " to " + toMoviePath + uri);
            }
        }
        
        return newMovieId;
	}
}

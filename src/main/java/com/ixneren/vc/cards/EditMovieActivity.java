/*
 * Lets the user customize a saved movie. It loads the movie's entry from ResourceDatabase, its
 * optional customization template and its Movie data, then hands a MovieSpec built from that data
 * to the player view. Picker activities are started with request codes 100–106, and their results
 * in onActivityResult change either movieData or the shared actor records. After each change the
 * activity sets movieChanged and rebuilds the spec. onPause saves a changed movie, makes a shared
 * or changed temp movie permanent and renders a thumbnail from the first scene. Publishing goes
 * through request 107, and publishPending lets only one publish screen be open at a time.
 */
package com.ixneren.vc.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixneren.common.IntRange;
import com.ixneren.common.StringUtils;
import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.android.common.ClipPreviewRenderer;
import com.ixneren.vc.android.common.actor.Actor;
import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.customization.Customization;
import com.ixneren.vc.android.common.customization.CustomizationFiles;
import com.ixneren.vc.android.common.customization.CustomizationOption;
import com.ixneren.vc.android.common.customization.Movie;
import com.ixneren.vc.android.common.customization.Scene;
import com.ixneren.vc.android.common.customization.MovieFiles;
import com.ixneren.vc.android.common.customization.MovieSpecBuilder;
import com.ixneren.vc.android.common.customization.Track;
import com.ixneren.vc.common.MovieSpec;

import java.io.File;
import java.util.ArrayList;

/**
 * The player view reports item, multi-item and publish actions back through the
 * ItemSelectionCallback methods, because onCreate registers this activity as its listener.
 */
public class EditMovieActivity extends Activity implements ItemSelectionCallback {

	EditMovieView playerView;
	/**
	 * Set only in onCreate, and only when the movie resource has a template id; otherwise it stays
	 * null.
	 */
	private Customization customization = null;
	
	private String movieId;
	
	private Movie movieData;
	/**
	 * Set by markMovieChanged after any edit and cleared in onPause once the movie has been saved,
	 * so a later pause does not save again.
	 */
	private boolean movieChanged = false;
	/**
	 * Set when a publish result reports an upload, attach or SMS action; lets onPause turn a temp
	 * movie into a permanent one even without edits.
	 */
	private boolean movieShared = false;
	/**
	 * Once set by deleteMovie, onPause returns before rendering a thumbnail for the removed movie.
	 */
	private boolean movieDeleted = false;
	/**
	 * True from the moment the publish screen is started until its request 107 result arrives.
	 */
	private boolean publishPending = false;
	
	EditText movieNameEdit;
	
	/**
	 * onKeyDown uses null here to decide between opening the options dialog and dismissing the one
	 * on screen.
	 */
	AlertDialog customizationDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so app-wide setup is in place before the base activity
		// starts.
		AppInitializer.initializeFromActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_movie);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The movie id comes from the "mid" extra, and every later lookup in ResourceDatabase and
		// MovieFiles is keyed by it.
		movieId = extras.getString("mid");
		
		ResourceDatabase resourceDatabase = ResourceDatabase.getInstance();
		com.ixneren.vc.android.common.actor.Movie movieResource = 
			resourceDatabase.getMovie(movieId);
		// An unknown movie id ends the activity at once, before any view or data is set up.
		if (movieResource == null) {
			finish();
			return;
		}
		
		playerView = (EditMovieView) findViewById(R.id.player_view);
		
		// Without a template id the player gets no customization data, and customization stays
		// null.
		String templateId = movieResource.getTemplateId();
		if (templateId != null) {
			customization = CustomizationFiles.loadCustomization(this, templateId);
			playerView.setCustomizationData(movieId, templateId, customization);
		}
		
		playerView.setOnMovieActionListener(this);
		movieData = MovieFiles.loadMovie(this, movieId);
		playerView.setMovieData(movieData);
		
		// Only the presence of the "cust" key matters, because onSaveInstanceState writes it only
		// while editing; its value is never read.
		if (savedInstanceState != null && savedInstanceState.getString("cust") != null) {
			playerView.enterEditMode();
		}
		
		// Must run after movieData is loaded, because the spec is built from it.
		applyMovieSpec();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Playback is paused and the options dialog is dismissed before the movie is stopped and
		// saved.
		playerView.pauseMovie();
		
		if (customizationDialog != null) {
			customizationDialog.dismiss();
		}
		
		playerView.stopMovie();
		ResourceDatabase resourceDatabase = ResourceDatabase.getInstance();
		com.ixneren.vc.android.common.actor.Movie movieResource = 
			resourceDatabase.getMovie(movieId);
		
		// A changed movie is written to disk, marked modified, made non-temp, and the database
		// signature is persisted.
		if (movieChanged) {
			MovieFiles.saveMovie(this, movieId, movieData);
			
			movieResource.markModified();
			movieResource.setTemp(false);
			resourceDatabase.saveSignature(getApplicationContext());
			
			movieChanged = false;
		} else if (movieShared && movieResource.isTemp()) {
			movieResource.setTemp(false);
			resourceDatabase.saveSignature(getApplicationContext());
		}
		
		// movieDeleted is tested first, so a deleted movie's resource is not queried for isTemp;
		// temp movies also get no thumbnail.
		if (movieDeleted || movieResource.isTemp()) {
			return;
		}

		// render the first scene as the movie's thumbnail
		Scene firstScene = movieData.getScene(0);
		
		
		// Fixed 280×210 (4:3) thumbnail; RGB_565 stores no alpha channel.
		int w = 280;
		int h = 210;
		Bitmap thumbnail = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		ClipPreviewRenderer renderer = new ClipPreviewRenderer(this, w, h);
		renderer.draw(firstScene, new Canvas(thumbnail), false);
		
		MovieFiles.saveThumbnail(this, movieId, thumbnail);
	}
	
	/**
	 * Rebuilds the whole spec from movieData for every edit rather than patching the previous one.
	 */
	private void applyMovieSpec() {
		MovieSpecBuilder builder = new MovieSpecBuilder();
		builder.buildMovie(this, movieId, movieData);
		MovieSpec movieSpec = builder.getMovieSpec();
		
		playerView.setMovieSpec(movieSpec);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Records edit mode so onCreate can re-enter it after the activity is recreated.
		if (playerView.isEditing()) {
			outState.putString("cust", "1");
		}
		super.onSaveInstanceState(outState);
	}

	private void showRenameDialog() {
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view becomes the dialog's content.
        final View textEntryView = inflater.inflate(R.layout.movie_name, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
	        .setTitle(R.string.movie_name_dialog_title)
	        .setView(textEntryView)
	        .setPositiveButton(android.R.string.ok, new EditMovieRenameClickListener(this))
	        .setNegativeButton(android.R.string.cancel, null);
	    
        AlertDialog dialog = builder.create();
	    dialog.setOnDismissListener(new EditMovieDismissListener(this));
	    
	    movieNameEdit = (EditText) textEntryView.findViewById(R.id.movie_name_edit);
	    ResourceDatabase resourceDatabase = ResourceDatabase.getInstance();
		com.ixneren.vc.android.common.actor.Movie movieResource = 
			resourceDatabase.getMovie(movieId);
	    // Prefilled with the current name and fully selected, so typing replaces it.
	    movieNameEdit.setText(movieResource.getName());
	    movieNameEdit.selectAll();
	    
	    dialog.show();

	}
	
	void renameMovie(String newName) {
		// An empty name becomes the "untitled" string resource instead of being stored as empty.
		if (newName.length() == 0) {
			newName = getResources().getString(R.string.movie_name_untitled);
		}

		ResourceDatabase resourceDatabase = ResourceDatabase.getInstance();
		com.ixneren.vc.android.common.actor.Movie movieResource = 
			resourceDatabase.getMovie(movieId);
		
		// An unchanged name does nothing. A new one is saved to the database signature right away
		// instead of waiting for onPause, and the view is refreshed.
		if (!newName.equals(movieResource.getName())) {
			movieResource.setName(newName);
			movieResource.markModified();
			resourceDatabase.saveSignature(this);

			playerView.refresh();
		}
	}
	
	private void showDeleteDialog() {
		
		ResourceDatabase resourceDatabase = ResourceDatabase.getInstance();
		com.ixneren.vc.android.common.actor.Movie movieResource = 
			resourceDatabase.getMovie(movieId);
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = getResources().getString(R.string.delete_movie_verify_title);
		// Appends the movie name and a question mark, e.g. name "Party" gives "<title text>
		// Party?".
		title += " " + movieResource.getName() + "?";
		builder.setTitle(title);
		builder.setMessage(R.string.delete_movie_verify);
		builder.setNegativeButton(android.R.string.no, null);
		
		builder.setPositiveButton(R.string.delete, new EditMovieDeleteClickListener(this));
		
		builder.create().show();
		
	}
	
	final void deleteMovie() {
		// Clearing movieChanged and movieShared keeps onPause from saving, or touching the
		// resource of, a movie that no longer exists.
		movieDeleted = true;
		movieChanged = false;
		movieShared = false;
		MovieFiles.deleteMovie(this, movieId);
		Toast.makeText(this, R.string.movie_deleted, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	@Override
	public void onPublishClicked() {
		// Repeated clicks while the publish screen is pending start nothing; the flag is cleared
		// when result 107 arrives.
		if (!publishPending) {
			publishPending = true;
			Intent intent = new Intent(this, PublishMovieActivity.class);
			intent.putExtra("mid", movieId);
			startActivityForResult(intent, 107);
		}
	}

	@Override
	public void onItemSelected(CustomizationOption option) {
		// Playback pauses while a picker or dialog is open; cancelled results call
		// restartIfEditing to resume it.
		playerView.pauseMovie();
		
		String customizationId = option.getCustId();
		String name = option.getName();
		
		switch (option.getType()) {
			case BACKGROUND:
				// Background and audio options are matched to a scene by customization id, while
				// body and head options are matched to an actor track.
				Scene scene = movieData.findSceneByCustId(customizationId);

				Intent selectBackground = new Intent(this, SelectBackgroundActivity.class);
				selectBackground.putExtra("customizationId", customizationId);
				selectBackground.putExtra("backgroundId", scene.getBackgroundId());
				// Each picker receives the current value and the option's allowed ids, and sends
				// back the customization id so the result can be matched to the same scene or
				// actor.
				selectBackground.putExtra("allowedIds", option.getIdsJoined());
				startActivityForResult(selectBackground, 100);
				
				break;

			case AUDIO:
				scene = movieData.findSceneByCustId(customizationId);

				Intent selectAudio = new Intent(this, SelectAudioActivity.class);
				selectAudio.putExtra("customizationId", customizationId);
				selectAudio.putExtra("customizationName", name);
				selectAudio.putExtra("path", MovieFiles.getMovieDirPath(movieId));
				String resourceUrl = scene.getAudioUri();
				// The stored audio URI is relative to the movie directory, so the picker gets the
				// full path, e.g. the directory path followed by the relative name.
				if (resourceUrl != null) {
					// the asset url is relative to the movie directory
					resourceUrl = MovieFiles.getMovieDirPath(movieId) + resourceUrl;
				}
				selectAudio.putExtra("soundId", scene.getSoundId());
				selectAudio.putExtra("uri", resourceUrl);
				selectAudio.putExtra("allowedIds", option.getIdsJoined());
				startActivityForResult(selectAudio, 101);
				
				break;
				
			case BODY:
				Track track = movieData.findActorById(customizationId);
				// The actor record is found by the track's name, which serves as the actor id in
				// ResourceDatabase.
				Actor actor = ResourceDatabase.getInstance().getActor(track.getName());
				
				Intent selectBody = new Intent(this, SelectBodyActivity.class);
				selectBody.putExtra("customizationId", customizationId);
				selectBody.putExtra("bodyId", actor.getBodyId());
				selectBody.putExtra("allowedIds", option.getIdsJoined());
				startActivityForResult(selectBody, 102);
				
				break;
			case HEAD:
				track = movieData.findActorById(customizationId);
				actor = ResourceDatabase.getInstance().getActor(track.getName());
				
				Intent selectHead = new Intent(this, SelectHeadActivity.class);
				selectHead.putExtra("customizationId", customizationId);
				selectHead.putExtra("headId", actor.getHeadId());
				selectHead.putExtra("allowedIds", option.getIdsJoined());
				startActivityForResult(selectHead, 103);
				
				break;
	
			case RENAME:
				showRenameDialog();
	
				break;
	
			case DELETE:
				showDeleteDialog();
	
				break;
			default:
				break;
		}
	}
	
	
	@Override
	public void onItemsSelected(CustomizationOption[] options) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String [] optionNames = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			String name = options[i].getLongName();
			// Label fallback order: long name, then name, then a per-type string resource; a type
			// not listed leaves the label null.
			if (name == null) {
				name = options[i].getName();
			}
			if (name == null) {
				switch (options[i].getType()) {
					case AUDIO:
						name = getResources().getString(R.string.customization_audio);
						break;
					case BACKGROUND:
						name = getResources().getString(R.string.customization_background);
						break;
					case BODY:
						name = getResources().getString(R.string.customization_body);
						break;
					case HEAD:
						name = getResources().getString(R.string.customization_head);
						break;
					case RENAME:
						name = getResources().getString(R.string.customization_rename);
						break;
					case DELETE:
						name = getResources().getString(R.string.customization_delete);
						break;
					default:
						break;
				}
			}
			optionNames[i] = name;
		}
		builder.setItems(optionNames, new EditMovieItemClickListener(this, options));
		builder.setTitle(R.string.customize);
		
		// Kept in a field so the menu key can dismiss the dialog while it is showing.
		customizationDialog = builder.create();
		customizationDialog.setOnDismissListener(new EditMovieDialogDismissListener(this));

		customizationDialog.show();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		// A first (non-repeated) Back press is consumed when exitEditMode succeeds. Otherwise a
		// first Menu press while editing toggles the options dialog, and every other key goes to
		// the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0 || !playerView.exitEditMode()) {
			if (keyCode == KeyEvent.KEYCODE_MENU 
					&& event.getRepeatCount() == 0 
					&& playerView.isEditing()) {
				if (customizationDialog == null) {
					onItemsSelected(customization.getOptions());
				} else {
					customizationDialog.dismiss();
				}
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		}
		
		return handled;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Every cancelled result restarts playback if the player is editing. The handled results
		// rebuild the spec and refresh the view only when something actually changed.
		switch (requestCode) {
			case 100:
				if (resultCode == RESULT_OK) {
					String customizationId = data.getStringExtra("customizationId");
					String selectedBackground = data.getStringExtra("backgroundId");
					
					Scene scene = movieData.findSceneByCustId(customizationId);
					
					// An unchanged background only restarts playback. A new one replaces the old
					// background id throughout the movie.
					if (!scene.getBackgroundId().equals(selectedBackground)) {
						
						movieData.replaceBackground(scene.getBackgroundId(), selectedBackground);
						markMovieChanged();
						applyMovieSpec();
						playerView.refresh();						
					} else {
						playerView.restartIfEditing();
					}
				} else {
					playerView.restartIfEditing();
				}
				break;
			case 101:
				if (resultCode == RESULT_OK) {
					String customizationId = data.getStringExtra("customizationId");
					
					Scene scene = movieData.findSceneByCustId(customizationId);
					
					// A missing duration defaults to 3000.
					int duration = (data.getIntExtra("duration", 3000));
					String uri = (data.getStringExtra("uri"));
					String selectedId = (data.getStringExtra("soundId"));
					String silenceTimes = data.getStringExtra("silenceTimes");
					ArrayList<IntRange> silenceList = null; 
					// Silence times arrive as one string parsed into ranges; a null string leaves
					// the list null.
					if (silenceTimes != null) {
						silenceList=IntRange.parseList(silenceTimes);
					}
					
					String oldUrl = scene.getAudioUri();
					
					// Picking the same sound id changes nothing. Any other pick replaces the
					// scene's source and may remove the old file first.
					if (selectedId != null && selectedId.equals(scene.getSoundId())) {
						playerView.restartIfEditing();
					} else {
						// The old audio file is deleted when its relative URL differs from the new
						// one; an unchanged sound id keeps it.
						if (oldUrl != null && !oldUrl.equals(uri)) {
							// delete the old audio file from the movie directory
							new File(MovieFiles.getMovieDirPath(movieId) + oldUrl).delete();
						}
						scene.setSource(duration, selectedId, uri, silenceList);
						
						markMovieChanged();
						applyMovieSpec();
						playerView.refresh();
					}
					
				} else {
					playerView.restartIfEditing();
				}
				break;
			case 102:
				if (resultCode == RESULT_OK) {
					String customizationId = data.getStringExtra("customizationId");
					String selectedBody = data.getStringExtra("bodyId");
					
					String actorId = movieData.findActorById(customizationId).getName();
					Actor actor = ResourceDatabase.getInstance().getActor(actorId);
					// The new body is set on the shared actor record, and every scene using that
					// actor is refreshed before the spec is rebuilt.
					if (!actor.getBodyId().equals(selectedBody)) {
						actor.setBodyId(selectedBody);
						movieData.refreshScenesUsing(actorId);
						markMovieChanged();
						
						applyMovieSpec();
					}

					// The body/head adjust screen (request 104) opens after every confirmed body
					// pick, changed or not.
					Intent adjustBodyHead = new Intent(this,AdjustBodyHeadActivity.class);
					adjustBodyHead.putExtra("actorId", actorId);
					startActivityForResult(adjustBodyHead, 104);
					playerView.refresh();
				} else {
					playerView.restartIfEditing();
				}
				break;
			case 103:
				if (resultCode == RESULT_OK) {
					String customizationId = data.getStringExtra("customizationId");
					String selectedHead = data.getStringExtra("headId");
					boolean isNew = data.getBooleanExtra("isNew", false);

					String actorId = movieData.findActorById(customizationId).getName();
					Actor actor = ResourceDatabase.getInstance().getActor(actorId);
					// The adjust screen (request 105) opens for a new head or a re-picked current
					// head. Switching to a different existing head only refreshes the view.
					boolean noChange = actor.getHeadId().equals(selectedHead);
					if (!noChange) {
						actor.setHeadId(selectedHead);
						movieData.refreshScenesUsing(actorId);
						markMovieChanged();
						applyMovieSpec();
					}
					
					if (isNew || noChange) {
						Intent adjustBodyHead = new Intent(this,AdjustBodyHeadActivity.class);
						adjustBodyHead.putExtra("actorId", actorId);
						startActivityForResult(adjustBodyHead, 105);
					} else {
						playerView.refresh();
					}
				} else {
					playerView.restartIfEditing();
				}
				break;
			case 104:
				if (resultCode == RESULT_OK) {
					boolean isModified = data.getBooleanExtra("isModified", false);
					// Nothing is rebuilt unless the adjust screen reports a modification.
					if (isModified) {
						markMovieChanged();
						String actorId = data.getStringExtra("actorId");
						movieData.refreshScenesUsing(actorId);
						applyMovieSpec();
						playerView.refresh();
					} else {
						playerView.restartIfEditing();
					}
				} else {
					playerView.restartIfEditing();
				}
				break;
			case 105:
				if (resultCode == RESULT_OK) {
					String actorId = data.getStringExtra("actorId");
					Actor actor = ResourceDatabase.getInstance().getActor(actorId);
					String headId = actor.getHeadId();
					Head head = ResourceDatabase.getInstance().getHead(headId);
					
					// When the head needs a mouth selected, request 106 is started and the actor's
					// scenes are not refreshed here; 106 later refreshes all scenes.
					if (head.needsMouthSelection()) {
						Intent selectMouthInPhoto = new Intent(this, SelectMouthInPhotoActivity.class);
						selectMouthInPhoto.putExtra("headId", headId);
						startActivityForResult(selectMouthInPhoto, 106);
					} else {
						movieData.refreshScenesUsing(actorId);
					}

					// Marked changed and rebuilt in both branches, even when no adjustment flag
					// was returned.
					markMovieChanged();
					applyMovieSpec();
					playerView.refresh();
				} else {
					playerView.restartIfEditing();
				}
				break;
			case 106:
				if (resultCode == RESULT_OK) {
					markMovieChanged();
					movieData.refreshAllScenes();
					applyMovieSpec();
					playerView.refresh();
				} else {
					playerView.restartIfEditing();
				}
				break;
				
			case 107:
				// Back from share!
				publishPending = false;
				if (resultCode == RESULT_OK) {
					// publish started!
					playerView.exitEditMode();
					// Only UPLOAD, ATTACH and SMS mark the movie shared and show a message. For an
					// upload, the service name is capitalized and put into the message.
					if (data.getStringExtra("action").equals("UPLOAD")) {
						movieShared = true;
						String service = data.getStringExtra("service");
						service = StringUtils.capitalizeWords(service);
						String msg = String.format(getString(R.string.movie_being_uploaded),service);
						playerView.showMessage(msg);
					} else if (data.getStringExtra("action").equals("ATTACH")) {
						movieShared = true;
						String msg = getString(R.string.movie_being_sent);
						playerView.showMessage(msg);
					} else if (data.getStringExtra("action").equals("SMS")) {
						movieShared = true;
						String msg = getString(R.string.movie_being_sms_sent);
						playerView.showMessage(msg);
					}
				} else {
					// publish canceled!
					playerView.clearFloatingMessage();
					playerView.restartIfEditing(); 
				}
				break;
		}
	}

	/**
	 * The only place that sets movieChanged; onPause reads and clears it.
	 */
	private void markMovieChanged() {
		movieChanged = true;
	}


	@Override
	public void onStart() {
		super.onStart();
		// The analytics session is opened in onStart and closed in onStop, so it spans the time
		// the activity is visible.
		AnalyticsTracker.getInstance().startSession(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance().endSession(this);
	}

}

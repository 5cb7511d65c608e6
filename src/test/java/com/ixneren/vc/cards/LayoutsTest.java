/*
 * Checks that each layout resource inflates under AppTheme and contains, by id and by type, every
 * view listed for it in LAYOUTS, and that LAYOUTS names exactly the layouts generated in R.layout.
 * Each row is split into a layout name and comma-separated "id Class" pairs. Ids are resolved
 * through R.id or android.R.id by reflection, and class names through classNamed, which tries the
 * PACKAGES prefixes in order. The closing set comparison fails the test when a layout has no row;
 * a row naming a missing layout already fails at the reflective lookup.
 */
package com.ixneren.vc.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;

import java.lang.reflect.Field;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout inflates with the app's theme and holds each view the code looks up in it, by the
 * id it uses and of the class it casts to ("TB" is the title bar's back button and title).
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/**
	 * Row format is "name: id Class, id Class". An empty list after the colon only checks that the
	 * layout inflates. An id written "android:list" is looked up as list in android.R.id. "TB" is
	 * replaced wherever it occurs in a row, so no other id or class name may contain those two
	 * letters.
	 */
	static final String[] LAYOUTS = {
		"adjust_body_head: TB, view_wrapper ViewGroup, icons_strip IconStrip",
		"adslib_full_screen_offer_activity: fsImage ImageView, backButton Button",
		"adslib_offer_dialog_activity: show Button, notNow Button",
		"adslib_offer_wall_activity: android:list ListView",
		"adslib_offer_wall_list_item: appTitle TextView, appDesc TextView, free TextView, appImage ImageView",
		"adslib_progress_dialog:",
		"adslib_test_activity: showOfferWallBtn View, maybeShowOfferWallBtn View, maybeShowFSBtn View, showFullScreen View, banner AppBrainBanner",
		"clean_face: TB, face_image_container FrameLayout, icons_strip IconStrip, titlebar_progress ProgressBar",
		"clean_face_popup: do_not_show_again CheckBox",
		"controls_example: example_gallery GalleryView, example_wheel WheelView, example_filter_bar FilterBar, example_tab_bar TabBar,"
				+ " example_toggle ToggleSwitchView, example_color_picker ColorPickerView, example_seek_bar LongSeekBar, example_panel View,"
				+ " example_phone PhoneNumberTextView, example_gallery_label TextView, example_wheel_label TextView, example_filter_bar_label TextView,"
				+ " example_tab_bar_label TextView, example_toggle_label TextView, example_color_picker_label TextView, example_seek_bar_label TextView,"
				+ " example_panel_label TextView, example_phone_label TextView",
		"edit_movie: player_view EditMovieView",
		"feedback: TB, feedback_love Button, feedback_bug Button, feedback_idea Button, feedback_section_love ViewGroup,"
				+ " feedback_later Button, feedback_rate Button, feedback_message_title TextView, feedback_section_msg ViewGroup,"
				+ " feedback_message EditText, feedback_include_email CheckBox, feedback_send Button",
		"filtered_action_chooser: TB, android:list ListView, thumbnail ImageView, movie_name TextView, uploaded_to_service TextView, watch_on_service Button",
		"filtered_action_chooser_item: app_icon ImageView, app_title TextView",
		"gallery: gallery_view CoverFlowView",
		"message_compose: video_thumbnail ImageView, video_name TextView, subject EditText, message_content EditText, send View, discard View, to MultiAutoCompleteTextView",
		"movie_name: movie_name_edit EditText",
		"publish_movie: TB, android:list ListView, cancel View",
		"publish_movie_item: service_icon ImageView, status_icon ImageView, status_text TextView, status_progress ProgressBar",
		"publish_movie_watch: watch_links TextView",
		"recipient_dropdown_item: text1 TextView, text2 TextView",
		"record_audio: TB, make_it_sound_like TextView, pitch_bar ImageBarView, icons_strip IconStrip",
		"record_time_counter: time_counter RecordTimeCounter",
		"register_birthday_reminders: yes Button, no Button, later Button",
		"select_audio: TB, user_sound_record Button, user_sound_checkbox RadioButton, user_sound_group View, user_sound_record_wrapper View, system_sound_group ViewGroup",
		"select_audio_item: system_sound_radio RadioButton",
		"select_background_image: TB, images_grid GridView",
		"select_body_image: TB, images_grid GridView",
		"select_face_in_image: TB, face_image_container FrameLayout, icons_strip IconStrip",
		"select_head_image: TB, images_grid GridView",
		"select_mouth_in_photo: TB, face_image_container FrameLayout, icons_strip IconStrip",
		"select_photo_teeth: android:list ListView",
		"select_photo_teeth_item: thumbnail ImageView, name TextView",
		"sms_compose: sms_to MultiAutoCompleteTextView, embedded_text_editor EditText, send_button View",
		"template_details: template_thumbnail ImageView, template_title TextView, template_category TextView, template_description TextView,"
				+ " template_credits TextView, credits_label View, template_watch_demo View, video_thumbnails WebView, progress ProgressBar,"
				+ " template_action_text TextView, template_action Button, template_create_movie Button, template_my_movies ViewGroup",
		"template_details_movie: movie_thumbnail ImageView",
		"titlebar: TB, titlebar_progress ProgressBar",
	};

	/**
	 * Order matters, because classNamed returns the first prefix under which the class exists. For
	 * example, "Button" fails under android.view. and resolves to android.widget.Button.
	 */
	static final String[] PACKAGES = { "android.view.", "android.widget.", "android.webkit.", "com.ixneren.common.android.",
			"com.ixneren.vc.cards.", "com.appbrain." };

	@Test
	public void everyLayoutHoldsTheViewsTheCodeLooksUp() throws Exception {
		// Wrapping the application in AppTheme makes each layout inflate with the app's theme
		// rather than the application's default.
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		TreeSet<String> all = new TreeSet<String>();
		// Every public field of R.layout is one generated layout, so this set is the full list the
		// table must match.
		for (Field layout : R.layout.class.getFields()) {
			all.add(layout.getName());
		}
		TreeSet<String> tested = new TreeSet<String>();
		for (String row : LAYOUTS) {
			// The name runs up to the first colon; a row without a colon makes substring throw and
			// fails the test.
			String name = row.substring(0, row.indexOf(':'));
			tested.add(name);
			// An unknown name throws NoSuchFieldException here. Inflating with a null parent makes
			// root the layout's own top view.
			View root = LayoutInflater.from(context).inflate(R.layout.class.getField(name).getInt(null), null);
			// For example, "titlebar: TB, titlebar_progress ProgressBar" yields " titlebar_back
			// Button", " titlebar_title TextView" and " titlebar_progress ProgressBar".
			for (String view : row.substring(name.length() + 1).replace("TB", "titlebar_back Button, titlebar_title TextView").split(",")) {
				// A row with nothing after the colon, such as adslib_progress_dialog, splits into
				// one empty piece, which is skipped.
				if (view.isBlank()) {
					continue;
				}
				// Pieces are split on single spaces, so two spaces between id and class would
				// leave an empty class name in idAndClass[1].
				String[] idAndClass = view.trim().split(" ");
				String[] id = idAndClass[0].split(":");
				// "android:list" splits into two parts and is read from android.R.id; a plain id
				// is read from the app's R.id.
				int viewId = id.length == 2 ? android.R.id.class.getField(id[1]).getInt(null) : R.id.class.getField(id[0]).getInt(null);
				View found = root.findViewById(viewId);
				assertNotNull(name + " has no " + idAndClass[0], found);
				// isInstance accepts subclasses of the listed class, and the message reports the
				// class actually inflated.
				assertTrue(name + ": " + idAndClass[0] + " is a " + found.getClass().getName(), classNamed(idAndClass[1]).isInstance(found));
			}
		}
		assertEquals(all, tested);
	}

	/**
	 * A ClassNotFoundException for one prefix is swallowed so that the next prefix is tried. Only
	 * when every prefix fails is one thrown, naming the simple name.
	 */
	static Class<?> classNamed(String simpleName) throws ClassNotFoundException {
		for (String prefix : PACKAGES) {
			try {
				return Class.forName(prefix + simpleName);
			} catch (ClassNotFoundException e) {
			}
		}
		throw new ClassNotFoundException(simpleName);
	}
}

/*
 * Maps layout names to integer resource ids for code that inflates views, such as
 * OfferWallAdapter, which passes adslib_offer_wall_list_item to LayoutInflater.inflate. The class
 * holds only public static final int constants and no behaviour, so callers read the values
 * directly without an instance.
 */
package com.ixneren.ads.lib;

/**
 * Every field is a compile-time constant, so javac copies its value into each class that reads it;
 * after changing a value, recompile those callers or they keep the old id.
 */
public final class LayoutIds {
  /**
   * Each value must be the id of the layout its name refers to; a wrong id inflates a different
   * layout or throws Resources.NotFoundException.
   */
  public static final int adslib_offer_wall_activity = 2130903043;
  public static final int adslib_progress_dialog = 2130903045;
  public static final int adslib_full_screen_offer_activity = 2130903041;
  public static final int adslib_offer_wall_list_item = 2130903044;
  public static final int adslib_offer_dialog_activity = 2130903042;
  public static final int adslib_test_activity = 2130903046;
  public static final int clean_face = 2130903047;
  public static final int clean_face_popup = 2130903048;
  public static final int edit_movie = 2130903049;
  public static final int feedback = 2130903050;
  public static final int filtered_action_chooser = 2130903051;
  public static final int filtered_action_chooser_item = 2130903052;
  public static final int gallery = 2130903053;
  public static final int iconstrip_horizontal = 2130903054;
  public static final int iconstrip_vertical = 2130903055;
  public static final int message_compose = 2130903056;
  public static final int movie_name = 2130903057;
  public static final int notification_upload_progress = 2130903058;
  public static final int publish_movie = 2130903059;
  public static final int publish_movie_item = 2130903060;
  public static final int publish_movie_watch = 2130903061;
  public static final int recipient_dropdown_item = 2130903062;
  public static final int recipient_dropdown_separator = 2130903063;
  public static final int record_audio = 2130903064;
  public static final int record_time_counter = 2130903065;
  public static final int register_birthday_reminders = 2130903066;
  public static final int select_audio = 2130903067;
  public static final int select_audio_item = 2130903068;
  public static final int select_background_image = 2130903069;
  public static final int select_body_image = 2130903070;
  public static final int select_face_in_image = 2130903071;
  public static final int select_head_image = 2130903072;
  public static final int select_mouth_in_photo = 2130903073;
  public static final int select_photo_teeth = 2130903074;
  public static final int select_photo_teeth_item = 2130903075;
  public static final int sms_compose = 2130903076;
  public static final int template_details = 2130903077;
  public static final int template_details_movie = 2130903078;
  public static final int titlebar = 2130903079;
  /**
   * Declared last although its value is the lowest; field order has no effect, only the values
   * matter, and no two names may share one value.
   */
  public static final int adjust_body_head = 2130903040;
}

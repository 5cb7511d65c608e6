package com.ixneren.vc.android.common.sharing;

/**
 * Resource ids and activity of the upload error messages, set by the application before use.
 */
public class UploadStrings {
  public static Class activityClass;

  /**
   * Messages for an account problem and for a registration problem.
   */
  public static int accountMsgRes;
  public static int registrationMsgRes;
  /**
   * The message of an upload that could not be prepared.
   */
  public static int generalMsgRes;
  /**
   * Title and icon shared by the error messages; registration problems have their own title.
   */
  public static int titleRes;
  public static int iconRes;
  public static int registrationTitleRes;
}

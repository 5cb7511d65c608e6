package com.ixneren.vc.android.common.sharing;

/**
 * Resource ids and settings of the YouTube sign-in, to be set by the application before use.
 */
public class Config {
  /**
   * The prompt that asks for a Google account; also the account list's title.
   */
  public static int authPromptResId;
  /**
   * Static and shared by every screen; an id left unset stays 0, which is no valid resource.
   */
  public static int retryResId;
  public static int cancelResId;
  /**
   * The last item of the account list, which adds an account.
   */
  public static int addAccountResId;
  /**
   * Whether videos are uploaded to YouTube as private.
   */
  public static boolean privateUploads;
}

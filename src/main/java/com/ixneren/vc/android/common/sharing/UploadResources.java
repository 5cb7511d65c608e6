package com.ixneren.vc.android.common.sharing;

/**
 * Resource ids and the upload service class, to be set by the application
 * before use.
 */
public class UploadResources {
  /**
   * The R.string resource id of the message shown while uploading.
   */
  public static int uploadingMessageResId;
  
  /**
   * The R.string resource id of the message for an upload service that is not ready.
   */
  public static int serviceNotReadyMessageResId;
  
  /**
   * Like the other fields, 0 until the application assigns it.
   */
  public static int iconResId;
  
  /**
   * The service class that is started and bound to perform uploads.
   */
  public static Class serviceClass;
}

package com.ixneren.vc.android.common.sharing;

/**
 * Resource ids and target activity of the upload notifications, set by the application and read
 * by C2dmStatus.
 */
public class NotificationConfig {
  /**
   * Icons of the failed and the finished upload notifications.
   */
  public int errorIcon;
  public int successIcon;

  /**
   * Format with one %s, the service name.
   */
  public int readyTicker;
  public int readyTitle;
  /**
   * Shown after the video name.
   */
  public int readyText;

  /**
   * Ticker, title and text of the notification shown while an upload runs.
   */
  public int uploadingTicker;
  public int uploadingTitle;
  public int uploadingText;

  public int errorUploadingTicker;
  public int errorUploadingText;
  /**
   * Shown before the video name.
   */
  public int errorUploadingTitle;

  /**
   * Texts shown when the link could not be sent by mail or SMS.
   */
  public int errorSendingTitle;
  public int errorSendingTicker;
  public int errorSendingMail;
  public int errorSendingSms;

  /**
   * The activity a notification opens.
   */
  public Class targetActivity;
}

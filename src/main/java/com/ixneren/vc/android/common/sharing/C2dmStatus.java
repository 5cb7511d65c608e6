/*
 * Tracks each video's per-service upload state and posts status-bar notifications for it through
 * one shared instance. markUploading clears the video's notification and records UPLOADING.
 * onUploadSucceeded posts a success notification (not for attachments or SMS), records UPLOAD_OK
 * and, for SMS, starts a thread that sends the stored message. onUploadFailed optionally notifies
 * and records UPLOAD_FAILED. Every state change is followed by saveSignature on the resource
 * database. Notification ids are derived from the video id, so a later notification for a video
 * replaces an earlier one.
 */
package com.ixneren.vc.android.common.sharing;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixneren.common.StringUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.NotificationBuilder;
import com.ixneren.common.android.RemoteLogger;
import com.ixneren.vc.android.common.actor.Movie;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.UploadState;
import com.ixneren.vc.common.UploadService;

/**
 * Keeper of the upload states and their notifications.
 */

public class C2dmStatus {

  /**
   * Resource ids and target activity for the notifications.
   */
  static NotificationConfig notificationConfig;

  /**
   * Created when the class loads, so getInstance never returns null.
   */
  private static C2dmStatus instance = new C2dmStatus();

  /**
   * Filled lazily by getNotificationManager and reused afterwards; each method calls that before
   * touching this field.
   */
  NotificationManager notificationManager;

  private boolean registered;

  private C2dmStatus() {
    registered = false;
  }

  /**
   * Returns the instance of this class.
   */
  public static C2dmStatus getInstance() {
    return instance;
  }

  public static void setNotificationConfig(NotificationConfig config) {
    notificationConfig = config;
  }

  public void markUploading(final Context ctx, final String videoId,
      final UploadService service) {
    // Called only for its side effect of filling notificationManager before cancel uses it.
    getNotificationManager(ctx);

    final int notificationId = notificationIdFor(videoId);

    // Remove posted notifications if any.
    notificationManager.cancel(notificationId);

    ResourceDatabase.getInstance().getMovie(videoId)
        .setUploadState(service, UploadState.UPLOADING, null);
    ResourceDatabase.getInstance().saveSignature(ctx);
  }

  public void onUploadSucceeded(final Context ctx, final String videoId,
      final UploadService service, final String serviceVideoId, final String payloadId) {

    Movie movie = ResourceDatabase.getInstance().getMovie(videoId);
    if (movie == null) {
      return;
    }

    // Attachments and SMS get no success notification, but their state is still recorded below.
    if (service == UploadService.ATTACHMENT || service == UploadService.SMS) {
      // No notification for attachments and SMS.
    } else {
      getNotificationManager(ctx);

      // Replaces a failure notification if visible.
      final int notificationId = notificationIdFor(videoId);

      // notificationConfig is static and starts as null, so setNotificationConfig must have been
      // called before any notification is built.
      final Intent notificationIntent = new Intent(ctx, notificationConfig.targetActivity);
      notificationIntent.putExtra("mid", videoId);
      notificationIntent.putExtra("sid", service.name());
      notificationIntent.putExtra("svid", serviceVideoId);

      final String videoName = movie.getName();

      final NotificationBuilder builder = new NotificationBuilder(ctx);
      final Notification notification = builder
          .setTicker(
                  String.format(
                      ctx.getString(notificationConfig.readyTicker),
                      StringUtils.capitalizeWords(service.name())))
          .setText(
              videoName + " " + ctx.getString(notificationConfig.readyText))
          .setTitle(ctx.getString(notificationConfig.readyTitle))
          .setIcon(notificationConfig.successIcon)
          .setAutoCancel(true)
          .setIntent(notificationIntent).build();

      // Uses the same id as any failure notification for this video, so it replaces that one.
      notificationManager.notify(notificationId, notification);

    }

    // For SMS this UPLOAD_OK may later be overwritten with UPLOAD_FAILED, because SmsRetryThread
    // calls onUploadFailed when the stored message cannot be sent.
    movie.setUploadState(service, UploadState.UPLOAD_OK, serviceVideoId);
    ResourceDatabase.getInstance().saveSignature(ctx);

    // payloadId is the id returned by SmsSender.saveMessage. The send runs on its own thread, so
    // this method returns before the SMS goes out.
    if (service == UploadService.SMS) {
      if (payloadId == null) {
        Logger.log("Null payload for SMS sending");
        RemoteLogger.logMessage("Null payload for SMS sending");
      } else {
        new SmsRetryThread(this, payloadId, videoId, service, ctx, serviceVideoId).start();
      }
    }
  }

  /**
   * Posts a failure notification only when notify is true; UPLOAD_FAILED is recorded either way.
   * An unknown video is ignored.
   */
  public void onUploadFailed(final Context ctx, final String videoId, final String errorStr,
      final UploadService service, boolean notify) {

    if (videoId == null) {
      Logger.log("Got null video id. error:" + errorStr + " service: " + service + " showNotification: " + notify);
    }

    // As on success, an unknown (or missing) video is ignored: no notification, no state change.
    Movie movie = ResourceDatabase.getInstance().getMovie(videoId);
    if (movie == null) {
      return;
    }

    if (notify) {
      getNotificationManager(ctx);

      final int notificationId = notificationIdFor(videoId);

      final Intent notificationIntent = new Intent(ctx, notificationConfig.targetActivity);
      notificationIntent.putExtra("mid", videoId);
      notificationIntent.putExtra("eid", errorStr);
      notificationIntent.putExtra("sid", service.name());

      final String videoName = movie.getName();

      // SMS swaps both ticker and title to errorSendingSms; every other service keeps the
      // uploading strings.
      int ticker = notificationConfig.errorUploadingTicker;
      int title = notificationConfig.errorUploadingTitle;
      if (service == UploadService.SMS) {
        ticker = notificationConfig.errorSendingSms;
        title = notificationConfig.errorSendingSms;
      }
      int text = title;
      // ERR_MAIL selects the mail text for any service. Otherwise SMS uses errorUploadingTitle as
      // its text and other services use errorUploadingText. Example: YOUTUBE with ERR_MAIL gives
      // ticker errorUploadingTicker, title errorUploadingTitle and text errorSendingMail.
      if (errorStr != null && errorStr.equals("ERR_MAIL")) {
        text = notificationConfig.errorSendingMail;
      } else if (service == UploadService.SMS) {
        text = notificationConfig.errorUploadingTitle;
      } else {
        text = notificationConfig.errorUploadingText;
      }

      final NotificationBuilder builder = new NotificationBuilder(ctx);
      final Notification notification = builder
          .setTicker(ctx.getString(ticker))
          .setText(ctx.getString(text))
          .setTitle(ctx.getString(title) + " " + videoName)
          .setIcon(notificationConfig.errorIcon)
          .setAutoCancel(true)
          .setIntent(notificationIntent).build();

      notificationManager.notify(notificationId, notification);
    }
    movie.setUploadState(service, UploadState.UPLOAD_FAILED, null);
    ResourceDatabase.getInstance().saveSignature(ctx);
  }

  private NotificationManager getNotificationManager(Context ctx) {
    if (notificationManager == null) {
      notificationManager = (NotificationManager) ctx
          .getSystemService(Context.NOTIFICATION_SERVICE);
    }
    return notificationManager;
  }

  private int notificationIdFor(String videoId) {
    // String.hashCode gives equal ids equal notification ids. Two different videos can share a
    // hash and then replace each other's notification.
    return videoId.hashCode();
  }

  /**
   * Whether the device holds a C2DM registration; only stored and returned here.
   */
  public void setRegistered(boolean registered) {
    this.registered = registered;
  }

  public boolean isRegistered() {
    return registered;
  }

}

/*
 * Sets up process-wide services at startup: analytics, the CardsConfig registry, storage paths
 * under the app's external files directory, notification resources, catalog filtering, remote
 * logging, the resource database and crash reporting. The registry is set before anything reads
 * CardsConfig.getInstance(), because that call casts the value back out of RegistryHolder, so the
 * crash-reporting check must stay after setRegistry. The two static fields last for the whole
 * process, so a later initialize call reuses the same notification config and adds no second crash
 * handler. initializeFromActivity only passes along the application context.
 */
package com.ixneren.vc.cards;

import android.app.Activity;
import android.content.Context;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.CrashReporter;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.RegistryHolder;
import com.ixneren.common.android.RemoteLogger;
import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.android.common.CatalogReader;
import com.ixneren.vc.android.common.UploadMasterConnectionFactory;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.android.common.sharing.C2dmStatus;
import com.ixneren.vc.android.common.sharing.NotificationConfig;

import java.io.IOException;

public class AppInitializer {

  /**
   * Held statically so that repeated initialize calls neither create a second reporter nor replace
   * the default uncaught-exception handler again.
   */
  private static CrashReporter crashReporter;
  /**
   * Built on the first call and handed to C2dmStatus again on every later call.
   */
  private static NotificationConfig notificationConfig;

  public static void initialize(final Context context) {
    AnalyticsFactory.setAnalytics(new AnalyticsTracker());
    RegistryHolder.setRegistry(new CardsConfig());
    // Passing null to getExternalFilesDir asks for the app's root external files directory, which
    // can be null when shared storage is unavailable.
    StoragePaths.init(context.getExternalFilesDir(null));
    initNotifications();
    CatalogReader.setIncludeHidden(false);

    // One factory supplies both the remote-log and crash endpoints, built from the paths /rlog and
    // /crash.
    UploadMasterConnectionFactory connectionFactory = UploadMasterConnectionFactory.create(context);
    RemoteLogger.initialize(context, connectionFactory.buildUrl("/rlog"));
    // A failure to load the resource database is only logged, so startup goes on and the crash
    // reporter is still installed.
    try {
      ResourceDatabase.getInstance().ensureLoaded(context);
    } catch (Exception e) {
      Logger.error("_VC_StaticsLoader", "Error initializing resources database ", e);
    }
    
    // Once installed, the reporter becomes the default handler for every thread that has no
    // handler of its own.
    if (CardsConfig.getInstance().isCrashReportingEnabled() && crashReporter == null) {
        String url = connectionFactory.buildUrl("/crash");
        crashReporter = new CrashReporter(context, false, url);
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);
    }
  }
  
  /**
   * Both branches end by registering the config with C2dmStatus. Only the first call fills in the
   * drawable and string ids and the activity class that notifications open.
   */
  private static void initNotifications() {
    if(notificationConfig != null){
      C2dmStatus.setNotificationConfig(notificationConfig);
    } else {
      notificationConfig = new NotificationConfig();
      notificationConfig.errorIcon = R.drawable.notification_error_icon;
      notificationConfig.successIcon = R.drawable.notification_success_icon;
      notificationConfig.readyTicker = R.string.video_is_ready_ticker;
      notificationConfig.readyTitle = R.string.video_is_ready_title;
      notificationConfig.readyText = R.string.video_is_ready_text;
      notificationConfig.uploadingTicker = R.string.video_is_uploading_ticker;
      notificationConfig.uploadingTitle = R.string.video_is_uploading_title;
      notificationConfig.uploadingText = R.string.video_is_uploading_text;
      notificationConfig.errorUploadingTicker = R.string.video_error_uploading_ticker;
      notificationConfig.errorUploadingText = R.string.video_error_uploading_text;
      notificationConfig.errorUploadingTitle = R.string.video_error_uploading_title;
      notificationConfig.errorSendingTitle = R.string.video_error_sending_title;
      notificationConfig.errorSendingTicker = R.string.video_error_sending_ticker;
      notificationConfig.errorSendingMail = R.string.video_error_sending_mail;
      notificationConfig.errorSendingSms = R.string.video_error_sending_sms;
      notificationConfig.targetActivity = OnServerVideoReadyActivity.class;
      C2dmStatus.setNotificationConfig(notificationConfig);
    }
  }

  public static void initializeFromActivity(final Activity activity) {
    initialize(activity.getApplicationContext());
  }
}

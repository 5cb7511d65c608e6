package com.ixneren.common.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Patterns;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static facts about this app, its device and its owner.
 */
public class AppInfo {
  static final String STORED_VERSION = "stored_version_code";
  /**
   * market: URIs need a store app. Without one, startActivity throws ActivityNotFoundException.
   */
  static final String STORE_URL = "market://details?id=";

  public static String getPackageName(Context context) {
    return context.getPackageName();
  }

  /** The app's id on the store, its package name. */
  public static String getAppId(Context context) {
    return context.getPackageName();
  }

  public static String getAppName(Context context) {
    return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
  }

  static PackageInfo getPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      // Callers turn null into 0 or "".
      return null;
    }
  }

  public static int getVersionCode(Context context) {
    PackageInfo info = getPackageInfo(context);
    return info == null ? 0 : info.versionCode;
  }

  public static String getAppVersion(Context context) {
    PackageInfo info = getPackageInfo(context);
    return info == null ? "" : info.versionName;
  }

  /** package:versionCode, as crash reports name the app. */
  public static String getAppIdentifier(Context context) {
    return getPackageName(context) + ":" + getVersionCode(context);
  }

  public static String getDeviceInfo(Context context) {
    return "Device:" + Build.MANUFACTURER + " " + Build.MODEL + ",SDK:" + Build.VERSION.SDK_INT + "\n";
  }

  public static String getBuildInfo(Context context) {
    return "Build:" + Build.FINGERPRINT + ",Version:" + getAppVersion(context);
  }

  /** The app and device, in a line that feedback carries. */
  public static String describe(Activity activity) {
    // For example "p:12 1.2 Device:M X,SDK:30". The line ends in the newline from getDeviceInfo.
    return getAppIdentifier(activity) + " " + getAppVersion(activity) + " " + getDeviceInfo(activity);
  }

  public static int getDensity(Context context) {
    return context.getResources().getDisplayMetrics().densityDpi;
  }

  public static boolean hasPermission(Context context, String permission) {
    // A permission held by an IPC caller counts, as well as one held by this app.
    return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  /** The first account name that is an e-mail address, or null. */
  public static String getOwnerEmail(Context context) {
    try {
      // The first matching account wins. A SecurityException ends the search, is logged, and gives
      // null.
      for (Account account : AccountManager.get(context).getAccounts()) {
        if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
          return account.name;
        }
      }
    } catch (SecurityException e) {
      Logger.warn("AppInfo", "No permission to read accounts");
    }
    return null;
  }

  /** The local part of the owner's e-mail, or null. */
  public static String getOwnerName(Context context) {
    String email = getOwnerEmail(context);
    // A match of EMAIL_ADDRESS always holds '@', so indexOf never gives -1 here.
    return email == null ? null : email.substring(0, email.indexOf('@'));
  }

  /**
   * Puts the version code stored by an earlier run in out[0] and answers whether there was one;
   * then stores this run's version code.
   */
  public static boolean readStoredVersion(Context context, int[] out) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // contains is checked first because getInt cannot tell a stored 0 from a missing key.
    boolean stored = prefs.contains(STORED_VERSION);
    if (stored) {
      // out needs at least one element. It is left untouched when nothing is stored.
      out[0] = prefs.getInt(STORED_VERSION, 0);
    }
    // Written on every call, so a second call in the same run reports this run's own code.
    prefs.edit().putInt(STORED_VERSION, getVersionCode(context)).commit();
    return stored;
  }

  /** Opens this app's store page; without an app that handles market URIs nothing opens. */
  static void openStorePage(Context context) {
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
          android.net.Uri.parse(STORE_URL + getPackageName(context))));
    } catch (ActivityNotFoundException e) {
      Logger.warn("AppInfo", "No app store to open", e);
    }
  }

  /** Starts the installed app with this package, or its store page. */
  public static void openApp(Context context, String packageName) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent == null) {
      intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(STORE_URL + packageName));
    }
    // NEW_TASK lets a non-activity context start it. An ActivityNotFoundException reaches the
    // caller.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /** This app's package and the packages installed on the device: ads for them are not shown. */
  public static Set<String> getExcludedAdIds(Context context) {
    Set<String> ids = new HashSet<String>();
    // If the installed list also holds this package, the set ignores the duplicate.
    ids.add(context.getPackageName());
    // On newer platforms the list holds only the packages visible to this app.
    List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
    for (PackageInfo info : packages) {
      ids.add(info.packageName);
    }
    return ids;
  }

  /** The store page of an app id; the URL already holds a '?'. */
  public static String expandUrl(String appId) {
    return STORE_URL + appId;
  }
}

/*
 * The app id for the session, plus the resource ids used by the feed error dialog.
 */
package com.ixneren.common.android.facebook;

public class FeedConfig {
  public String appId;
  public int errorMessageRes;
  public int errorTitleRes;
  public int errorIconRes;
}

/*
 * Lists the upload targets and turns a service plus a key into a viewing URL. YOUTUBE, FACEBOOK
 * and SMS get fixed-prefix addresses ending in the key, while the other services get null.
 */
package com.ixneren.vc.common;

public enum UploadService {
  YOUTUBE, FACEBOOK, IXNEREN, ATTACHMENT, SMS;

  public static String buildUrl(UploadService service, String key) {
    String url = null;
    switch (service) {
    case YOUTUBE:
      url = "http://www.youtube.com/watch?v=" + key;
      break;

    case FACEBOOK:
      url = String.format("%s?%s=%s&%s=%s", "http://upload.vidshare.example/r",
          "s", service == UploadService.FACEBOOK ? "f" : "y", "v", key);
      break;

    case SMS:
      url = "http://videos.vidshare.example/d?v=" + key;
      break;

    case IXNEREN:
    case ATTACHMENT:
    default:
      break;
    }
    return url;
  }
}

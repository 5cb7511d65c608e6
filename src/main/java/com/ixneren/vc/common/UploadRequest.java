/*
 * Carries the target service, credentials, and message data for one movie upload in public,
 * mutable fields. The nine-argument constructor fills the YouTube and Facebook credentials, the
 * movie id and the callback id. The two-argument constructor builds an SMS request. VideoPackage
 * reads these fields when it writes its MANIFEST, turning null strings into empty ones. toString,
 * equals and hashCode each walk the fields, and toString hides secrets. Because the fields stay
 * writable, changing one after the object is put in a hash-based collection changes its hash code,
 * and the collection may no longer find it.
 */
package com.ixneren.vc.common;

/**
 * Contains all the information needed to upload a movie.
 */
public class UploadRequest {

  /**
   * Inner movie id or upload id
   */
  public String movieId;
  
  public String jsonMessage;
  
  /**
   * Written to the manifest under the key reg_id.
   */
  public String callbackId;
  public String ytToken;
  
  public String ytUsername;
  public String ytPassword;
  
  public String fbToken;
  /**
   * Neither constructor sets fbPageId, fbMessage, ytDescription or ytCategory, so callers assign
   * them directly. They count in equals and hashCode but are left out of toString.
   */
  public String fbPageId;
  public String fbMessage;
  public String ytDescription;

  public String ytCategory;
  
  /**
   * Should the video be private
   */
  public boolean isPrivate;
  
  /**
   * A target upload service. e.g. Y/FB 
   */
  public UploadService service;
  
  
  /**
   * Only the two-argument constructor sets this, and it is written to the manifest under the key
   * smsId.
   */
  public String smsId;
  /**
   * Creates a request for uploading to the given service.
   * @param ytUser
   * @param ytPass
   * @param ytToken
   * @param fbToken
   * @param movieId
   * @param isPrivate
   * @param service
   * @param jsonMessage
   * @param callbackId
   */
  public UploadRequest(String ytUser,
      String ytPass,
      String ytToken, 
      String fbToken, 
      String movieId, 
      boolean isPrivate,
      UploadService service,
      String jsonMessage,
      String callbackId) {
    
    // smsId and the four optional fields stay null here, so a request built this way has no SMS
    // id.
    this.ytUsername = ytUser;
    this.ytPassword = ytPass;
    this.ytToken = ytToken;
    
    this.fbToken = fbToken;
    this.movieId = movieId;
    
    this.isPrivate = isPrivate;
    this.service = service;
    this.jsonMessage = jsonMessage;
    
    this.callbackId = callbackId;
  }
  /**
   * Fixes the service to SMS and leaves every credential null and isPrivate false, so the manifest
   * gets empty strings for those keys.
   */
  public UploadRequest(String movieId, String smsId) {
    this.movieId = movieId;
    this.service = UploadService.SMS;
    this.smsId = smsId;
  }
  
  /**
   * Null fields are skipped, and isPrivate is always printed. The password and both tokens show as
   * four asterisks, so their values never reach log text. Example: new UploadRequest("m1", "s9")
   * prints UploadRequest [movieId=m1, isPrivate=false, service=SMS, smsId=s9].
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("UploadRequest [");
    if (ytUsername != null) {
      builder.append("ytUsername=");
      builder.append(ytUsername);
      builder.append(", ");
    }
    if (ytPassword != null) {
      builder.append("ytPassword=");
      builder.append("****");
      builder.append(", ");
    }
    if (ytToken != null) {
      builder.append("ytToken=");
      builder.append("****");
      builder.append(", ");
    }
    if (fbToken != null) {
      builder.append("fbToken=");
      builder.append("****");
      builder.append(", ");
    }
    if (movieId != null) {
      builder.append("movieId=");
      builder.append(movieId);
      builder.append(", ");
    }
    builder.append("isPrivate=");
    builder.append(isPrivate);
    builder.append(", ");
    if (service != null) {
      builder.append("service=");
      builder.append(service);
      builder.append(", ");
    }
    if (jsonMessage != null) {
      builder.append("jsonMessage=");
      builder.append(jsonMessage);
      builder.append(", ");
    }
    if (callbackId != null) {
      builder.append("callbackId=");
      builder.append(callbackId);
      builder.append(", ");
    }
    if (smsId != null) {
      builder.append("smsId=");
      builder.append(smsId);
    }
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * Folds all fourteen fields with multiplier 31. A null field adds 0, and the boolean adds 1231
   * or 1237, the same values Boolean.hashCode uses. It stays consistent with equals, which
   * compares the same fourteen fields.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((callbackId == null) ? 0 : callbackId.hashCode());
    result = prime * result + ((fbToken == null) ? 0 : fbToken.hashCode());
    result = prime * result + (isPrivate ? 1231 : 1237);
    result = prime * result + ((jsonMessage == null) ? 0 : jsonMessage.hashCode());
    result = prime * result + ((movieId == null) ? 0 : movieId.hashCode());
    result = prime * result + ((service == null) ? 0 : service.hashCode());
    result = prime * result + ((smsId == null) ? 0 : smsId.hashCode());
    result = prime * result + ((ytCategory == null) ? 0 : ytCategory.hashCode());
    result = prime * result + ((ytDescription == null) ? 0 : ytDescription.hashCode());
    result = prime * result + ((fbPageId == null) ? 0 : fbPageId.hashCode());
    result = prime * result + ((fbMessage == null) ? 0 : fbMessage.hashCode());
    result = prime * result + ((ytPassword == null) ? 0 : ytPassword.hashCode());
    result = prime * result + ((ytToken == null) ? 0 : ytToken.hashCode());
    result = prime * result + ((ytUsername == null) ? 0 : ytUsername.hashCode());
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Uses instanceof rather than a class check, so an instance of a subclass can compare equal to
    // a plain UploadRequest.
    if (!(obj instanceof UploadRequest)) {
      return false;
    }
    UploadRequest other = (UploadRequest) obj;
    if (callbackId == null) {
      if (other.callbackId != null) {
        return false;
      }
    } else if (!callbackId.equals(other.callbackId)) {
      return false;
    }
    if (fbToken == null) {
      if (other.fbToken != null) {
        return false;
      }
    } else if (!fbToken.equals(other.fbToken)) {
      return false;
    }
    if (isPrivate != other.isPrivate) {
      return false;
    }
    if (jsonMessage == null) {
      if (other.jsonMessage != null) {
        return false;
      }
    } else if (!jsonMessage.equals(other.jsonMessage)) {
      return false;
    }
    if (movieId == null) {
      if (other.movieId != null) {
        return false;
      }
    } else if (!movieId.equals(other.movieId)) {
      return false;
    }
    // Enum constants are singletons, so comparing by reference is enough here.
    if (service != other.service) {
      return false;
    }
    if (smsId == null) {
      if (other.smsId != null) {
        return false;
      }
    } else if (!smsId.equals(other.smsId)) {
      return false;
    }
    if (ytCategory == null) {
      if (other.ytCategory != null) {
        return false;
      }
    } else if (!ytCategory.equals(other.ytCategory)) {
      return false;
    }
    if (ytDescription == null) {
      if (other.ytDescription != null) {
        return false;
      }
    } else if (!ytDescription.equals(other.ytDescription)) {
      return false;
    }
    if (fbPageId == null) {
      if (other.fbPageId != null) {
        return false;
      }
    } else if (!fbPageId.equals(other.fbPageId)) {
      return false;
    }
    if (fbMessage == null) {
      if (other.fbMessage != null) {
        return false;
      }
    } else if (!fbMessage.equals(other.fbMessage)) {
      return false;
    }
    if (ytPassword == null) {
      if (other.ytPassword != null) {
        return false;
      }
    } else if (!ytPassword.equals(other.ytPassword)) {
      return false;
    }
    if (ytToken == null) {
      if (other.ytToken != null) {
        return false;
      }
    } else if (!ytToken.equals(other.ytToken)) {
      return false;
    }
    if (ytUsername == null) {
      if (other.ytUsername != null) {
        return false;
      }
    } else if (!ytUsername.equals(other.ytUsername)) {
      return false;
    }
    return true;
  }
  
  
  

}

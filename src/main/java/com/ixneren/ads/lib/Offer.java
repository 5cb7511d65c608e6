/*
 * Holds one advertised offer and converts it to and from a single pipe-separated text line. write
 * emits eight fields in a fixed order and the static parse reads them back by position, so the two
 * must change together. Apart from the id, fixed at construction, every field is set through
 * setters after creation.
 */
package com.ixneren.ads.lib;

import com.ixneren.common.CsvUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

public class Offer {
  private String offerId;
  private String title;
  private String description;
  private String imageUrl;
  private String fullScreenUrl;
  private boolean isFree;
  /**
   * Carried in the last field of the line; parse rebuilds it by splitting that field on commas, so
   * no entry may contain a comma.
   */
  private String[] anchorApps;
  
  private String clickUrl;

  public Offer(String offerId) {
    this.offerId = offerId;
  }
  
  /**
   * Lists only non-null fields plus isFree, so a null clickUrl leaves a trailing separator: id 7
   * with nothing else set gives Offer [id=7, isFree=false, ].
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Offer [");
    if (offerId != null) {
      sb.append("id=").append(offerId).append(", ");
    }
    if (title != null) {
      sb.append("title=").append(title).append(", ");
    }
    if (description != null) {
      sb.append("description=").append(description).append(", ");
    }
    if (imageUrl != null) {
      sb.append("imageUrl=").append(imageUrl).append(", ");
    }
    if (fullScreenUrl != null) {
      sb.append("fullScreenUrl=").append(fullScreenUrl).append(", ");
    }
    sb.append("isFree=").append(isFree).append(", ");
    
    if (anchorApps != null) {
      sb.append("anchorApps=").append(Arrays.toString(anchorApps)).append(", ");
    }
    if (clickUrl != null) {
      sb.append("clickUrl=").append(clickUrl);
    }
    
    
    sb.append("]");
    return sb.toString();
  }
  
  public String getOfferId() {
    return offerId;
  }
  
  public String getFullScreenUrl() {
    return fullScreenUrl;
  }
  
  public void setFullScreenUrl(String fullScreenUrl) {
    this.fullScreenUrl = fullScreenUrl;
  }
  
  public String getImageUrl() {
    return imageUrl;
  }
  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }
  public String getTitle() {
    return title;
  }
  public void setTitle(String title) {
    this.title = title;
  }
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }
  public boolean isFree() {
    return isFree;
  }
  public void setFree(boolean isFree) {
    this.isFree = isFree;
  }
  public String getClickUrl() {
    return clickUrl;
  }
  public void setClickUrl(String clickUrl) {
    this.clickUrl = clickUrl;
  }
  public String[] getAnchorApps() {
    return anchorApps;
  }
  public void setAnchorApps(String[] anchorApps) {
    this.anchorApps = anchorApps;
  }
  // Serializes the offer as pipe-separated fields, in the order parse() reads them.
  public void write(Writer out) throws IOException {
    // Concatenation turns a null field into the text null, which parse returns as that four-letter
    // string, not null; a field containing a pipe would shift every later field on reading.
    out.write(offerId + "|" +
        imageUrl + "|" +
        title + "|" +
        description + "|" +
        isFree + "|" +
        clickUrl + "|" +
        fullScreenUrl + "|" +
        CsvUtils.join(anchorApps));
  }
  
  /**
   * Needs at least eight tokens or throws ArrayIndexOutOfBoundsException; String.split drops
   * trailing empty tokens, so an empty last field counts as missing.
   */
  public static Offer parse(String line) {
    String[] tokens = line.split("\\|");
    Offer offer = new Offer(tokens[0]);
    offer.setImageUrl(tokens[1]);
    offer.setTitle(tokens[2]);
    offer.setDescription(tokens[3]);
    // write emits true or false, so startsWith accepts the written true; any other text reads as
    // not free.
    offer.setFree(tokens[4].startsWith("true"));
    offer.setClickUrl(tokens[5]);
    offer.setFullScreenUrl(tokens[6]);
    offer.setAnchorApps(tokens[7].split(","));
    return offer;
  }
}

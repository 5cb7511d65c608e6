/*
 * Pairs a name with a raw list of offers; isEmpty counts a null list as empty, so callers can test
 * it before iterating.
 */
package com.ixneren.ads.lib;

import java.util.List;

public class OfferGroup {
  private String name;
  private List offers;
  
  public OfferGroup(String name, List offers) {
    this.name = name;
    this.offers = offers;
  }
  
  public List getOffers() {
    return offers;
  }
  
  public boolean isEmpty() {
    return offers == null || offers.isEmpty();
  }
  
  public String getName() {
    return name;
  }
}

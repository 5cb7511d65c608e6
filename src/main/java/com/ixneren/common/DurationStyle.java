/*
 * Chooses how DurationFormatter lays out the parts of a duration.
 */
package com.ixneren.common;

public enum DurationStyle {
  LONG, SHORT, PRETTY_PRINT
}

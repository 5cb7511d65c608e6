/*
 * Maps style names to integer resource ids as compile-time constants; javac copies each value into
 * its callers, so changing one means recompiling them.
 */
package com.ixneren.ads.lib;

public final class StyleIds {
  public static final int AppTheme = 2131165184;
  public static final int NoTitleDialog = 2131165185;
  public static final int standardButton = 2131165186;
  public static final int soundRadioButton = 2131165187;
  public static final int soundRow = 2131165188;
  public static final int soundRowButton = 2131165189;
  public static final int soundRowSeparator = 2131165190;
  public static final int movieRowSeparator = 2131165191;
}

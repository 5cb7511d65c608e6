/*
 * Body picker resources; adds nothing to the common picker config.
 */
package com.ixneren.vc.android.common;

public class SelectBodyConfig extends SelectItemConfig {
}

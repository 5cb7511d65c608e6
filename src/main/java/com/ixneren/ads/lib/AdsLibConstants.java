/*
 * An empty final class that declares no constants, fields or methods.
 */
package com.ixneren.ads.lib;

public final class AdsLibConstants {
}

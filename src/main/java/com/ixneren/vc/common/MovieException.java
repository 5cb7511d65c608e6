/*
 * Checked exception with no added state or constructors.
 */
package com.ixneren.vc.common;

public class MovieException extends Exception {

}

/*
 * Single-method contract that turns a pattern string into a resolved string.
 */
package com.ixneren.common.android;

public interface StringResolver {
	String resolve(String pattern);
}

/*
 * A checked exception that carries only a message string.
 */
package com.ixneren.common.android;

class ConfigException extends Exception {
	public ConfigException(String s) {
		super(s);
	}
}

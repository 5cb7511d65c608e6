package com.a.a;

/**
 * Stand-in for the Facebook SDK's error (obfuscated as com.a.a.h) that a request answers with.
 */
public class h extends Throwable {
	public h(String message) {
		super(message);
	}
}

package com.a.a;

/**
 * Stand-in for the Facebook SDK's request listener (obfuscated as com.a.a.c): hears the answer of
 * an asynchronous request.
 */
public interface c {
	void a(String response, Object state);
}

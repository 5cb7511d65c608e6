package com.a.a;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's dialog listener (obfuscated as com.a.a.g): a(Bundle) on success,
 * a(h) on an error, a() on cancel.
 */
public interface g {
	void a(Bundle values);

	void a(h error);

	void a();
}

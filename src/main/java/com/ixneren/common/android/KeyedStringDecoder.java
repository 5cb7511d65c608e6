package com.ixneren.common.android;

import com.ixneren.common.FileUtils;

public class KeyedStringDecoder implements StringResolver {
	String key;

	public KeyedStringDecoder(String key) {
		this.key = key;
	}

	/**
	 * The key is joined as a leading path segment before s.
	 */
	@Override
	public String resolve(String s) {
		return FileUtils.joinPath(key, s);
	}
}

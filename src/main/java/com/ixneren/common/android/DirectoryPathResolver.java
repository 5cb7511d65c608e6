package com.ixneren.common.android;

import com.ixneren.common.FileUtils;

public class DirectoryPathResolver implements StringResolver {
	/**
	 * Package-private and mutable, so classes of this package can point it at another directory.
	 */
	String directory;

	public DirectoryPathResolver(String directory) {
		this.directory = directory;
	}

	/**
	 * The directory is joined as a leading path segment before id.
	 */
	@Override
	public String resolve(String id) {
		return FileUtils.joinPath(directory, id);
	}
}

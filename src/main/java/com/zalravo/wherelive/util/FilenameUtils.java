/*
 * Cuts a path at its last '/' and a name at its last '.'. A null path gives null from each method.
 */
package com.zalravo.wherelive.util;

/**
 * Splits a path or URL into folder, name, base name and extension.
 */
public class FilenameUtils {

	public static final String EXTENSION_SEPARATOR_STR = ".";

	public static String getName(String path) {
		// With no '/', lastIndexOf gives -1 and the whole path is the name. "a/b.mp4" gives
		// "b.mp4".
		return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getFullPath(String path) {
		// The folder keeps its trailing '/'. A path with no '/' gives "".
		return path == null ? null : path.substring(0, path.lastIndexOf('/') + 1);
	}

	public static String getBaseName(String path) {
		String name = getName(path);
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	public static String getExtension(String path) {
		String name = getName(path);
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		// Only the last dot counts, so "clip.tar.gz" gives "gz". A name with no dot gives "".
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}

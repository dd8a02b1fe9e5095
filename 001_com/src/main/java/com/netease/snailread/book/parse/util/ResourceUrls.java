package com.netease.snailread.book.parse.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource paths inside a book: a base path joined with a relative href is folded here, so
 * "OEBPS/text/../images/a.png" becomes "OEBPS/images/a.png".
 */
public class ResourceUrls {

	/**
	 * Drops "." segments and empty ones, and lets each ".." remove the segment before it. A
	 * leading "/" is kept; a ".." with nothing left to remove is dropped.
	 */
	public static String resolve(String path) {
		if (path == null) {
			return null;
		}
		boolean absolute = path.startsWith("/");
		List<String> parts = new ArrayList<String>();
		for (String part : path.split("/")) {
			if (part.length() == 0 || part.equals(".")) {
				continue;
			}
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
				continue;
			}
			parts.add(part);
		}
		StringBuilder sb = new StringBuilder();
		if (absolute) {
			sb.append('/');
		}
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(parts.get(i));
		}
		if (path.endsWith("/") && parts.size() > 0) {
			sb.append('/');
		}
		return sb.toString();
	}
}

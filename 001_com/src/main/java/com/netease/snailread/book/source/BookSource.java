package com.netease.snailread.book.source;

import com.netease.snailread.book.archive.ArchiveEntry;

import java.io.IOException;
import java.io.InputStream;

/**
 * A readable piece of a book: a file, or an entry inside a chapter archive, named by its path
 * (the url). The parser reads it through openStream and resolves relative links against the url
 * minus the file name.
 */
public abstract class BookSource {

	/**
	 * The source for a path; a path that runs through an archive file names an entry in it.
	 */
	public static BookSource open(String url) {
		return ArchiveEntry.get(url);
	}

	public abstract String getUrl();

	public abstract InputStream getInputStream() throws IOException;

	/**
	 * The last segment of the url.
	 */
	public String getFileName() {
		String url = getUrl();
		int index = url.lastIndexOf('/');
		return index == -1 ? url : url.substring(index + 1);
	}

	public InputStream openStream() throws IOException {
		return getInputStream();
	}

	/**
	 * Like openStream, but gives null instead of throwing.
	 */
	public InputStream getStream() {
		try {
			return getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
}

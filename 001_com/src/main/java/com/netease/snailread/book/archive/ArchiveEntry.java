package com.netease.snailread.book.archive;

import com.netease.snailread.book.source.BookSource;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A path into a chapter archive (a zip, possibly password-protected): the archive file itself, or
 * "archive path/entry name" for a file inside it. A path with no archive file on it is a plain
 * file. Opened archives are kept by path, with their password, until close.
 */
public class ArchiveEntry extends BookSource {

	private static final Map<String, ZipFile> OPENED = new HashMap<String, ZipFile>();

	private final String path;
	/** The archive file this path runs through, or null for a plain file. */
	private final String archivePath;
	/** The name inside the archive; empty for the archive itself. */
	private final String entryName;

	private ArchiveEntry(String path, String archivePath, String entryName) {
		this.path = path;
		this.archivePath = archivePath;
		this.entryName = entryName;
	}

	/**
	 * Finds the longest leading part of the path that is an existing file; if that file is not the
	 * whole path, the rest names an entry inside it.
	 */
	public static ArchiveEntry get(String path) {
		File whole = new File(path);
		if (whole.isFile()) {
			return new ArchiveEntry(path, isZip(whole) ? path : null, "");
		}
		int index = path.length();
		while ((index = path.lastIndexOf('/', index - 1)) > 0) {
			File head = new File(path.substring(0, index));
			if (head.isFile()) {
				return new ArchiveEntry(path, head.getPath(), path.substring(index + 1));
			}
		}
		return new ArchiveEntry(path, null, "");
	}

	public static synchronized boolean isOpened(String archivePath) {
		return OPENED.containsKey(archivePath);
	}

	private static boolean isZip(File file) {
		return new ZipFile(file).isValidZipFile();
	}

	private ZipFile zip() {
		synchronized (ArchiveEntry.class) {
			ZipFile zip = OPENED.get(archivePath);
			if (zip == null) {
				zip = new ZipFile(archivePath);
				OPENED.put(archivePath, zip);
			}
			return zip;
		}
	}

	/**
	 * Sets the password used to read the archive's entries; null or empty means none.
	 */
	public void setPassword(String password) {
		if (archivePath != null) {
			zip().setPassword(password == null || password.length() == 0 ? null : password.toCharArray());
		}
	}

	/**
	 * Forgets the opened archive; with deleteFile the archive file is removed too.
	 */
	public void close(boolean deleteFile) {
		ZipFile zip;
		synchronized (ArchiveEntry.class) {
			zip = OPENED.remove(archivePath != null ? archivePath : path);
		}
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException e) {
			}
		}
		if (deleteFile && archivePath != null) {
			new File(archivePath).delete();
		}
	}

	public boolean exists() {
		if (archivePath == null) {
			return new File(path).exists();
		}
		if (entryName.length() == 0) {
			return new File(archivePath).exists();
		}
		return header() != null;
	}

	public boolean isValid() {
		return archivePath != null && zip().isValidZipFile();
	}

	/**
	 * The archive itself and folders inside it are directories.
	 */
	public boolean isDirectory() {
		if (archivePath == null) {
			return new File(path).isDirectory();
		}
		return entryName.length() == 0 || entryName.endsWith("/");
	}

	/**
	 * The files (not folders) in the archive under this entry, or null when it is not an archive.
	 */
	public Collection<ArchiveEntry> listEntries() {
		if (archivePath == null) {
			return null;
		}
		List<ArchiveEntry> list = new ArrayList<ArchiveEntry>();
		try {
			for (FileHeader header : zip().getFileHeaders()) {
				String name = header.getFileName();
				if (!header.isDirectory() && name.startsWith(entryName)) {
					list.add(new ArchiveEntry(archivePath + "/" + name, archivePath, name));
				}
			}
		} catch (IOException e) {
			return null;
		}
		return list;
	}

	public String getName() {
		return entryName.length() > 0 ? entryName : new File(path).getName();
	}

	public String getPath() {
		return path;
	}

	@Override
	public String getUrl() {
		return path;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		if (archivePath == null || entryName.length() == 0) {
			return new FileInputStream(archivePath != null ? archivePath : path);
		}
		FileHeader header = header();
		if (header == null) {
			throw new IOException("no entry " + entryName + " in " + archivePath);
		}
		return zip().getInputStream(header);
	}

	private FileHeader header() {
		try {
			return zip().getFileHeader(entryName);
		} catch (IOException e) {
			return null;
		}
	}
}

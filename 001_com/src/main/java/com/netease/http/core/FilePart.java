package com.netease.http.core;

/**
 * A file sent as one part of a multipart form: the form field, the local file, its content type and
 * the file name given to the server.
 */
public class FilePart {
	private final String fieldName;
	private final String filePath;
	private final String contentType;
	private final String fileName;

	public FilePart(String fieldName, String filePath, String contentType, String fileName) {
		this.fieldName = fieldName;
		this.filePath = filePath;
		this.contentType = contentType;
		this.fileName = fileName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getContentType() {
		return contentType;
	}

	public String getFileName() {
		return fileName;
	}
}

package com.netease.http.core;

/**
 * One name/value pair: a request header, a query parameter or a form field.
 */
public class HttpHeader {
	private final String name;
	private final String value;

	public HttpHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + ": " + value;
	}
}

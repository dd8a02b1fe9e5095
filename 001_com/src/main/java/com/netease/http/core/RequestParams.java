/*
 * Collects a request's plain name and value pairs and its file parts in two lists; pairs with a
 * null name or value and null file parts are dropped, and the getters hand out the live lists.
 */
package com.netease.http.core;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private List<HttpHeader> params;
	private List<FilePart> extras;

	public RequestParams() {
		params = new ArrayList<HttpHeader>();
		extras = new ArrayList<FilePart>();
	}

	public void addParam(String name, String value) {
		if (name != null && value != null) {
			HttpHeader param = new HttpHeader(name, value);
			params.add(param);
		}
	}

	public void addExtra(FilePart extra) {
		if (extra != null && extras != null) {
			extras.add(extra);
		}
	}

	public List<FilePart> getExtras() {
		return extras;
	}

	public List<HttpHeader> getParams() {
		return params;
	}
}

package com.netease.snailread.book.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * One start tag as NexmlProcessor reads it: its name and its attributes in document order, with
 * entity references in the values already replaced.
 */
public class HtmlElement {

	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	public HtmlElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	void addAttribute(String attrName, String value) {
		names.add(attrName);
		values.add(value);
	}

	/**
	 * The first attribute with exactly this name, or null.
	 */
	public String getAttribute(String attrName) {
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equals(attrName)) {
				return values.get(i);
			}
		}
		return null;
	}

	public int getAttributeCount() {
		return names.size();
	}

	public String getAttributeName(int index) {
		return names.get(index);
	}

	public String getAttributeValue(int index) {
		return values.get(index);
	}
}

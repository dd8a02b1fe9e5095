/*
 * Plain holder for a timestamp, start and end values, a name and tags.
 */
package com.netease.snailread.book.model;

import java.util.List;

public class ReadingRecord {
	public long timestamp;
	public int start;
	public int end;
	public String name;
	public List<String> tags;
}

/*
 * Callbacks a document parser invokes while reading markup: document start and end, element start
 * and end, text, options and entities, plus flags the handler reports back.
 */
package com.netease.snailread.book.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ParseHandler 
{
	void startDocument();
	void endDocument();
	
	void setOptions(Map<String, String> options);
	void setEntities(HashMap<String, char[]> entities);
	
	boolean startElement(String tag, HtmlElement element);
	boolean endElement(String tag);
	
	boolean shouldSkip();
	
	void characters(char[] buf, int offset, int length);
	void characterData(char[] buf, int offset, int length, boolean wasCDATA);
	
	boolean isTextEnabled();
	
	List<String> getLinks();
}

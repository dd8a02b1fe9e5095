/*
 * Gives ParseHandler no-op defaults so subclasses override only the callbacks they need, runs a
 * parse through NexmlReader, and keeps a prefix-to-namespace option map used to resolve prefixed
 * attribute names.
 */
package com.netease.snailread.book.parse;

import com.netease.snailread.book.source.BookSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DefaultParseHandler implements ParseHandler
{
	private Map<String, String> options = Collections.emptyMap();
	
	public boolean parse(BookSource source)
	{
		return NexmlReader.parse(this, source);
	}
	
	@Override
	public boolean isTextEnabled() 
	{
		return false;
	}

	@Override
	public boolean startElement(String tag, HtmlElement element) 
	{
		return false;
	}

	@Override
	public boolean endElement(String tag)
	{
		return false;
	}

	@Override
	public void characterData(char[] buf, int offset, int length, boolean wasCDATA)
	{		
	}

	/**
	 * Plain text is forwarded as if it were CDATA, so subclasses handle both kinds in
	 * characterData.
	 */
	@Override
	public void characters(char[] buf, int offset, int length)
	{
		characterData(buf, offset, length, true);
	}

	@Override
	public void startDocument()
	{		
	}

	@Override
	public void endDocument()
	{		
	}

	@Override
	public boolean shouldSkip() 
	{
		return false;
	}

	@Override
	public void setOptions(Map<String, String> options)
	{
		// A null map is replaced with an empty one so lookups in findInheritedAttribute never see
		// null.
		if(options == null)
		{
			options = Collections.emptyMap();
		}
		this.options = options; 
	}
	
	public String findInheritedAttribute(HtmlElement e, String ns, String name)
	{
		String value = null;
		if (ns == null) {
			return e.getAttribute(name);
		}

		int attrCount = e.getAttributeCount();
		if (attrCount == 0) {
			return null;
		}

		// match "prefix:name" where the prefix is mapped to the requested namespace
		String tail = ":" + name;
		// Scans from the last attribute backward and returns the first match. Example: with
		// options mapping "xlink" to the requested namespace, an attribute named "xlink:href" has
		// tail ":href" and prefix "xlink", so its value is returned; a bare "href" does not match.
		for (int i = attrCount - 1; i >= 0; --i) {
			String qName = e.getAttributeName(i);
			if (qName.endsWith(tail)) {
				String prefix = qName.substring(0, qName.length() - tail.length());
				if (ns.equals(options.get(prefix))) {
					value = e.getAttributeValue(i);
					break;
				}
			}
		}

		return value;
	}

	@Override
	public void setEntities(HashMap<String, char[]> entities) 
	{		
	}
	
	@Override
	public List<String> getLinks()
	{
		return Collections.emptyList();
	}
}

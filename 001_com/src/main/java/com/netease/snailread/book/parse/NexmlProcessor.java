package com.netease.snailread.book.parse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A small XML/XHTML reader that drives a ParseHandler: start and end tags, text, entities and
 * CDATA. Each run of text between tags arrives whole through characters(), with entity
 * references replaced; a CDATA section arrives through characterData(..., true). A handler whose
 * shouldSkip() is true gets lenient HTML reading: void elements (br, img, ...) written without a
 * closing slash are closed at once, and their stray end tags are dropped. A startElement or
 * endElement that returns true stops the parse.
 */
public class NexmlProcessor {

	private static final Set<String> VOID_TAGS = new HashSet<String>(Arrays.asList(
			"br", "img", "hr", "meta", "link", "input", "area", "base", "col", "param"));

	private final ParseHandler handler;
	private InputStream in;
	private final int bufferSize;
	private final HashMap<String, char[]> entities = new HashMap<String, char[]>();
	private char[] buf;
	private int pos;
	private int end;
	private boolean rootSeen;

	public NexmlProcessor(ParseHandler handler, InputStream in, int bufferSize) {
		this.handler = handler;
		this.in = in;
		this.bufferSize = bufferSize > 0 ? bufferSize : 4096;
		entities.put("amp", new char[] {'&'});
		entities.put("lt", new char[] {'<'});
		entities.put("gt", new char[] {'>'});
		entities.put("quot", new char[] {'"'});
		entities.put("apos", new char[] {'\''});
		entities.put("nbsp", new char[] {'\u00a0'});
		entities.put("copy", new char[] {'\u00a9'});
		entities.put("reg", new char[] {'\u00ae'});
		entities.put("mdash", new char[] {'\u2014'});
		entities.put("ndash", new char[] {'\u2013'});
		entities.put("hellip", new char[] {'\u2026'});
		entities.put("ldquo", new char[] {'\u201c'});
		entities.put("rdquo", new char[] {'\u201d'});
		entities.put("lsquo", new char[] {'\u2018'});
		entities.put("rsquo", new char[] {'\u2019'});
		entities.put("middot", new char[] {'\u00b7'});
		entities.put("times", new char[] {'\u00d7'});
		entities.put("emsp", new char[] {'\u2003'});
		entities.put("ensp", new char[] {'\u2002'});
	}

	public void parse() throws IOException {
		readAll();
		handler.setEntities(entities);
		boolean lenient = handler.shouldSkip();
		String skipEndOf = null;
		StringBuilder text = new StringBuilder();
		while (pos < end) {
			char c = buf[pos];
			if (c == '<') {
				boolean loneLt = !startsWith("<!") && !startsWith("<?") && !startsWith("</")
						&& (pos + 1 >= end || !Character.isLetter(buf[pos + 1]));
				if (!loneLt && !startsWith("<!--")) {
					flushText(text);
				}
				if (startsWith("<!--")) {
					skipPast("-->");
				} else if (startsWith("<![CDATA[")) {
					int start = pos + 9;
					int stop = indexOf("]]>", start);
					if (stop < 0) {
						stop = end;
					}
					if (handler.isTextEnabled() && stop > start) {
						handler.characterData(buf, start, stop - start, true);
					}
					pos = Math.min(end, stop + 3);
				} else if (startsWith("<!") || startsWith("<?")) {
					skipPast(">");
				} else if (startsWith("</")) {
					int stop = indexOf(">", pos);
					if (stop < 0) {
						stop = end;
					}
					String tag = new String(buf, pos + 2, stop - pos - 2).trim();
					pos = Math.min(end, stop + 1);
					if (lenient && VOID_TAGS.contains(tag.toLowerCase())) {
						continue;
					}
					if (handler.endElement(tag)) {
						return;
					}
				} else {
					HtmlElement element = readStartTag();
					if (element == null) {
						// a lone '<' is text
						text.append('<');
						pos++;
						continue;
					}
					boolean selfClosed = buf[pos - 2] == '/';
					if (!rootSeen) {
						rootSeen = true;
						handler.setOptions(namespaces(element));
					}
					String tag = element.getName();
					if ("script".equalsIgnoreCase(tag) && !selfClosed) {
						// script content is never text
						int stop = indexOfIgnoreCase("</script", pos);
						int close = stop < 0 ? -1 : indexOf(">", stop);
						pos = close < 0 ? end : close + 1;
						continue;
					}
					if (handler.startElement(tag, element)) {
						return;
					}
					if (selfClosed || (lenient && VOID_TAGS.contains(tag.toLowerCase()))) {
						if (handler.endElement(tag)) {
							return;
						}
					}
				}
			} else if (c == '&') {
				int semi = -1;
				for (int i = pos + 1; i < end && i < pos + 12; i++) {
					if (buf[i] == ';') {
						semi = i;
						break;
					}
				}
				char[] value = semi < 0 ? null : decodeEntity(new String(buf, pos + 1, semi - pos - 1));
				if (value == null) {
					text.append('&');
					pos++;
				} else {
					text.append(value);
					pos = semi + 1;
				}
			} else {
				text.append(c);
				pos++;
			}
		}
		flushText(text);
	}

	public void close() {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
			in = null;
		}
		buf = null;
	}

	private void flushText(StringBuilder text) {
		if (text.length() > 0) {
			if (handler.isTextEnabled()) {
				char[] chars = new char[text.length()];
				text.getChars(0, text.length(), chars, 0);
				handler.characters(chars, 0, chars.length);
			}
			text.setLength(0);
		}
	}

	/**
	 * Reads "<name attr="v" ...>" at pos and leaves pos after the '>'. Null when no tag name
	 * follows the '<'.
	 */
	private HtmlElement readStartTag() {
		int p = pos + 1;
		int nameStart = p;
		while (p < end && !Character.isWhitespace(buf[p]) && buf[p] != '>' && buf[p] != '/') {
			p++;
		}
		if (p == nameStart || !Character.isLetter(buf[nameStart])) {
			return null;
		}
		HtmlElement element = new HtmlElement(new String(buf, nameStart, p - nameStart));
		while (p < end) {
			while (p < end && Character.isWhitespace(buf[p])) {
				p++;
			}
			if (p >= end) {
				break;
			}
			if (buf[p] == '>') {
				p++;
				break;
			}
			if (buf[p] == '/') {
				p++;
				continue;
			}
			int an = p;
			while (p < end && !Character.isWhitespace(buf[p]) && buf[p] != '=' && buf[p] != '>' && buf[p] != '/') {
				p++;
			}
			String attrName = new String(buf, an, p - an);
			while (p < end && Character.isWhitespace(buf[p])) {
				p++;
			}
			String value = "";
			if (p < end && buf[p] == '=') {
				p++;
				while (p < end && Character.isWhitespace(buf[p])) {
					p++;
				}
				if (p < end && (buf[p] == '"' || buf[p] == '\'')) {
					char q = buf[p++];
					int vs = p;
					while (p < end && buf[p] != q) {
						p++;
					}
					value = new String(buf, vs, p - vs);
					p++;
				} else {
					int vs = p;
					while (p < end && !Character.isWhitespace(buf[p]) && buf[p] != '>') {
						p++;
					}
					value = new String(buf, vs, p - vs);
				}
			}
			if (attrName.length() > 0) {
				element.addAttribute(attrName, decodeText(value));
			}
		}
		pos = Math.min(p, end);
		return element;
	}

	private Map<String, String> namespaces(HtmlElement root) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < root.getAttributeCount(); i++) {
			String n = root.getAttributeName(i);
			if (n.startsWith("xmlns:")) {
				map.put(n.substring(6), root.getAttributeValue(i));
			}
		}
		return map;
	}

	private char[] decodeEntity(String name) {
		if (name.startsWith("#")) {
			try {
				int code = name.startsWith("#x") || name.startsWith("#X")
						? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
				return Character.toChars(code);
			} catch (RuntimeException e) {
				return null;
			}
		}
		return entities.get(name);
	}

	private String decodeText(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			char[] v = semi > i ? decodeEntity(s.substring(i + 1, semi)) : null;
			if (v != null) {
				sb.append(v);
				i = semi + 1;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private boolean startsWith(String s) {
		if (pos + s.length() > end) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (buf[pos + i] != s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private int indexOf(String s, int from) {
		outer:
		for (int i = from; i + s.length() <= end; i++) {
			for (int j = 0; j < s.length(); j++) {
				if (buf[i + j] != s.charAt(j)) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private int indexOfIgnoreCase(String s, int from) {
		outer:
		for (int i = from; i + s.length() <= end; i++) {
			for (int j = 0; j < s.length(); j++) {
				if (Character.toLowerCase(buf[i + j]) != s.charAt(j)) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private void skipPast(String s) {
		int i = indexOf(s, pos);
		pos = i < 0 ? end : i + s.length();
	}

	/**
	 * Reads the whole stream, bufferSize bytes at a time, and decodes it with the encoding named
	 * in the XML declaration (UTF-8 when none).
	 */
	private void readAll() throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] chunk = new byte[bufferSize];
		int n;
		while ((n = in.read(chunk)) != -1) {
			bo.write(chunk, 0, n);
		}
		byte[] bytes = bo.toByteArray();
		int offset = 0;
		if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf) {
			offset = 3;
		}
		Charset cs = Charset.forName("UTF-8");
		String head = new String(bytes, offset, Math.min(bytes.length - offset, 200), "ISO-8859-1");
		int decl = head.indexOf("encoding=");
		if (head.startsWith("<?xml") && decl > 0 && decl < head.indexOf("?>")) {
			char q = head.charAt(decl + 9);
			int close = head.indexOf(q, decl + 10);
			if (close > 0) {
				try {
					cs = Charset.forName(head.substring(decl + 10, close));
				} catch (RuntimeException e) {
				}
			}
		}
		String all = new String(bytes, offset, bytes.length - offset, cs);
		buf = all.toCharArray();
		pos = 0;
		end = buf.length;
	}
}

/*
 * Turns a chapter's markup into a Chapter of pages by receiving parser callbacks and routing each
 * element to the TagHandler registered for its lowercased name. parseChapter resets per-chapter
 * state, loads the default stylesheet into the chapter's end cursor, then runs the parse. Handlers
 * read and write the shared fields (document, textBuffer, currentParagraph, inBody) directly. Each
 * handled start tag pushes that handler's StyleState and each handled end tag pops one, so the
 * stack follows the nesting of handled elements.
 */
package com.netease.snailread.book.html;

import com.netease.commonreader.css.style.CssStyle;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.TextPage;
import com.netease.common.AppContext;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.book.source.BookSource;
import com.netease.snailread.book.parse.DefaultParseHandler;
import com.netease.snailread.book.parse.HtmlElement;
import com.netease.snailread.book.style.StyleState;
import com.netease.snailread.book.url.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class HtmlParseHandler extends DefaultParseHandler
{
	/**
	 * Keyed by lowercase tag name; one handler instance serves every element with that name.
	 */
	private final HashMap<String, TagHandler> tagHandlers = new HashMap<String, TagHandler>();
	Chapter document;
	boolean inBody;
	boolean skipLeadingSpace;
	boolean preserveWhitespace;
	String basePath;
	String fileName;
	private static ArrayList<String> pendingNames = new ArrayList<String>();
	boolean capturing;
	StringBuilder textBuffer;
	TextPage currentParagraph;
	String currentTag;
	/**
	 * Each entry is the reference the handler held at start time, so a nested element of the same
	 * tag recomputing the handler's style leaves the outer entry untouched.
	 */
	final Stack<StyleState> styleStack = new Stack<StyleState>();
	CssStyle[] styleRules;

	public HtmlParseHandler() {
	}

	public HtmlParseHandler(String fileName) {
		super();
		this.fileName = fileName;
	}

	/**
	 * Replaces any earlier handler for the name and returns it, or null if there was none.
	 */
	public TagHandler registerTag(String tagName, TagHandler tagHandler) {
		TagHandler old = tagHandlers.get(tagName);
		tagHandlers.put(tagName, tagHandler);
		return old;
	}

	public void registerDefaultTags() {
		// Defaults are added only to an empty map, so registering any handler before parseChapter
		// suppresses all of them.
		if (tagHandlers.isEmpty()) {
			registerTag("body", new BodyTagHandler());
			registerTag("style", new TextTagHandler());
			registerTag("p", new ParagraphAction());
			registerTag("h1", new BlockStyleAction((byte) 31));
			registerTag("h2", new BlockStyleAction((byte) 32));
			registerTag("h3", new BlockStyleAction((byte) 33));
			registerTag("h4", new BlockStyleAction((byte) 34));
			registerTag("h5", new BlockStyleAction((byte) 35));
			registerTag("h6", new BlockStyleAction((byte) 36));
			registerTag("li", new BlockAction());
			registerTag("a", new AnchorAction());
			registerTag("img", new ImageAction(null, "src"));
			registerTag("image", new ImageAction("http://www.w3.org/1999/xlink", "href"));
			registerTag("object", new ImageAction(null, "data"));
			registerTag("br", new LineBreakTagHandler());
			registerTag("dt", new ParagraphAction());
			registerTag("hr", new HorizontalRuleTagHandler());
			registerTag("link", new StylesheetAction());
			registerTag("td", new ParagraphAction());
			registerTag("th", new ParagraphAction());
			registerTag("span", new SpanAction());
			registerTag("b", new InlineStyleAction());
			registerTag("i", new InlineStyleAction());
			registerTag("sub", new InlineStyleAction());
			registerTag("sup", new InlineStyleAction());
		}
	}

	private void loadDefaultStyles() {
		// Tries the cached copy first, then the bundled asset; if both fail, the end cursor's
		// rules are cleared.
		if (!loadCachedStyles() && !loadAssetStyles()) {
			document.getEndCursor().clear();
		}
	}

	private boolean loadCachedStyles() {
		boolean ret = false;
		String path = CacheManager.getTempFolderPath() + fileName;
		File file = new File(path);
		if (file.exists()) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				// A read or parse failure is caught and printed, leaving ret false so the asset
				// fallback runs.
				String style = readText(inputStream);
				style = style.trim();
				document.getEndCursor().parse(style);
				ret = true;
			} catch(Exception e) {
				e.printStackTrace();
			} finally{
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return ret;
	}

	private boolean loadAssetStyles() {
		InputStream inputStream = null;
		try {
			inputStream = AppContext.getInstance().getResources().getAssets().open("extra/style.css");
			String style = readText(inputStream);
			style = style.trim();
			document.getEndCursor().parse(style);
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally{
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	/**
	 * Reads to end of stream in 4096-byte chunks and decodes with the platform default charset;
	 * the stream is left open for the caller to close.
	 */
	public String readText(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for(;;){
			int readSize = inputStream.read(buffer);
			if (readSize == -1) {
				break;
			}

			byteStream.write(buffer, 0, readSize);
		}

		return new String(byteStream.toByteArray());
	}

	public Chapter parseChapter(BookSource source) {
		registerDefaultTags();
		// Leading whitespace stripping is turned on here; nothing in this class turns it off
		// again.
		skipLeadingSpace = true;
		inBody = false;
		if (styleStack != null) {
			styleStack.clear();
		}

		textBuffer = new StringBuilder();
		document = new Chapter();
		currentParagraph = null;
		loadDefaultStyles();
		basePath = UrlUtils.getBaseUrl(source);
		boolean ret = this.parse(source);
		// A failed parse yields null rather than a partial chapter.
		return ret ? document : null;
	}
	
	@Override
	public boolean startElement(String tag, HtmlElement element)
	{	
		String id = element.getAttribute("id");
		// The id goes on the paragraph still open when this element starts, not on one the
		// element's handler may create.
		if(id != null && currentParagraph != null)
		{
			currentParagraph.setDescription(id);
		}
		
		TagHandler handler = tagHandlers.get(tag.toLowerCase());
		if (handler != null) {
			handler.onStart(this, element, tag);
			// Pushed after onStart so the handler has already computed its style; handlers that
			// never compute one push null, which still keeps pushes and pops paired.
			pushStyle(handler.getStyle());
		}
		return false;
	}
	
	@Override
	public boolean endElement(String tag)
	{	
		TagHandler handler = tagHandlers.get(tag.toLowerCase());
		if (handler != null) {
			handler.onEnd(this);
			popStyle();
		}
		return false;
	}

	@Override
	public void characterData(char[] buf, int offset, int length,boolean wasCDATA)
	{
		// in paragraphs of type 21 spaces and line feeds are kept
		boolean pf = currentParagraph != null 
					&& (currentParagraph.getType() == 21) ;
		
		// Example: for "\t\n abc" inside a type-21 paragraph only the tab is dropped, giving "\n
		// abc"; elsewhere all three leading characters go, giving "abc". Text that is all
		// whitespace shrinks to zero length and is not appended.
		if (skipLeadingSpace && wasCDATA) {
			
			int i = 0;
			
			if(pf)
			{
				for (i = 0; i < length; ++i) 
				{
					switch (buf[offset + i]) 
					{
					case 0x08:
					case 0x09:
					case 0x0b:
					case 0x0c:
					case 0x0d:					
						continue;
					}
					break;
				}
			}
			else
			{
				for (i = 0; i < length; ++i) 
				{
					switch (buf[offset + i]) 
					{
					case 0x20:
					case 0x08:
					case 0x09:
					case 0x0a:
					case 0x0b:
					case 0x0c:
					case 0x0d:					
						continue;
					}
					break;
				}
			}
			
			
			offset += i;
			length -= i;
		}

		
		if (length > 0) 
		{
			// Capture starts at the first non-empty text in the body and stays on until popStyle
			// overwrites the flag.
			if (inBody && capturing == false) 
			{
				capturing = true;
			}

			if (capturing) 
			{
				textBuffer.append(buf, offset, length);
			}
		}
	}

	public static List<String> emptyLinks() {
		return Collections.emptyList();
	}

	@Override
	public List<String> getLinks() {
		return emptyLinks();
	}

	@Override
	public boolean isTextEnabled() {
		return true;
	}

	@Override
	public boolean shouldSkip() {
		return true;
	}

	public StyleState peekStyle() {
		// Returns null on an empty stack, which StyleState.merge treats as no inherited style.
		return styleStack.isEmpty() ? null : styleStack.peek();
	}

	public void pushStyle(StyleState style) {
		styleStack.push(style);
	}

	public StyleState popStyle() {
		// After the pop, capturing is set from the hidden flag of the new top entry; with an empty
		// stack or a null top it keeps its value.
		if (styleStack.isEmpty() == false) {
			StyleState state = styleStack.pop();
			StyleState top = peekStyle();
			
			if (top != null) {
				capturing = top.isHidden();
			}
			
			return state;
		}
		
		return null;
	}
}

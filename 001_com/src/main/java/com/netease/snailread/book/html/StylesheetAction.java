package com.netease.snailread.book.html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.netease.snailread.book.url.UrlUtils;
import com.netease.snailread.book.parse.util.ResourceUrls;
import com.netease.snailread.book.parse.HtmlElement;
import com.netease.snailread.book.source.BookSource;

/**
 * Loads a linked stylesheet. Only an element with type exactly text/css, rel exactly stylesheet
 * and a non-blank href is followed. The href is URL-decoded, resolved against the base path, read
 * whole, trimmed and parsed by the document's start cursor. Failures while opening, reading or
 * parsing are printed and skipped, and the stream is closed in finally.
 */
public class StylesheetAction extends TagHandler {

    @Override
    protected void onEnd(HtmlParseHandler parser) {
    }

    @Override
    protected void onStart(HtmlParseHandler parser, HtmlElement element,
	    String tag) {

	String type = element.getAttribute("type");
	// These comparisons are case-sensitive, so type "text/CSS" or rel "Stylesheet" is ignored.
	if (type == null || !type.equals("text/css"))
	    return;

	String rel = element.getAttribute("rel");
	if (rel == null || !rel.equals("stylesheet"))
	    return;

	String file = element.getAttribute("href");
	if (file == null || file.trim().length() == 0)
	    return;

	InputStream is = null;
	try {
	    file = UrlUtils.decodeUrl(file);
	    is = BookSource.open(ResourceUrls.resolve(parser.basePath + file))
		    .getStream();
	    String css = readStream(is);
	    css = css.trim();
	    // Handed to the start cursor, as TextTagHandler hands an inline style element's text.
	    parser.document.getStartCursor().parse(css);
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		// The null check covers a failure before the stream was opened, such as in decodeUrl.
		if (is != null)
		    is.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Reads to end of stream in 4096-byte chunks. The collected bytes are decoded together with
     * the default charset.
     */
    public String readStream(InputStream in) throws IOException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	byte[] buf = new byte[4096];

	while (true) {
	    int count = in.read(buf);
	    if (count == -1)
		break;

	    bytes.write(buf, 0, count);
	}

	return bytes.toString();
    }

}

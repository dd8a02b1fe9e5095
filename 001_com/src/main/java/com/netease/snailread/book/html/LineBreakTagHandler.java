/*
 * Appends a page of type 41 to the chapter for each line-break tag; the closing tag does nothing
 * and no style is computed.
 */
package com.netease.snailread.book.html;

import com.netease.commonreader.layout.TextPage;
import com.netease.snailread.book.parse.HtmlElement;

public class LineBreakTagHandler extends TagHandler {

	@Override
	protected void onEnd(HtmlParseHandler parser) {
	}

	@Override
	protected void onStart(HtmlParseHandler parser, HtmlElement e, String tag) {
		TextPage para = new TextPage(null);
		para.setType((byte) 41);
		parser.document.addPage(para);
	}

}

/*
 * Handles style blocks: on the opening tag, body text still buffered is flushed into a type-0
 * paragraph with the current style, and on the closing tag the buffered text is parsed as CSS
 * rules into the chapter's start cursor.
 */
package com.netease.snailread.book.html;

import com.netease.commonreader.layout.TextPage;
import com.netease.snailread.book.parse.HtmlElement;
import com.netease.snailread.book.style.StyleState;

public class TextTagHandler extends TagHandler {

	@Override
	protected void onEnd(HtmlParseHandler parser) {
		if(parser.textBuffer.length() > 0){
			parser.document.getStartCursor().parse(parser.textBuffer.toString());
			parser.textBuffer.setLength(0);
		}
	}

	@Override
	protected void onStart(HtmlParseHandler parser, HtmlElement e, String tag) {
		if(parser.textBuffer.length() > 0){
			if(parser.currentParagraph == null){
				parser.currentParagraph = new TextPage(null);
				parser.currentParagraph.setType((byte) 0);
			}
			
			StyleState style = parser.peekStyle();
			
			// Line feeds and tabs are removed; the paragraph is added only if appending produced
			// elements.
			parser.currentParagraph.appendText(parser.textBuffer.toString().replaceAll("(\n|\t)", ""), 
					(style == null ? null : style.getBefore()), style == null ? null : style.getAfter());
			if(parser.currentParagraph.getElementCount() > 0){
				parser.document.addPage(parser.currentParagraph);		
			}
			
			parser.textBuffer.setLength(0);
			parser.currentParagraph = null;
		}
	}

}

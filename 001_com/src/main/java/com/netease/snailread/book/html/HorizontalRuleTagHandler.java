/*
 * Turns each rule tag into a standalone page of type 39 in the chapter, styled with the element's
 * computed before and after styles when present.
 */
package com.netease.snailread.book.html;

import com.netease.commonreader.layout.TextPage;
import com.netease.snailread.book.parse.HtmlElement;
import com.netease.snailread.book.style.StyleState;

public class HorizontalRuleTagHandler extends TagHandler{

	@Override
	protected void onEnd(HtmlParseHandler parser) {	
	}

	@Override
	protected void onStart(HtmlParseHandler parser, HtmlElement e, String tag) {
		StyleState state =  applyElementStyle(parser,e,tag);
		
		TextPage para = new TextPage(null);
		para.setType((byte) 39);
		
		if(state != null){
			para.setHighlightStyles(state.getBefore(),state.getAfter());
		}
		
		parser.document.addPage(para);
	}
}

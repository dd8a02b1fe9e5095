/*
 * Toggles the parser's inBody flag on the opening and closing body tags; text capture depends on
 * it.
 */
package com.netease.snailread.book.html;

import com.netease.snailread.book.parse.HtmlElement;

class BodyTagHandler extends TagHandler {

	@Override
	protected void onStart(HtmlParseHandler parser, HtmlElement e, String tag) {
		parser.inBody = true;
	}

	@Override
	protected void onEnd(HtmlParseHandler parser) {
		parser.inBody = false;
	}
}

/*
 * Opens a new capturing paragraph of type 38 for the element, using the applied style as its
 * highlight styles. At the end tag, buffered text is appended with newlines and tabs removed. The
 * paragraph is added to the document only if it then holds at least one element.
 */
package com.netease.snailread.book.html;

import com.netease.commonreader.layout.TextPage;
import com.netease.snailread.book.style.StyleState;
import com.netease.snailread.book.parse.HtmlElement;

class BlockAction extends TagHandler
{
	@Override
	protected void onStart(HtmlParseHandler parser, HtmlElement element, String tag)
	{
		parser.capturing = true;

		StyleState curStyle = applyElementStyle(parser, element, tag);
		curStyle.setHidden(true);
		parser.currentParagraph = new TextPage(null);
		parser.currentParagraph.setHighlightStyles(curStyle.getBefore(), curStyle.getAfter());

		parser.currentParagraph.setType((byte) 38);
	}

	@Override
	protected void onEnd(HtmlParseHandler parser)
	{
		// Nothing is flushed or added once capturing has been switched off, for example by a
		// second end call.
		if (parser.capturing)
		{
			parser.capturing = false;

			if (parser.textBuffer.length() > 0)
			{
				StyleState style = parser.peekStyle();
				parser.currentParagraph.appendText(parser.textBuffer.toString().replaceAll("(\n|\t)", ""), //$NON-NLS-1$ //$NON-NLS-2$
						null != style ? style.getBefore() : null, null != style ? style.getAfter() : null);

				parser.textBuffer.setLength(0);
			}

			if (parser.currentParagraph.getElementCount() > 0)
			{
				parser.document.addPage(parser.currentParagraph);
			}
		}
	}
}

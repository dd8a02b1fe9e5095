package com.netease.snailread.book.html;

import com.netease.commonreader.layout.TextPage;
import com.netease.snailread.book.style.StyleState;
import com.netease.snailread.book.parse.HtmlElement;

/**
 * Handles block elements whose paragraph type is fixed when the handler is constructed. At the
 * start tag it applies the element's style. If the before or after part is hidden, capturing is
 * switched off and no paragraph is opened. Otherwise it opens a capturing paragraph with that
 * type, and with the element's data-paragraphid when present. At the end tag, buffered text is
 * flushed without newlines or tabs, and a non-empty paragraph is added to the document.
 */
class BlockStyleAction extends TagHandler
{
	final byte	styleType;

	BlockStyleAction(byte type)
	{
		styleType = type;
	}

	@Override
	protected void onStart(HtmlParseHandler parser, HtmlElement element, String tag)
	{
		parser.capturing = true;

		StyleState styles = applyElementStyle(parser, element, tag);

		if (styles.getBefore().isHidden() || styles.getAfter().isHidden())
		{
			// With capturing off, handlers that check it, such as SpanAction and
			// InlineStyleAction, skip their work inside this element.
			parser.capturing = false;
		}
		else
		{
			styles.setHidden(true);

			parser.currentParagraph = new TextPage(null);
			parser.currentParagraph.setHighlightStyles(styles.getBefore(), styles.getAfter());
			parser.currentParagraph.setType(styleType);
			String bookId = element.getAttribute("data-paragraphid");
			if (bookId != null)
			{
				parser.currentParagraph.setBookId(bookId);
			}
		}
	}

	@Override
	protected void onEnd(HtmlParseHandler parser)
	{
		if (parser.capturing)
		{
			parser.capturing = false;

			if (parser.textBuffer.length() > 0)
			{
				if (parser.currentParagraph != null)
				{
					StyleState style = parser.peekStyle();
					parser.currentParagraph.appendText(parser.textBuffer.toString().replaceAll("(\n|\t)", ""), //$NON-NLS-1$ //$NON-NLS-2$
							null != style ? style.getBefore() : null, null != style ? style.getAfter() : null);
				}

				parser.textBuffer.setLength(0);
			}
			if (parser.currentParagraph != null && parser.currentParagraph.getElementCount() > 0)
			{
				parser.document.addPage(parser.currentParagraph);
			}
		}
	}
}

package com.netease.snailread.book.html;

import com.netease.commonreader.layout.TextPage;
import com.netease.snailread.book.style.StyleState;
import com.netease.snailread.book.parse.HtmlElement;

/**
 * Handles span elements while a paragraph is capturing. At start and end it flushes buffered text
 * into the open paragraph, so text before, inside and after the span becomes separate runs.
 * Newlines and tabs are removed unless the paragraph has type 21. Class mark appends the trimmed
 * title as a comment, and page sets preserveWhitespace until the span ends. Class pagebreak adds a
 * page of type 40, and any other class applies the element's style.
 */
public class SpanAction extends TagHandler
{
	@Override
	protected void onEnd(HtmlParseHandler parser)
	{
		// The flag is reset at every span end, including spans that never set it or returned early
		// at start.
		parser.preserveWhitespace = false;
		if (parser.textBuffer.length() > 0)
		{
			StyleState style = parser.peekStyle();

			if (parser.currentParagraph != null)
			{
				String text = parser.textBuffer.toString();
				if (parser.currentParagraph.getType() != 21) {
					text = text.replaceAll("(\n|\t)", "");
				}
				parser.currentParagraph.appendText(text,
						null != style ? style.getBefore() : null, null != style ? style.getAfter() : null);
			}
			parser.textBuffer.setLength(0);
		}
	}

	@Override
	protected void onStart(HtmlParseHandler parser, HtmlElement element, String tag)
	{
		if (!parser.capturing)
		{
			return;
		}

		StyleState style = parser.peekStyle();
		if (parser.textBuffer.length() > 0)
		{
			if (parser.currentParagraph != null)
			{
				String text = parser.textBuffer.toString();
				if (parser.currentParagraph.getType() != 21) {
					text = text.replaceAll("(\n|\t)", "");
				}
				parser.currentParagraph.appendText(text, null != style ? style.getBefore() : null,
						null != style ? style.getAfter() : null);
			}
			parser.textBuffer.setLength(0);
		}

		String spanClass = element.getAttribute("class"); //$NON-NLS-1$
		// Classes are compared by exact equality, so "mark note" matches none of them and gets its
		// element style applied.
		if ((spanClass != null) && spanClass.equals("mark"))
		{
			String title = element.getAttribute("title"); //$NON-NLS-1$
			String comment = title == null ? "" : title.trim();
			if (parser.currentParagraph != null)
			{
				parser.currentParagraph.appendComment(comment);
			}
		}
		else
		{
			if ((spanClass != null) && spanClass.equals("page"))
			{
				parser.preserveWhitespace = true;
			}
			else
			{
				if ((spanClass != null) && spanClass.equals("pagebreak"))
				{
					TextPage breakPage = new TextPage(null);
					breakPage.setType((byte) 40);
					parser.document.addPage(breakPage);
				}
				else
				{
					applyElementStyle(parser, element, tag);
				}
			}
		}
	}
}

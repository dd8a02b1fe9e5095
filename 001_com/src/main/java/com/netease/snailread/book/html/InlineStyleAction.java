package com.netease.snailread.book.html;

import com.netease.commonreader.css.style.CssStyle;
import com.netease.snailread.book.style.StyleState;
import com.netease.snailread.book.parse.HtmlElement;

/**
 * Sets bold, italic, superscript or subscript on both style parts for b, i, sup and sub tags, but
 * only while a paragraph is capturing. Text buffered before the tag is flushed at the start tag.
 * Text inside is flushed at the end tag, so each side becomes its own run with the style on top of
 * the stack at that moment.
 */
public class InlineStyleAction extends TagHandler
{
	@Override
	protected void onStart(HtmlParseHandler parser, HtmlElement element, String tag)
	{
		// A null tag returns before any style is applied.
		if (!parser.capturing || (tag == null))
		{
			return;
		}

		StyleState styleState = applyElementStyle(parser, element, tag);
		CssStyle before = styleState.getBefore();
		CssStyle after = styleState.getAfter();
		if (tag.equalsIgnoreCase("b"))
		{
			before.setBold(true);
			after.setBold(true);
		}
		else
		{
			if (tag.equalsIgnoreCase("i"))
			{
				before.setItalic(true);
				after.setItalic(true);
			}
			else
			{
				if (tag.equalsIgnoreCase("sup"))
				{
					before.setSuperscript(true);
					after.setSuperscript(true);
				}
				else
				{
					if (tag.equalsIgnoreCase("sub"))
					{
						before.setSubscript(true);
						after.setSubscript(true);
					}
					else
					{
						// For any other tag the element style is still applied, but the buffer is
						// not flushed here.
						return;
					}
				}
			}
		}

		StyleState style = parser.peekStyle();
		if (parser.textBuffer.length() > 0)
		{
			parser.currentParagraph.appendText(parser.textBuffer.toString().replaceAll("(\n|\t)", ""), style != null ? style.getBefore() : null, style != null ? style.getAfter() : null);

			parser.textBuffer.setLength(0);
		}
	}

	@Override
	protected void onEnd(HtmlParseHandler parser)
	{
		// This runs whether or not capturing is on, using the style on top of the stack when the
		// end tag arrives.
		if (parser.textBuffer.length() > 0)
		{
			StyleState style = parser.peekStyle();
			parser.currentParagraph.appendText(parser.textBuffer.toString().replaceAll("(\n|\t)", ""), style != null ? style.getBefore() : null, style != null ? style.getAfter() : null);

			parser.textBuffer.setLength(0);
		}
	}
}

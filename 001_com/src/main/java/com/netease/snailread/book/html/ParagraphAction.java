package com.netease.snailread.book.html;

import android.text.TextUtils;

import com.netease.commonreader.css.style.CssStyle;
import com.netease.commonreader.layout.TextPage;
import com.netease.snailread.book.style.StyleState;
import com.netease.snailread.book.url.UrlUtils;
import com.netease.snailread.book.parse.util.ResourceUrls;
import com.netease.snailread.book.parse.HtmlElement;

/**
 * Starts a new capturing paragraph for each element, replacing currentParagraph, and fills it at
 * the end tag. Class custom-indent clears selection. Class yd-code gives type 21, whose text keeps
 * newlines and tabs, and every other paragraph gets type 0. An image parked by ImageAction becomes
 * the label and styles of this paragraph. For p tags, data-paragraphid and a resolved data-imgurl
 * are recorded, and an empty paragraph is never added.
 */
class ParagraphAction extends TagHandler
{
	@Override
	protected void onStart(HtmlParseHandler parser, HtmlElement element, String tag)
	{
		parser.capturing = true;
		parser.currentParagraph = new TextPage(null);
		String cls = element.getAttribute("class");
		if (hasClass(cls, "custom-indent"))
		{
			parser.currentParagraph.setSelected(false);
		}

		if (hasClass(cls, "yd-code"))
		{
			parser.currentParagraph.setType((byte) 21);
		}
		else
		{
			parser.currentParagraph.setType((byte) 0);
		}

		// Both values must be set. ImageAction always sets them as a pair, and clearing them here
		// keeps a parked image from reaching a later paragraph.
		if (parser.currentTag != null && parser.styleRules != null)
		{
			parser.currentParagraph.setLabel(parser.currentTag);
			CssStyle[] styles = parser.styleRules;
			parser.currentParagraph.setStyles(styles[0], styles[1]);
			parser.currentTag = null;
			parser.styleRules = null;
		}

		// The style is applied after the type and label are set and before the highlight styles
		// are taken from it.
		StyleState styleState = applyElementStyle(parser, element, tag);
		styleState.setHidden(true);
		parser.currentParagraph.setHighlightStyles(styleState.getBefore(), styleState.getAfter());

		// Only p elements read data-paragraphid and data-imgurl, so other tags served by this
		// handler get neither.
		if (tag.equalsIgnoreCase("p"))
		{
			String bookId = element.getAttribute("data-paragraphid");
			if (bookId != null)
			{
				parser.currentParagraph.setBookId(bookId);
			}
			String imgUrl = element.getAttribute("data-imgurl");
			// A missing or empty data-imgurl leaves the chapter id unset. Otherwise it is decoded
			// and resolved like an image source.
			if (!TextUtils.isEmpty(imgUrl)) {
				imgUrl = UrlUtils.decodeUrl(imgUrl);
				String resolvedUrl = ResourceUrls.resolve(parser.basePath + imgUrl);
				parser.currentParagraph.setChapterId(resolvedUrl);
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
				StyleState style = parser.peekStyle();
				String text = parser.textBuffer.toString();
				// code paragraphs keep their line breaks and tabs
				if (parser.currentParagraph.getType() != 21) {
					text = text.replaceAll("(\n|\t)", "");
				}

				parser.currentParagraph.appendText(text, null != style ? style.getBefore() : null,
						null != style ? style.getAfter() : null);

				parser.textBuffer.setLength(0);
			}

			// A paragraph that received no text or inline content is dropped.
			if (parser.currentParagraph.getElementCount() > 0)
			{
				parser.document.addPage(parser.currentParagraph);
			}
		}
	}
}

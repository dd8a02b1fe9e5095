package com.netease.snailread.book.html;

import com.netease.snailread.book.style.StyleState;
import com.netease.snailread.book.parse.HtmlElement;

class AnchorAction extends TagHandler
{
	String		linkTarget;

	private static boolean isAbsoluteUrl(String url)
	{
		if (url.startsWith("http://") || url.startsWith("https://")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}

		return false;
	}

	@Override
	protected void onStart(HtmlParseHandler parser, HtmlElement element, String tag)
	{
		// Outside a capturing block the anchor is ignored and linkTarget keeps its previous value.
		if (parser.capturing)
		{
			applyElementStyle(parser, element, tag);

			linkTarget = element.getAttribute("href"); //$NON-NLS-1$
			if (linkTarget == null || linkTarget.trim().length() == 0)
			{
				linkTarget = ""; //$NON-NLS-1$
			}
			else
			{
				// relative targets are cut at the first dot after any leading "./" or "../" prefix
				if (!isAbsoluteUrl(linkTarget))
				{
					// For example, "chapter2.html#note" becomes "chapter2". A target without a dot
					// is kept whole.
					int start = 0;
					while (linkTarget.startsWith("./", start) || linkTarget.startsWith("../", start)) //$NON-NLS-1$ //$NON-NLS-2$
					{
						start += linkTarget.startsWith("./", start) ? 2 : 3; //$NON-NLS-1$
					}
					int i = linkTarget.indexOf(".", start); //$NON-NLS-1$
					if (i != -1)
					{
						linkTarget = linkTarget.substring(0, i);
					}
				}
			}
		}
	}

	@Override
	protected void onEnd(HtmlParseHandler parser)
	{
		// Only buffered text becomes the link label. Newlines and tabs are stripped, and other
		// whitespace stays. With no paragraph open yet the label is dropped, as SpanAction drops
		// such text, and the buffer is still cleared.
		if (parser.textBuffer.length() > 0)
		{
			if (parser.currentParagraph != null)
			{
				StyleState style = parser.peekStyle();
				parser.currentParagraph.appendLink(parser.textBuffer.toString().replaceAll("(\n|\t)", ""), linkTarget, //$NON-NLS-1$ //$NON-NLS-2$
						null != style ? style.getBefore() : null, null != style ? style.getAfter() : null);
			}

			parser.textBuffer.setLength(0);
			linkTarget = null;
		}
	}
}

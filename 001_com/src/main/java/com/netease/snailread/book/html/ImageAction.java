package com.netease.snailread.book.html;

import android.text.TextUtils;
import android.util.Log;

import com.netease.commonreader.css.style.CssStyle;
import com.netease.commonreader.layout.TextPage;
import com.netease.common.Logger;
import com.netease.snailread.book.style.StyleState;
import com.netease.snailread.book.url.UrlUtils;
import com.netease.snailread.book.parse.util.ResourceUrls;
import com.netease.snailread.book.parse.HtmlElement;

/**
 * Turns an image element into page content. The source is looked up with the configured attribute
 * name and fallback, URL-decoded, dropped if it is an http or https address, and otherwise
 * resolved against the base path. The image is then handled in one of four ways. It is parked for
 * the next paragraph, added as its own page with alt text and size, added as a bare image page, or
 * appended inline to the open paragraph.
 */
class ImageAction extends TagHandler
{
	private final String		attrName;
	private final String		fallbackValue;

	ImageAction(String attrName, String fallbackName)
	{
		this.attrName = attrName;
		this.fallbackValue = fallbackName;
	}

	@Override
	protected void onStart(HtmlParseHandler parser, HtmlElement element, String tag)
	{
		String src = parser.findInheritedAttribute(element, this.attrName, this.fallbackValue);
		if (src == null)
		{
			return;
		}

		src = UrlUtils.decodeUrl(src);
		if (src.toLowerCase().startsWith("http://") || src.toLowerCase().startsWith("https://"))
		{
			Logger.log("PrisXHTMLTagImageAction", "\u56fe\u7247\u65e0\u6cd5\u663e\u793a: \u8fdc\u7a0b\u5730\u5740"); //$NON-NLS-1$ //$NON-NLS-2$
			Log.w("PrisXHTMLTagImageAction", "img path err: prefix=" + (parser.basePath != null ? parser.basePath : "")); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		// The base path is joined by plain concatenation, so base "Text/" and "../img/a.png" are
		// passed on as "Text/../img/a.png".
		src = ResourceUrls.resolve(parser.basePath + src);
		StyleState style = applyElementStyle(parser, element, tag);
		if (parser.currentParagraph != null && style != null)
		{
			// floated images are kept for the next paragraph
			CssStyle css = style.getBefore();
			if (css != null && css.hasFloatMode() && css.getFloatMode() != 4)
			{
				// ImageAction sets currentTag and styleRules together, and ParagraphAction's
				// onStart reads both and clears them, so a parked image is used once.
				parser.currentTag = src;
				parser.styleRules = new CssStyle[] { css, style.getAfter() };
				return;
			}
		}

		String styleValue = element.getAttribute("style"); //$NON-NLS-1$
		String clsValue = element.getAttribute("class");
		boolean justifiedHeader = false;
		// A standalone page is made when the element has a style attribute, a page span has set
		// preserveWhitespace, or the class list has img-normal or paragraph-img. The full-screen
		// class is checked only inside this branch.
		if (styleValue != null || parser.preserveWhitespace || hasClass(clsValue, "img-normal") || hasClass(clsValue, "paragraph-img")) //$NON-NLS-1$
		{
			if (hasClass(clsValue, "full-screen")) //$NON-NLS-1$
			{
				justifiedHeader = true;
			}

			TextPage imagePage = new TextPage(null);
			// The open paragraph lends its book id only while capturing.
			if (parser.capturing && parser.currentParagraph != null)
			{
				imagePage.setBookId(parser.currentParagraph.getBookId());
			}
			imagePage.setRawText(src);
			imagePage.setType((byte) 10);
			String altText = element.getAttribute("alt"); //$NON-NLS-1$
			if (altText == null)
			{
				imagePage.setAnchorText(""); //$NON-NLS-1$
			}
			else
			{
				imagePage.setAnchorText(altText.trim());
			}

			// Both data-width and data-height must be present. For example, "300" and "200" give
			// padding 300 and 200, while a non-numeric value is printed and leaves padding unset.
			final float[] imageSize = parseImageSize(element);
			if (imageSize != null)
			{
				imagePage.setPadding(imageSize[0], imageSize[1]);
			}

			if (parser.preserveWhitespace || justifiedHeader)
			{
				imagePage.setUnderlined(true);
				imagePage.setJustified(justifiedHeader);
			}
			parser.document.addPage(imagePage);
			return;
		}

		// Without markers or an open paragraph, the image still gets a page of its own, with no
		// alt text or size.
		if (parser.currentParagraph == null)
		{
			TextPage imagePage = new TextPage(null);
			imagePage.setRawText(src);
			imagePage.setType((byte) 10);
			parser.document.addPage(imagePage);
			return;
		}

		parser.currentParagraph.appendImage(src, style.getBefore(), style.getAfter());
	}

	@Override
	protected void onEnd(HtmlParseHandler parser)
	{
	}

	private float[] parseImageSize(HtmlElement element) {
		String width = element.getAttribute("data-width");
		String height = element.getAttribute("data-height");
		if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
			try {
				return new float[]{Float.parseFloat(width), Float.parseFloat(height)};
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}

/*
 * Base class for per-tag handlers, supplying the start and end hooks and the CSS lookup they
 * share. applyElementStyle computes two CssStyle values for an element, one with plain keys and
 * one using the .nightMode keys for color classes, merges them onto the parser's current
 * StyleState and keeps the result, which HtmlParseHandler pushes after onStart. Rule lookups check
 * the chapter's start cursor, filled from style blocks, before its end cursor, filled from the
 * default stylesheet.
 */
package com.netease.snailread.book.html;

import com.netease.commonreader.css.style.CssStyle;
import com.netease.commonreader.css.style.ElementTypes;
import com.netease.snailread.book.parse.HtmlElement;
import com.netease.snailread.book.style.StyleState;

public abstract class TagHandler {

	/**
	 * Holds the last state this instance computed; stays null if applyElementStyle is never
	 * called.
	 */
	private StyleState style;

	protected abstract void onEnd(HtmlParseHandler parser);

	protected abstract void onStart(HtmlParseHandler parser,
			HtmlElement element, String tag);

	public StyleState applyElementStyle(HtmlParseHandler parser,
			HtmlElement e, String tag) {
		CssStyle[] styles = new CssStyle[2];

		// Index 0 becomes the before style and index 1 the after style in StyleState.merge.
		styles[0] = computeStyle(false, parser, e, tag);
		styles[1] = computeStyle(true, parser, e, tag);

		StyleState ss = StyleState.merge(parser.peekStyle(), styles);

		style = ss;

		return ss;
	}

	public CssStyle computeStyle(boolean isHighlight, HtmlParseHandler parser,
			HtmlElement e, String curTag) {
		byte elementId = ElementTypes.getTagId(curTag);
		CssStyle s = null;
		
		// Sources are merged in this order: the inline style attribute, then "#id" rules, then
		// class rules, then rules for the bare tag name.
		String styleValue = e.getAttribute("style");
		if (styleValue != null) {
			s = CssStyle.parse(styleValue, elementId);
		}

		if (s == null) {
			s = new CssStyle(elementId);
		}
		
		String id = e.getAttribute("id");
		if(id != null){
			String key = "#"+id;
			CssStyle css = parser.document.getStartCursor().getRule(key);
			if(css != null){
				s = CssStyle.merge(s, css);
			}
			css = parser.document.getEndCursor().getRule(key);
			if(css != null){
				s = CssStyle.merge(s, css);
			}
		}
		
		String classes = e.getAttribute("class");
		String[] classesArray = null;
		if(classes != null && classes.trim().length() > 0){
			// Splitting on single spaces yields empty pieces for runs of spaces; those are skipped
			// below.
			classesArray = classes.split(" ");
		}
		
		if(classesArray != null){
			for (int i = 0; i < classesArray.length; i++) {
				if(classesArray[i].trim().length() == 0){
					continue;
				}
				
				s = applyClassStyle(isHighlight, parser, s, classesArray[i],
						curTag);
			}
		}
		
		CssStyle css = parser.document.getStartCursor().getRule(curTag);
		if(css != null){
			s = CssStyle.merge(s, css);
		}
		
		css = parser.document.getEndCursor().getRule(curTag);
		if(css != null){
			s = CssStyle.merge(s, css);
		}
		
		return s;
	}

	private CssStyle applyClassStyle(boolean isHighlight, HtmlParseHandler parser,
			CssStyle s, String classValue, String curTag) {

		String key;
		// Example with tag "p" and class "text-color": when isHighlight is true the keys tried are
		// ".nightMode p.text-color" and then ".nightMode .text-color"; otherwise "p.text-color"
		// and ".text-color". Classes without "color" in the name always use the plain keys.
		if(classValue.indexOf("color") != -1 && isHighlight){
			key = ".nightMode " + curTag + "." + classValue;
		}else{
			key = curTag + "." + classValue;
		}
		CssStyle css = parser.document.getStartCursor().getRule(key);
		if(css != null){
			s = CssStyle.merge(s, css);
		}
		css = parser.document.getEndCursor().getRule(key);
		if(css != null){
			s = CssStyle.merge(s, css);
		}
		
		
		if(classValue.indexOf("color") != -1 && isHighlight){
			key = ".nightMode " +  "." + classValue;
		}else{
			key = "." + classValue;
		}
		css = parser.document.getStartCursor().getRule(key);
		if(css != null){
			s = CssStyle.merge(s, css);
		}
		css = parser.document.getEndCursor().getRule(key);
		if(css != null){
			
			// For this one class key the merge arguments are swapped, so its end-cursor rule is
			// combined in the opposite order to every other rule.
			if(key.equals(".yd-copyright")){
				s = CssStyle.merge(css, s);
			}else {
				s = CssStyle.merge(s, css);
			}
		}
		
		return s;
	}

	/**
	 * Exact, case-sensitive match against space-separated names; null or blank input gives false.
	 */
	public boolean hasClass(String classes, String targetClass) {
		if(classes==null || classes.trim().length()==0){
			return false;
		}
		String[] classesArray = classes.split(" ");
		for (int i = 0; i < classesArray.length; i++) {
			if(classesArray[i].equals(targetClass)){
				return true;
			}
		}
		return false;
	}

	public StyleState getStyle() {
		return style;
	}
}

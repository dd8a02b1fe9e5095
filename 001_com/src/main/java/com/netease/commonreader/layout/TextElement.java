/*
 * Describes one layout unit, such as a character, a supplementary code point, a comment marker or
 * an image. It carries a type, two styles, geometry fields and indices into the owning page's link
 * and comment lists. The static classify method chooses the type for a single char, and printable
 * is fixed at construction from whether that type is a text type.
 */
package com.netease.commonreader.layout;

import com.netease.commonreader.css.style.CssStyle;

/**
 * 版面布局单元
 * 
 */
public class TextElement {
    public final ElementType type;

    private CssStyle normalStyle;
    private CssStyle highlightStyle;

    public float width, height;
    public float offsetX, offsetY;
    public float baseline;

    public int charIndex;
    public int linkIndex; // 第一个链接为0，依次增加
    public int commentIndex; // 第一个评论为0，依次增加

    public char character;
    private boolean printable;
    public int codePoint;
    public boolean wrapAfter;
    public boolean link;
    public String imageUrl;

    public static enum ElementType {
        NORMAL, ENGLISH, DIGIT, COMMENT, PUNCTUATION, IMAGE, LEFT_PUNCTUATION, EXTRA,
    }

    /**
     * Code-point constructor: styles stay null, linkIndex stays 0 and commentIndex is set to -1,
     * so getStyle returns null for elements built this way.
     */
    public TextElement(ElementType type, int codePoint, int charIndex) {
        this.type = type;
        this.codePoint = codePoint;
        this.charIndex = charIndex;

        this.commentIndex = -1;
        this.printable = isTextType();
    }

    public TextElement(ElementType type, boolean link, char character, int charIndex, int linkIndex,
            int commentIndex, String imgUrl, CssStyle normalStyle, CssStyle highlightStyle) {
        this.type = type;
        this.link = link;
        this.character = character;
        this.charIndex = charIndex;
        this.linkIndex = linkIndex;
        this.commentIndex = commentIndex;
        this.imageUrl = imgUrl;
        // A missing style is replaced by a fresh default CssStyle, so getStyle never returns null
        // for elements built by this constructor.
        if (normalStyle == null) {
            this.normalStyle = new CssStyle((byte) 0);
        } else {
            this.normalStyle = normalStyle;
        }
        if (highlightStyle == null) {
            this.highlightStyle = new CssStyle((byte) 0);
        } else {
            this.highlightStyle = highlightStyle;
        }
        // Computed once from the final type field; because type is final, the value cannot drift.
        this.printable = isTextType();
    }

    public CssStyle getStyle(boolean isHighlight) {
        return isHighlight ? highlightStyle : normalStyle;
    }

    public boolean isPrintable() {
        return printable;
    }

    public boolean isTextType() {
        // COMMENT, IMAGE and EXTRA are non-text types, so TextPage's plain-text methods skip them.
        return type == ElementType.NORMAL || type == ElementType.ENGLISH
                || type == ElementType.PUNCTUATION || type == ElementType.DIGIT
                || type == ElementType.LEFT_PUNCTUATION;
    }

    public boolean hasSupplementaryCodePoint() {
        return isSupplementaryCodePoint(codePoint);
    }

    public static boolean isSupplementaryCodePoint(int codepoint) {
        // Character.charCount returns 2 for code points at or above U+10000, which need a
        // surrogate pair, and 1 otherwise.
        return Character.charCount(codepoint) > 1;
    }

    /**
     * 是否为英文字母
     */
    public boolean isEnglish() {
        return (type == ElementType.ENGLISH);
    }

    /**
     * 是否为数字
     */
    public boolean isDigit() {
        return (type == ElementType.DIGIT);
    }

    public static ElementType classify(char character) {
        // Checks run in this order: Latin letter, trailing punctuation, opening punctuation,
        // digit, then NORMAL. For example 'a' gives ENGLISH, '，' gives PUNCTUATION, '《' gives
        // LEFT_PUNCTUATION, and '7' gives DIGIT. Character.isDigit also accepts full-width and
        // other Unicode digits.
        if (isLatinLetter(character)) {
            return ElementType.ENGLISH;
        } else if (isPunctuation(character)) {
            return ElementType.PUNCTUATION;
        } else if (isLeftPunctuation(character)) {
            return ElementType.LEFT_PUNCTUATION;
        } else if (Character.isDigit(character)) {
            return ElementType.DIGIT;
        } else {
            return ElementType.NORMAL;
        }
    }

    public static boolean isPunctuation(char character) {
        // Trailing marks, ASCII and full-width, including the plain double quote and the closing
        // curly quotes.
        if (character == ',' || character == '.' || character == ';' || character == ':'
                || character == '\"' || character == '?' || character == '!' || character == ')'
                || character == '，' || character == '。' || character == '；' || character == '：'
                || character == '、' || character == '？' || character == '！' || character == '）'
                || character == '》' || character == '>' || character == '…' || character == '”'
                || character == '’') {
            return true;
        }
        return false;
    }

    public static boolean isLeftPunctuation(char character) {
        // Opening marks only; the plain ASCII double quote is classified as trailing punctuation
        // above.
        if (character == '“' || character == '<' || character == '《' || character == '(' || character == '（') {
            return true;
        }
        return false;
    }

    public static boolean isLatinLetter(char character) {
        return character >= 'A' && character <= 'Z' || character >= 'a' && character <= 'z';
    }
}

/*
 * Finds where a word may take a hyphenated line break, through one lazily created
 * PatternHyphenator. hyphenate pads and normalizes the word, lets the subclass mark candidate
 * breaks from its patterns, then applies letter and edge rules. Without loaded patterns, only
 * explicit and soft hyphens yield breaks.
 */
package com.netease.commonreader.hyphen;

/**
 * 断字：计算单词中可以断开的位置。
 */
public abstract class Hyphenator {

    private static Hyphenator instance;

    public static Hyphenator getInstance() {
        if (instance == null) {
            instance = new PatternHyphenator();
        }
        return instance;
    }

    protected Hyphenator() {

    }

    public abstract void loadPatterns(String language);

    public abstract void clear();

    /**
     * 获取某个单词 的可发断点字符
     */
    public BreakMask hyphenate(String word) {
        int length = word.length();
        boolean[] letters = new boolean[length];
        // The vector has a space at each end, non-letters become spaces and letters are
        // lowercased, so "Top-up" becomes " top up ".
        char[] vector = new char[length + 2];
        char[] chars = word.toCharArray();
        vector[0] = ' ';
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            if (c == '\'' || c == '^' || Character.isLetter(c)) {
                letters[i] = true;
                c = Character.toLowerCase(c);
                vector[i + 1] = c;
            } else {
                vector[i + 1] = ' ';
            }
        }
        vector[length + 1] = ' ';

        BreakMask result = new BreakMask(length + 2);
        boolean[] breaks = result.breaks;
        int vectorLength = length + 2;
        markHyphens(vector, breaks, vectorLength);

        // breaks[i] is the gap before chars[i], and cp indexes the character before that gap. Each
        // side must keep two characters, so "table" can break only at i = 2 or 3.
        for (int i = 0, cp = -1; i <= length; i++, cp++) {
            if (i < 2 || i > (length - 2)) {
                breaks[i] = false;
            } else {
                switch (chars[cp]) {
                    case '-':
                        // After an explicit hyphen, a break needs two letters before the hyphen
                        // and two after it.
                        breaks[i] = i >= 3 && letters[i-3] && letters[i-2] && letters[i] && letters[i+1];
                        break;
                    case '\u00AD':
                        breaks[i] = true;
                        break;
                    default:
                        // A pattern break survives only with letters on both sides, two each.
                        breaks[i] = breaks[i] && letters[i-2] && letters[i-1] && letters[i] && letters[i+1];
                }
            }
        }

        return result;
    }

    protected abstract void markHyphens(char[] chars, boolean[] breaks, int length);

}

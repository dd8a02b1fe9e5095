package com.netease.snailread.book.hyphen;

public abstract class Hyphenator {
    private static Hyphenator instance;

    /**
     * Lazily creates a TrieHyphenator on the first call; later calls return that same instance.
     */
    public static Hyphenator getInstance() {
        if (Hyphenator.instance == null) {
            Hyphenator.instance = new TrieHyphenator();
        }

        return Hyphenator.instance;
    }

    protected Hyphenator() {
    }

    /**
     * Flag i allows a break before s.charAt(i). A break needs two letters on each side. A soft
     * hyphen in that range always allows one. A hard hyphen allows one after it when two letters
     * sit on both sides. For "hello" only flags 2 and 3 can be set.
     */
    public HyphenPositions hyphenate(String s) {
        int len_s = s.length();
        boolean[] letters = new boolean[len_s];
        char[] word = new char[len_s + 2];
        char[] s_chars = s.toCharArray();

        // The word is padded with a space on both sides; non-letters become spaces.
        word[0] = 32;
        for (int ls = 0; ls < len_s; ++ls) {
            char ch = s_chars[ls];
            // Apostrophe and caret count as letters, so they stay inside the word for matching.
            if (ch == 39 || ch == 94 || Character.isLetter(ch)) {
                letters[ls] = true;
                // Lowercased so pattern matching ignores case.
                word[ls + 1] = Character.toLowerCase(ch);
            } else {
                word[ls + 1] = 32;
            }
        }
        word[len_s + 1] = 32;

        // The len_s + 2 padded characters give len_s + 1 flags, indexes 0 to len_s.
        HyphenPositions result = new HyphenPositions(len_s + 2);
        boolean[] h = result.positions;

        this.applyPatterns(word, h, len_s + 2);

        // ws trails ls by one: it indexes the source character before break position ls.
        int ls = 0;
        // ws is read only once ls >= 2, so its start value of -1 is never used as an index.
        int ws = -1;
        while (ls <= len_s) {
            // Flags 0, 1, len_s - 1 and len_s always end false, which keeps two characters on each
            // side.
            if (ls >= 2 && ls <= len_s - 2) {
                switch (s_chars[ws]) {
                    case 45:
                        // ls >= 3 keeps letters[ls - 3] in range.
                        h[ls] = ls >= 3 && letters[ls - 3]
                                && letters[ls - 2] && letters[ls] && letters[ls + 1];
                        break;
                    case 173:
                        h[ls] = true;
                        break;
                    default:
                        h[ls] = h[ls] && letters[ls - 2]
                                && letters[ls - 1] && letters[ls] && letters[ls + 1];
                }
            } else {
                h[ls] = false;
            }
            ++ls;
            ++ws;
        }
        return result;
    }

    protected abstract void applyPatterns(char[] word, boolean[] h, int len_word);
}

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
        int length = s.length();
        boolean[] letters = new boolean[length];
        char[] word = new char[length + 2];
        char[] chars = s.toCharArray();

        // The word is padded with a space on both sides; non-letters become spaces.
        word[0] = 32;
        for (int ls = 0; ls < length; ++ls) {
            char ch = chars[ls];
            // Apostrophe and caret count as letters, so they stay inside the word for matching.
            if (ch == 39 || ch == 94 || Character.isLetter(ch)) {
                letters[ls] = true;
                // Lowercased so pattern matching ignores case.
                word[ls + 1] = Character.toLowerCase(ch);
            } else {
                word[ls + 1] = 32;
            }
        }
        word[length + 1] = 32;

        // The length + 2 padded characters give length + 1 flags, indexes 0 to length.
        HyphenPositions result = new HyphenPositions(length + 2);
        boolean[] positions = result.positions;

        this.applyPatterns(word, positions, length + 2);

        // ws trails ls by one: it indexes the source character before break position ls.
        int ls = 0;
        // ws is read only once ls >= 2, so its start value of -1 is never used as an index.
        int ws = -1;
        while (ls <= length) {
            // Flags 0, 1, length - 1 and length always end false, which keeps two characters on each
            // side.
            if (ls >= 2 && ls <= length - 2) {
                switch (chars[ws]) {
                    case 45:
                        // ls >= 3 keeps letters[ls - 3] in range.
                        positions[ls] = ls >= 3 && letters[ls - 3]
                                && letters[ls - 2] && letters[ls] && letters[ls + 1];
                        break;
                    case 173:
                        positions[ls] = true;
                        break;
                    default:
                        positions[ls] = positions[ls] && letters[ls - 2]
                                && letters[ls - 1] && letters[ls] && letters[ls + 1];
                }
            } else {
                positions[ls] = false;
            }
            ++ls;
            ++ws;
        }
        return result;
    }

    protected abstract void applyPatterns(char[] word, boolean[] positions, int wordLength);
}

package com.netease.snailread.book.hyphen;

import java.util.HashMap;

final class TrieHyphenator extends Hyphenator {
    private final HashMap<PatternKey, PatternKey> patterns = new HashMap<>();

    @Override
    public void applyPatterns(char[] word, boolean[] positions, int wordLength) {
        // With no patterns, no break is allowed anywhere.
        if (this.patterns.isEmpty()) {
            for (int l = 0; l < wordLength - 1; ++l) {
                positions[l] = false;
            }
        } else {
            // p[k] is the weight before word[k]. A pattern of l letters at i writes up to p[i +
            // l], so wordLength + 1 slots are enough.
            byte[] p = new byte[wordLength + 1];
            HashMap<PatternKey, PatternKey> patterns = this.patterns;
            PatternKey key = new PatternKey(word, 0, wordLength, false);
            // Look up every substring starting at i and keep the highest digit per position.
            for (int i = 0; i < wordLength - 1; ++i) {
                // The key starts as the rest of the word from i and shrinks by one character per
                // lookup, down to one character. Its hash is cleared each time because the length
                // changed.
                int l = wordLength - i + 1;
                key.assign(word, i, l - 1);
                while (--l > 0) {
                    key.length = l;
                    key.cachedHash = 0;
                    PatternKey result = patterns.get(key);
                    if (result != null) {
                        result.mergeDigits(p, i);
                    }
                }
            }
            // Odd values allow a break.
            for (int i = 0; i < wordLength - 1; ++i) {
                // p[i + 1] is the weight before word[i + 1], which is source character i, matching
                // Hyphenator's indexing.
                positions[i] = (p[i + 1] % 2 == 1);
            }
        }
    }
}

/*
 * Stores a hyphenation pattern as its letters plus one level per gap, and also serves as a
 * reusable lookup key. Equality and hashing use only the first length chars and ignore levels. An
 * unparsed key reset with setChars therefore finds the parsed pattern with the same letters in a
 * map.
 */
package com.netease.commonreader.hyphen;

/**
 * Represents a hypenation pattern.  A pattern consists of a character array
 * and a level array one element longer.
 */
public final class Pattern2 {

    final char[] chars;
    int length;
    int hash;
    private final byte[] levels;

    /**
     * Copies into the existing array, which must hold at least len chars. It resets the cached
     * hash so that hashCode recomputes it for the new letters.
     */
    void setChars(char[] word, int pos, int len) {
        System.arraycopy(word, pos, chars, 0, len);
        this.length = len;
        this.hash = 0;
    }

    /**
     * Creates a pattern from a string of characters and optional numbers.
     */
    public Pattern2(char[] pattern, int pos, int len, boolean parse) {
        if (!parse) {
            char[] chars = new char[len];
            System.arraycopy(pattern, pos, chars, 0, len);
            this.length = len;
            this.chars = chars;
            this.levels = null;
        } else {
            // Digits go to levels and other characters to chars, each digit at the index of the
            // letter after it. "2b1c" gives chars "bc" and levels {2, 1, 0}.
            int count = 0;
            for (int i = 0; i < len; i++) {
                char c = pattern[pos + i];
                if (c > '9' || c < '0') {
                    count++;
                }
            }
            char[] chars = new char[count];
            byte[] levels = new byte[count + 1];
            int j = 0;
            for (int i = 0; i < len; i++) {
                char c = pattern[pos + i];
                if (c > '9' || c < '0') {
                    chars[j++] = c;
                } else {
                    levels[j] = (byte) (c - '0');
                }
            }

            this.length = count;
            this.chars = chars;
            this.levels = levels;
        }
    }

    /**
     * Raises newLevels[offset] through newLevels[offset + length] to at least this pattern's
     * levels, keeping the higher value at each gap. Levels {0, 1, 0} at offset 3 lift newLevels[4]
     * to at least 1. Only a parsed pattern has levels to merge.
     */
    void mergeLevels(byte[] newLevels, int offset) {
        for (int i = 0, len = length, j = offset; i <= len; i++, j++) {
            byte b = levels[i];
            if (newLevels[j] < b) {
                newLevels[j] = b;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        Pattern2 other = (Pattern2) obj;
        int len = length;
        if (len == other.length) {
            char[] chars = this.chars;
            char[] chars2 = other.chars;
            while (len-- != 0) {
                if (chars[len] != chars2[len]) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        int hash = this.hash;
        // 0 means not yet computed. The hash folds the chars from last to first with multiplier
        // 31.
        if (hash == 0) {
            char[] chars = this.chars;
            int len = length;
            while (len-- != 0) {
                hash = (hash * 31) + chars[len];
            }
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public String toString() {
        // Levels are printed before each char, so "2b1c" prints as "2b1c0". An unparsed key prints
        // only its chars.
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (levels != null) {
                buffer.append(levels[i]);
            }
            buffer.append(chars[i]);
        }
        if (levels != null) {
            buffer.append(levels[length]);
        }
        return buffer.toString();
    }
}

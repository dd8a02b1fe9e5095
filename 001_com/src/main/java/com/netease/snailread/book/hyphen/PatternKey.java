/*
 * Keys a hyphenation pattern table by letters only, so a word substring can find its pattern and
 * that pattern's digit weights. A compact key splits pattern text into letters, the digit before
 * each letter and one trailing digit. A non-compact key copies raw characters and is reused for
 * lookups by changing length and cachedHash. equals and hashCode read only the first length
 * characters, so a lookup key can shrink without copying.
 */
package com.netease.snailread.book.hyphen;

public final class PatternKey {
    final char[] chars;
    private final byte[] digits;
    int length;
    int cachedHash;

    /**
     * to is a count, not an end index. The hash is reset so hashCode recomputes it for the new
     * contents.
     */
    void assign(char[] word, int from, int to) {
        System.arraycopy(word, from, this.chars, 0, to);
        this.length = to;
        this.cachedHash = 0;
    }

    public PatternKey(char[] p, int from, int to, boolean compact) {
        if (compact) {
            // Split the pattern into its letters and the digit weights between them.
            int cnt = 0;
            for (int i = 0; i < to; ++i) {
                char c = p[from + i];
                if (c > 57 || c < 48) {
                    ++cnt;
                }
            }

            char[] letters = new char[cnt];
            // One slot per gap, including both ends: "a1b" gives letters "ab" and digits [0, 1,
            // 0].
            byte[] digits = new byte[cnt + 1];
            cnt = 0;
            for (int i = 0; i < to; ++i) {
                char c = p[from + i];
                if (c > 57 || c < 48) {
                    letters[cnt++] = c;
                } else {
                    digits[cnt] = (byte) (c - 48);
                }
            }
            this.length = cnt;
            this.chars = letters;
            this.digits = digits;
        } else {
            char[] letters = new char[to];
            System.arraycopy(p, from, letters, 0, to);
            this.length = to;
            this.chars = letters;
            this.digits = null;
        }
    }

    void mergeDigits(byte[] word, int from) {
        // Raises each of the length + 1 word weights from position from to the pattern's digit if
        // that is higher. This needs a compact key, because only compact keys have digits.
        int pos = this.length + 1;
        byte[] digits = this.digits;
        for (int i = 0; i < pos; ++i) {
            byte digit = digits[i];
            if (word[from + i] < digit) {
                word[from + i] = digit;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        PatternKey key = (PatternKey) obj;
        int pos = this.length;
        if (pos == key.length) {
            while (pos != 0 && this.chars[pos - 1] == key.chars[pos - 1]) {
                --pos;
            }
            eq = pos == 0;
        }
        return eq;
    }

    @Override
    public int hashCode() {
        int h = this.cachedHash;
        // Zero marks the hash as not yet computed, so a key whose hash is zero recomputes it on
        // every call.
        if (h == 0) {
            int pos = this.length;
            char[] __chars = this.chars;
            while (true) {
                if (pos == 0) {
                    break;
                }
                --pos;
                h = 31 * h + __chars[pos];
            }
            this.cachedHash = h;
        }
        return h;
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        for (int pos = 0; pos < this.length; ++pos) {
            if (this.digits != null) {
                res.append(this.digits[pos]);
            }
            res.append(this.chars[pos]);
        }
        if (this.digits != null) {
            res.append(this.digits[this.length]);
        }
        return res.toString();
    }
}

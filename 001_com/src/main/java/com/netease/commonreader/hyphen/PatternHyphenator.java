/*
 * Implements the pattern search: patterns from an asset file are kept in a map, and every pattern
 * starting at each position of the padded word is looked up. Levels from all matches are merged by
 * maximum. An odd level at a gap marks a candidate break.
 */
package com.netease.commonreader.hyphen;

import android.content.res.AssetManager;

import com.netease.commonreader.cache.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Hyphenator backed by patterns loaded from the assets.
 */
final class PatternHyphenator extends Hyphenator {

    /**
     * Loaded patterns, each mapped to itself for lookup
     */
    private final HashMap<Pattern2, Pattern2> patterns;

    PatternHyphenator() {
        this.patterns = new HashMap<>();
    }

    void addPattern(Pattern2 pattern) {
        // Mapping each pattern to itself lets a lookup with an unparsed key get back an instance
        // that carries levels. For equal letters, the later pattern is returned.
        patterns.put(pattern, pattern);
    }

    @Override
    public void loadPatterns(String language) {
        if (language != null) {
            InputStream is = null;
            try {
                AssetManager am = AppContextHolder.getAppContext().getAssets();
                is = am.open("extra/" + language + ".pattern");
                final PatternLoader loader = new PatternLoader(this);
                loader.load(is);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void clear() {
        patterns.clear();
    }

    @Override
    public void markHyphens(char[] chars, boolean[] breaks, int vectorLength) {
        if (patterns.isEmpty()) {
            for (int i = 0, bl = vectorLength - 1; i < bl; i++) {
                breaks[i] = false;
            }
        } else {
            byte[] levels = new byte[vectorLength + 1];
            HashMap<Pattern2, Pattern2> patterns = this.patterns;
            // Created with vectorLength chars, so its array can hold any suffix copied in by
            // setChars.
            Pattern2 pat = new Pattern2(chars, 0, vectorLength, false);
            for (int i = 0, bl = vectorLength - 1; i < bl; i++) {
                // For start i, the suffix of vectorLength - i chars is copied once, then tried at
                // every length down to 1.
                int l = vectorLength - i + 1;
                pat.setChars(chars, i, l - 1);
                // try every prefix of the remaining characters, longest first
                while (--l > 0) {
                    pat.length = l;
                    pat.hash = 0;
                    Pattern2 patCached = patterns.get(pat);
                    if (patCached != null) {
                        patCached.mergeLevels(levels, i);
                    }
                }
            }
            for (int i = 0, bl = vectorLength - 1; i < bl; i++) {
                // levels[i + 1] is the gap before vector[i + 1], which is word character i because
                // of the leading space.
                breaks[i] = (levels[i + 1] & 0x01) == 1;
            }
        }
    }
}

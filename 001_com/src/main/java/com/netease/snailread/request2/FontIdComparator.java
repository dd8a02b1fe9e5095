/*
 * Orders FontInfo objects by ascending id for the merged font list.
 */
package com.netease.snailread.request2;

import com.netease.snailread.font.FontInfo;

import java.util.Comparator;

class FontIdComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareById((FontInfo) o1, (FontInfo) o2);
    }

    public int compareById(FontInfo o1, FontInfo o2) {
        // Comparing with < and > instead of subtracting keeps long ids from overflowing the int
        // result.
        if (o1.getId() < o2.getId()) {
            return -1;
        } else if (o1.getId() > o2.getId()) {
            return 1;
        } else {
            return 0;
        }
    }
}

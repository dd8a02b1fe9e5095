/*
 * Holds one break flag for each gap between characters; any index at or beyond the array reads as
 * no break.
 */
package com.netease.snailread.book.hyphen;

public final class HyphenPositions {
    final boolean[] positions;

    public HyphenPositions(int length) {
        this.positions = new boolean[length - 1];
    }

    public boolean isHyphenAt(int index) {
        return index < this.positions.length && this.positions[index];
    }
}

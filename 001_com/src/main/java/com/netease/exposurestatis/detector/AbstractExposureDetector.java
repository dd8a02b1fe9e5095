package com.netease.exposurestatis.detector;

public abstract class AbstractExposureDetector implements ExposureDetector {

    /**
     * Share of the item's own length that must fall inside the range, 0.5 by default.
     */
    protected float threshold = 0.5f;

    /**
     * Checks whether the range [s2, e2] lies inside [s, e], covers it,
     * or overlaps it by at least the threshold share of its own length.
     */
    protected boolean isSufficientOverlap(int s, int e, int s2, int e2) {
        boolean insideRange = (s2 >= s && e2 <= e) || (s2 < s && e2 > e);
        boolean enough = insideRange;
        // An empty or inverted item range skips the division and counts as not enough.
        if (!insideRange && e2 > s2) {
            int start = Math.max(s, s2);
            int end = Math.min(e, e2);
            // Range [0, 100] and item [80, 120] overlap by 20 of 40, giving 0.5, which meets the
            // default threshold.
            float rate = (end - start) * 1.0f / (e2 - s2);
            enough = rate >= threshold;
        }
        return enough;
    }

    /**
     * Checks whether the range [s2, e2] lies completely outside [s, e].
     */
    protected boolean isDisjoint(int s, int e, int s2, int e2) {
        // The comparisons are strict, so an item touching an edge, such as s2 == e, is not
        // disjoint.
        return s2 > e || e2 < s;
    }
}

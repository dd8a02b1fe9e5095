/*
 * Records how far a trim has progressed and derives the remaining time from elapsed time and items
 * done, reporting it through the onEstimate hook. markFinished is the stop signal that trim loops
 * poll.
 */
package com.netease.cache;

public class ProgressTracker {

    boolean finished;
    boolean estimating;
    /**
     * -1 until setEstimate first runs; it then holds the largest count seen, with its size in
     * estimate.
     */
    int maxCount = -1;
    int count;
    long estimate = -1;
    long size;
    long startTime;


    public ProgressTracker() {
        super();
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void markFinished() {
        finished = true;
    }


    public void markStart() {
        startTime = System.currentTimeMillis();
    }


    public final void setEstimate(int count, long size) {

        // Later calls made as a trim shrinks the cache are ignored, so the starting totals remain
        // the baseline.
        if (maxCount < count) { // remember biggest
            maxCount = count;
            this.estimate = size;
        }
    }

    public final void addProgress(int count, long size) {
        this.count += count;
        this.size += size;

        refreshEstimate();
    }

    private void refreshEstimate() {
        if (estimating && !finished) {
            long estTime = -1;
            if (maxCount > count) {
                long period = System.currentTimeMillis() - startTime;
                // Example: 2000 ms elapsed, 50 done out of 200 gives 2000 * 150 / 50 = 6000 ms
                // left. When no work remains, -1 is reported.
                estTime = period * (maxCount - count) / count;
            }
            onEstimate(estTime);
        }
    }

    protected void onEstimate(long period) {
    }

    /**
     * Only reports 0 through onEstimate; the finished flag is set by markFinished alone.
     */
    public void finish() {
        onEstimate(0);
    }
}

/*
 * Tracks a page count for each chapter listed by a ChapterIndex and turns the counts into global
 * page offsets. reload rebuilds every collection from the source, registering each non-empty group
 * with a count of zero and queueing it as pending. applyResults, markLoaded and recordPages then
 * fill in counts and drop names from the pending and deferred queues. Counts live in an
 * insertion-ordered map, so chapter order drives both the total and the offsets. The book counts
 * as complete only when nothing is pending or deferred and the total is positive.
 */
package com.netease.commonreader.cache;

import android.text.TextUtils;

import com.netease.commonreader.core.layout.ChapterEntry;
import com.netease.commonreader.layout.ChapterIndex;
import com.netease.commonreader.layout.ReadingState;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTracker {
    /**
     * Groups still waiting for a page count, in source order; peekPending reads the head but never
     * removes it.
     */
    private List<String> pendingNames;
    /**
     * Groups whose load reported they were still downloading; they block completion until
     * markLoaded or recordPages removes them.
     */
    private List<String> deferredNames;

    /**
     * Insertion-ordered, so iteration follows chapter order, which the offset sums depend on; a
     * zero count means the count is not known yet.
     */
    private Map<String, Integer> pageCounts;
    /**
     * First global page of each group, read by getOffset without taking a lock.
     */
    private Map<String, Integer> offsets;
    private ChapterIndex source;

    /**
     * Sum of all counts, or -1 when stale; every write to pageCounts resets it, so the next
     * getTotalPages sums again.
     */
    private volatile int cachedTotal = -1;
    private int pendingCount = 0;

    public DownloadTracker() {
        reload();
    }

    /**
     * Returns the cached sum when valid, otherwise sums pageCounts under its lock and caches the
     * result; with A=10, B=5 and C=0 the result is 15.
     */
    public int getTotalPages() {
        int total;
        if (cachedTotal > -1) {
            total = cachedTotal;
        } else {
            synchronized(pageCounts) {
                total = 0;
                Collection<Integer> counts = pageCounts.values();
                for (Integer count : counts) {
                    total += count.intValue();
                }
                cachedTotal = total;
            }
        }
        return total;
    }

    /**
     * Maps a section within a group to a global page: a group at offset 15 with section 2 gives
     * 17. Returns -1 when the group has no offset, for example when recomputeOffsets stopped
     * before it.
     */
    public int getOffset(String group, int section) {
        if (offsets != null && offsets.containsKey(group)) {
            return offsets.get(group).intValue() + section;
        } else {
            return -1;
        }
    }

    public void setSource(ChapterIndex source) {
        this.source = source;
        reload();
    }

    /**
     * Replaces every collection with an empty one before reading the source, so a null source
     * leaves the tracker empty and never complete. Groups with empty names are skipped.
     */
    public void reload() {
        pageCounts = new LinkedHashMap<String, Integer>();
        cachedTotal = -1;
        pendingNames = new LinkedList<String>();
        deferredNames = new LinkedList<String>();
        offsets = new ConcurrentHashMap<String, Integer>();

        if (source == null)
            return;

        List<ChapterEntry> chapters = source.getChapters();
        if (chapters != null && chapters.size() > 0) {
            for (ChapterEntry chapter : chapters) {
                String group = chapter.group;
                if (!TextUtils.isEmpty(group)) {
                    synchronized(pageCounts) {
                        pageCounts.put(group, 0);
                    }
                    synchronized(pendingNames) {
                        pendingNames.add(group);
                    }
                }
            }
        }
    }

    /**
     * Stores counts already known from a list of ReadingState: only positive counts for groups
     * that reload registered are kept, and those groups leave the pending queue so they are not
     * loaded again. A null list is ignored.
     */
    public void applyResults(List<ReadingState> results) {
        if (results != null) {
            for (ReadingState state : results) {
                String name = state.getChapterId();
                if (state.getPageCount() > 0 && pageCounts.containsKey(name)) {
                    synchronized(pageCounts) {
                        pageCounts.put(name, state.getPageCount());
                        cachedTotal = -1;
                    }
                    synchronized(pendingNames) {
                        pendingNames.remove(name);
                    }
                }
            }
        }
    }

    /**
     * Returns the first pending group without removing it, or null when there is none; until a
     * count is recorded for that group, every call returns the same name.
     */
    public String peekPending() {
        String name = null;

        if (pendingNames != null) {
            synchronized(pendingNames) {
                if (pendingNames.size() > 0)
                    name = pendingNames.get(0);
            }
        }

        return name;
    }

    public boolean hasPending() {
        boolean hasPending = false;

        if (pendingNames != null) {
            synchronized(pendingNames) {
                hasPending = pendingNames.size() > 0;
            }
        }

        return hasPending;
    }

    public boolean hasDeferred() {
        boolean hasDeferred = false;

        if (deferredNames != null) {
            synchronized(deferredNames) {
                hasDeferred = deferredNames.size() > 0;
            }
        }

        return hasDeferred;
    }

    /**
     * Needs a positive total, so a tracker whose chapters all report zero pages never completes.
     */
    public boolean isComplete() {
        return !hasPending() && !hasDeferred() && getTotalPages() > 0;
    }

    /**
     * Stores a loaded chapter's count and its offset, then removes it from both queues. The offset
     * is summed before the new count is stored, and a name not yet in the map gets the sum of all
     * stored counts and is appended at the end.
     */
    public void markLoaded(String name, int pageCount) {
        if (pageCounts == null)
            pageCounts = new LinkedHashMap<String, Integer>();

        cachedTotal = -1;

        // The offset is the sum of the counts of the chapters stored ahead of this name. With
        // A=10 and B=5 stored, C gets offset 15.
        int initialOffset = 0;
        synchronized(pageCounts) {
            Iterator<Map.Entry<String, Integer>> i = pageCounts.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, Integer> entry = i.next();
                if (entry.getKey().equals(name))
                    break;
                initialOffset += entry.getValue().intValue();
            }
        }
        offsets.put(name, initialOffset);

        synchronized(pageCounts) {
            pageCounts.put(name, pageCount);
            cachedTotal = -1;
        }

        synchronized(pendingNames) {
            pendingNames.remove(name);
        }

        synchronized(deferredNames) {
            deferredNames.remove(name);
        }
    }

    /**
     * With keepLess false an existing positive count wins: if A holds 10, recordPages(A, 3, false)
     * keeps 10 while recordPages(A, 3, true) stores 3. An empty name is ignored.
     */
    public void recordPages(String name, int pageCount, boolean keepLess) {
        if (TextUtils.isEmpty(name))
            return;
        if (pageCounts == null)
            pageCounts = new LinkedHashMap<String, Integer>();

        cachedTotal = -1;

        // a positive stored count is only overwritten when forced
        if (!keepLess
                && pageCounts.containsKey(name)
                && pageCounts.get(name).intValue() > 0) {
            return;
        }

        synchronized(pageCounts) {
            pageCounts.put(name, pageCount);
            cachedTotal = -1;
        }

        synchronized(pendingNames) {
            pendingNames.remove(name);
        }

        synchronized(deferredNames) {
            deferredNames.remove(name);
        }

        // if complete, get offsets, or, just ignore...
        if (isComplete()) {
            recomputeOffsets();
        }
    }

    /**
     * Recomputes chapter offsets, stopping at the first chapter without pages.
     */
    public void recomputeOffsets() {
        // Clearing first means groups past the stopping point have no offset, so getOffset returns
        // -1 for them.
        offsets.clear();

        int offset = 0;
        synchronized(pageCounts) {
            Set<String> keys = pageCounts.keySet();
            for (String key : keys) {
                // Each group gets its offset before its own count is checked, so the first
                // zero-count group still gets one: with A=10, B=0 and C=5, A gets 0, B gets 10 and
                // C gets none.
                offsets.put(key, offset);
                int pageCount = pageCounts.get(key).intValue();
                if (pageCount > 0)
                    offset += pageCount;
                else
                    break;
            }
        }
    }

    /**
     * Adds a name to the deferred queue at most once.
     */
    public void deferName(String name) {
        synchronized(deferredNames) {
            if (!deferredNames.contains(name)) {
                deferredNames.add(name);
            }
        }
    }
}

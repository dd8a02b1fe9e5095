/*
 * Watches the review editor's text. Edits that delete embedded image, note or book spans also drop
 * those spans from the activity's tracking lists, and inserted text that would pass the activity's
 * maxTextLength is noted. beforeTextChanged does this bookkeeping while the old text and its spans
 * still exist. afterTextChanged then clears the flags, rebuilds the editor if a span went away or
 * else updates the word count, and sets hasDraft. The two callbacks share the flag fields, so they
 * rely on Android calling them in that order for each edit.
 */
package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.richeditor.BookSpan;
import com.netease.snailread.view.richeditor.ImageSpan2;
import com.netease.snailread.view.richeditor.NoteSpan;

class BookReviewEditWatcher implements TextWatcher {
    final BookReviewEditActivity activity;
    /**
     * Set in beforeTextChanged and reset in afterTextChanged; trimStart and trimEnd hold the
     * overflowing range in positions of the new text.
     */
    private boolean textTrimmed;
    private int trimStart;
    private int trimEnd;
    /**
     * True when a tracked span was removed during the current edit, telling afterTextChanged to
     * rebuild the editor instead of only recounting words.
     */
    private boolean spanRemoved;

    BookReviewEditWatcher(BookReviewEditActivity owner) {
        activity = owner;
        textTrimmed = false;
        spanRemoved = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int length = s.length();
        // remember the range of inserted text that goes past the length limit
        if (after > count) {
            // Example: length 95, 2 characters replaced by 10, maxTextLength 100 gives over = 95 +
            // 10 - 2 - 100 = 3, so trimStart = start + 7 and trimEnd = start + 10, the last three
            // inserted characters.
            int over = length + after - count - activity.maxTextLength;
            if (over > 0) {
                trimStart = start + after - over;
                trimEnd = trimStart + over;
                textTrimmed = true;
            }
        }

        // drop the spans that lie in the replaced text
        if (count >= "*".length()) {
            ImageSpan2[] spans = activity.contentEdit.getText().getSpans(start, start + count, ImageSpan2.class);
            if (spans != null) {
                for (ImageSpan2 span : spans) {
                    int key = -1;
                    // A span whose image is still pending is found by scanning pendingImages for
                    // the same instance, and the task under that key is cancelled before the entry
                    // is removed.
                    for (Integer sKey : activity.pendingImages.keySet()) {
                        if (span == activity.pendingImages.get(sKey)) {
                            key = sKey;
                            DataRepository.getInstance().cancelTask(sKey);
                            break;
                        }
                    }
                    // -1 means the span was not pending, so the list of already placed images is
                    // checked next; both paths release the span.
                    if (key != -1) {
                        activity.pendingImages.remove(key).release();
                        spanRemoved = true;

                    } else if (activity.imageSpans.contains(span)) {
                        activity.imageSpans.remove(span);
                        span.release();
                        spanRemoved = true;
                    }
                }
            }
        }

        if (count >= "*".length()) {
            NoteSpan[] noteSpans = activity.contentEdit.getText().getSpans(start, start + count, NoteSpan.class);
            if (noteSpans != null) {
                for (NoteSpan span : noteSpans) {
                    if (activity.noteSpans.contains(span)) {
                        activity.noteSpans.remove(span);
                        spanRemoved = true;
                    }
                }
            }
        }

        if (count >= "*".length()) {
            BookSpan[] bookSpans = activity.contentEdit.getText().getSpans(start, start + count, BookSpan.class);
            if (bookSpans != null) {
                for (BookSpan span : bookSpans) {
                    if (activity.bookSpans.contains(span)) {
                        activity.bookSpans.remove(span);
                        spanRemoved = true;
                    }
                    // removeBook runs for every BookSpan in the range, whether or not it was
                    // listed in bookSpans.
                    BookReviewEditActivity.removeBook(activity, span.getBook().bookId);
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean trimmed = textTrimmed;
        if (textTrimmed) {
            int start = trimStart;
            int end = trimEnd;
            textTrimmed = false;
            trimStart = 0;
            trimEnd = 0;
        }
        // A removed span calls refreshEditor with null and -1; otherwise only updateWordCount
        // runs.
        if (spanRemoved) {
            spanRemoved = false;
            BookReviewEditActivity.refreshEditor(activity, null, -1);
        } else {
            activity.updateWordCount();
        }
        // Every change, including one that only removes spans, sets hasDraft.
        activity.hasDraft = true;
    }
}

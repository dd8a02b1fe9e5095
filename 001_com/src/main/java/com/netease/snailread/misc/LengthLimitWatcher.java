/*
 * Caps edited text at maxLength characters. beforeTextChanged, still seeing the old text, records
 * which inserted characters would land past the limit; afterTextChanged deletes that stored range
 * and then reports the resulting length to the listener.
 */
package com.netease.snailread.misc;

import android.text.Editable;
import android.text.TextWatcher;

public class LengthLimitWatcher implements TextWatcher {
    private int maxLength = 0;
    private boolean pendingTrim = false;
    private int rangeStart;
    private int rangeEnd;

    private OnLengthChangedListener listener;

    public LengthLimitWatcher(int maxLength, OnLengthChangedListener listener){
        this.maxLength = maxLength;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        int length = s.length();
        // Only edits that grow the text can pass the limit. Example: maxLength 10, length 8,
        // pasting 5 characters at 8 with count 0 gives newLength 13, removeCount 3 and the range
        // [10, 13).
        if(after > count){
            int newLength = length - count + after;
            int removeCount = newLength - maxLength;
            if(removeCount > 0) {
                // remember the tail of the inserted text that exceeds the limit
                rangeStart = start + after - removeCount;
                rangeEnd = rangeStart + removeCount;
                pendingTrim = true;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        //do nothing here!!!
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean trimmed = pendingTrim;
        if(pendingTrim){
            int removeAfter = rangeStart;
            int removeBefore= rangeEnd;
            // Cleared before deleting because the delete re-enters this watcher; the nested pass
            // then finds nothing pending and does not trim again.
            pendingTrim = false;
            rangeStart = 0;
            rangeEnd = 0;
            if(removeBefore > removeAfter) s.delete(removeAfter, removeBefore);
        }

        if(listener != null) {
            listener.onLengthChanged(s.length(), trimmed);
        }
    }

    public interface OnLengthChangedListener {
        void onLengthChanged(int length, boolean trimmed);
    }

}

/*
 * Receives bitmaps from the note grid's loader for one view holder. A bitmap is shown only if the
 * holder is of type 1, has a thumbnail view, and that view's tag still matches the loaded image
 * id, so a recycled holder never shows another note's picture. After a match, the holder's image
 * callback is removed from the loader. String results are ignored.
 */
package com.netease.snailread.view.book;

import android.graphics.Bitmap;

import com.netease.snailread.bitmap.loader.TaskCallback;

class ThumbnailLoadListener extends TaskCallback
{
    final NoteGridLayout.NoteAdapter.NoteViewHolder holder;

    ThumbnailLoadListener(NoteGridLayout.NoteAdapter.NoteViewHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(int taskId, long imageId, Bitmap bitmap)
    {
        if (holder.viewType == 1 && bitmap != null && holder.thumbView != null)
        {
            // The thumbnail view's tag must hold a Long image id when a bitmap arrives, because it
            // is cast and unboxed without checks.
            long viewId = ((Long)holder.thumbView.getTag()).longValue();
            if (imageId == viewId)
            {
                holder.setThumb(bitmap);
                holder.noteAdapter.noteGridLayout.bitmapLoader.removeListener(holder.imageCallback);
            }
        }
    }

    @Override
    public void onStringResult(int serial, int code, String errorDesc)
    {
    }
}

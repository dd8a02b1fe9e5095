/*
 * Background task that produces or saves bitmaps. Each static factory picks a numeric type and
 * fills only the fields that its branch of execute reads. execute switches on getType() to call
 * BitmapCache or TagQueries, then hands the outcome to postResult with code 0. The two load
 * branches wrap the id and the bitmap in a ParamBundle at keys 1 and 2, which is the layout
 * TaskCallback.handleLoadedResult unpacks for type 135. The two save branches post whatever
 * saveCover returns.
 */
package com.netease.snailread.bitmap.loader;

import android.graphics.Bitmap;

import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.model.QuoteShareCard;
import com.netease.snailread.book.template.BitmapCache;
import com.netease.snailread.request.AppTask;
import com.netease.snailread.bitmap.ParamBundle;

public class BitmapTask extends AppTask {

    protected BitmapTask(int type) {
        super(type);
    }

    /**
     * The factories share these request fields. A field that a factory leaves unset keeps its Java
     * default of 0 or null, and execute reads only the fields that its type needs.
     */
    private long bookId;
    private int pageIndex;
    private QuoteShareCard book;
    private Bitmap cover;
    private long position;
    private int width;
    private int height;


    /**
     * Builds a type-135 task whose result is the cover scaled to width by height. The cookie is
     * echoed back as key 1 of the result bundle, so the receiver can match the bitmap to its
     * request.
     */
    public static BitmapTask createPageBitmap(long cookie, int index, int width,
                                              int height) {
        BitmapTask task = new BitmapTask(135);
        task.bookId = cookie;
        task.pageIndex = index;
        task.width = width;
        task.height = height;
        return task;
    }

    public static BitmapTask createPage(long bookId, int index) {
        BitmapTask task = new BitmapTask(137);
        task.bookId = bookId;
        task.pageIndex = index;
        return task;

    }

    /**
     * Reuses bookId and pageIndex to carry the tag id and version, and cover to carry the QR
     * bitmap, all for the type-139 branch.
     */
    public static BitmapTask createCover(long tagId, int version, Bitmap qrCode) {
        BitmapTask task = new BitmapTask(139);
        task.bookId = tagId;
        task.pageIndex = version;
        task.cover = qrCode;
        return task;

    }

    /**
     * The book, position and index are handed unchanged to saveCover in the type-138 branch.
     */
    public static BitmapTask createFromBook(QuoteShareCard book, long position,
                                            int index) {
        BitmapTask task = new BitmapTask(138);
        task.book = book;
        task.position = position;
        task.pageIndex = index;
        return task;
    }

    @Override
    public void execute() {
        // A type outside the four cases posts nothing, so a listener waiting on such a task never
        // gets a result.
        switch (getType()) {

            case 135:
                Bitmap bitmap = BitmapCache.getInstance()
                        .getScaledCover(bookId, pageIndex, width, height);
                ParamBundle bundle = new ParamBundle();
                // Key 1 holds the id as a boxed Long and key 2 holds the bitmap as getScaledCover
                // returned it. TaskCallback casts them in that same order.
                bundle.put(1, this.bookId);
                bundle.put(2, bitmap);
                postResult(0, bundle);
                break;
            case 137:
                Bitmap bitmap2 = BitmapCache.getInstance().getCover(bookId,
                        pageIndex);
                ParamBundle bundle2 = new ParamBundle();
                bundle2.put(1, this.bookId);
                bundle2.put(2, bitmap2);
                postResult(0, bundle2);
                break;
            case 138:

                postResult(0, BitmapCache.getInstance().saveCover(book,
                        position, pageIndex));

                break;

            case 139:
                BookTag tag = TagQueries.findTagById(bookId);
                // An unknown tag id still posts a result, with null as the payload, so callers
                // hear back instead of waiting.
                if (tag == null) {
                    postResult(0, null);
                    break;
                }
                QuoteShareCard card = QuoteShareCard.fromBookTag(tag, true);
                // The header and author flags and the QR code are set before saveCover, so the
                // saved card reflects them.
                card.setShowHeader(false);
                card.setShowAuthor(true);
                card.setQrCode(cover);
                postResult(0, BitmapCache.getInstance().saveCover(card, tag.version, pageIndex));
                break;


        }


    }

    @Override
    public void onStatus(int code, Object data) {

    }
}

/*
 * Holds a book review feed item: the review, the single book it covers when it covers exactly one,
 * a reader count and the current user's like flag. The JSON and Parcel constructors let the base
 * class go first and then set type 7. toJson and writeToParcel append this class's fields after
 * the base ones. The label falls back to the review id when the base label is empty.
 */
package com.netease.snailread.entity.readtrend;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.RecommendWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class BookReviewRecommendWrapper extends RecommendWrapper {
    private BookReview bookReview;
    private BookWrapper bookWrapper;
    private int readerCount;
    private boolean currentUserLiked2;

    public BookReviewRecommendWrapper(JSONObject jsonObject) {
        super(jsonObject);
        type=7;
        if(jsonObject!=null) {
            bookReview = new BookReview(jsonObject.optJSONObject("bookReview"));
            // The book is built only when the review reports exactly one book; otherwise
            // bookWrapper stays null and toJson leaves that key out.
            if (bookReview.getBookCount() == 1) {
                bookWrapper = new BookWrapper(jsonObject.optJSONObject("bookWrapper"));
            }
            // readerCount is not read from JSON, so it stays 0 for JSON-built objects while toJson
            // still writes it.
            currentUserLiked2 = jsonObject.optBoolean("currentUserLiked", false);
        }
    }

    public BookReviewRecommendWrapper(Parcel in){
        super(in);

        type=7;
        // Read order is readerCount, flag, review, book and must match writeToParcel exactly; it
        // differs from the JSON key order, which matters only for the Parcel.
        readerCount = in.readInt();
        currentUserLiked2=in.readInt()==1;
        bookReview=in.readParcelable(BookReview.class.getClassLoader());
        bookWrapper=in.readParcelable(BookWrapper.class.getClassLoader());

    }

    public static final Parcelable.Creator<BookReviewRecommendWrapper> CREATOR = new BookReviewRecommendWrapperCreator();

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("readerCount", readerCount);
            if (bookReview != null)
                json.put("bookReview", bookReview.toJson());
            if (bookWrapper != null)
                json.put("bookWrapper", bookWrapper.toJson());

            json.put("currentUserLiked", currentUserLiked2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getLabel() {
        String label = super.getLabel();
        // Example: an empty base label and review id 42 give the label "42"; a null review leaves
        // the empty label as it is.
        if (TextUtils.isEmpty(label)) {
            if (bookReview != null) {
                label = Long.toString(bookReview.getBookReviewId());
            }
        }
        return label;
    }

    public BookReview getBookReview() {
        return bookReview;
    }

    public BookWrapper getBookWrapper() {
        return bookWrapper;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(readerCount);
        dest.writeInt(currentUserLiked2?1:0);
        dest.writeParcelable(bookReview,flags);
        dest.writeParcelable(bookWrapper,flags);
    }

    @Override
    public boolean isCurrentUserLiked() {
        return currentUserLiked2;
    }

    @Override
    public void setCurrentUserLiked(boolean currentUserLiked) {
        this.currentUserLiked2 = currentUserLiked;
    }

    /** The review the feed item shows. */
    public BookReview getRecommendInfo() {
        return bookReview;
    }
}

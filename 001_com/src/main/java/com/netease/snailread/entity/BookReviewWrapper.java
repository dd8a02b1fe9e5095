/*
 * Bundles a review with its ordered content items, the author's user wrapper and two current-user
 * flags. It converts the bundle to JSON and to parcels. copy and clone build a deep copy by
 * writing to JSON and parsing it back. That JSON form carries only the review and the items, so a
 * copy loses the user wrapper data and both flags. In parcels, items are written with
 * writeParcelable, which records each item's concrete class, so text, note, image and book items
 * come back as their own subclasses.
 */
package com.netease.snailread.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

public class BookReviewWrapper implements Parcelable {

    private BookReview review;
    private List<BookReviewItem> items;
    private UserWrapper userWrapper;
    private boolean currentUserSubscribed;
    private boolean currentUserLiked;

    /**
     * Delegates to copy, so the result may be null and is built from JSON rather than by field
     * copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public BookReviewWrapper(BookReview review, List<BookReviewItem> items) {
        this.review = review;
        this.items = items;
    }

    /**
     * items stays null when the array is missing or empty. fromJson returns null for an entry that
     * is not an object, and that null is still added to the list.
     */
    public BookReviewWrapper(JSONObject o) {
        if (o != null) {
            review = new BookReview(o.optJSONObject("review"));
            userWrapper = new UserWrapper(o.optJSONObject("userWrapper"));
            currentUserSubscribed = o.optBoolean("currentUserSubscribed", false);
            currentUserLiked = o.optBoolean("currentUserLiked", false);
            JSONArray array = o.optJSONArray("items");
            if (array != null && array.length() > 0) {
                items = new LinkedList<>();
                for (int i = 0, len = array.length(); i < len; ++i) {
                    BookReviewItem item = BookReviewItem.fromJson(array.optJSONObject(i));
                    items.add(item);
                }
            }
        }
    }

    /**
     * Writes only "review" and "items". userWrapper and the two flags are not included. A null
     * review makes review.toJson() throw inside the try, so the method returns null. Items whose
     * own toJson returns null are skipped, so the output array can be shorter than the list.
     */
    public JSONObject toJson() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("review", review.toJson());
            if (items != null && items.size() > 0) {
                JSONArray array = new JSONArray();
                for (BookReviewItem item : items) {
                    JSONObject o = item.toJson();
                    if (o != null) {
                        array.put(o);
                    }
                }
                object.put("items", array);
            }
        } catch (Exception e) {
            object = null;
        }
        return object;
    }

    public BookReview getReview() {
        return review;
    }

    public void setReview(BookReview review) {
        this.review = review;
    }

    public List<BookReviewItem> getItems() {
        return items;
    }

    public void setItems(List<BookReviewItem> items) {
        this.items = items;
    }

    public UserWrapper getUserWrapper() {
        return userWrapper;
    }

    public boolean isCurrentUserSubscribed() {
        return currentUserSubscribed;
    }

    public void setCurrentUserSubscribed(boolean currentUserSubscribed) {
        this.currentUserSubscribed = currentUserSubscribed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in writeToParcel's order: subscribed byte, liked byte, review, user wrapper, item
     * count, then that many items. A count of 0 leaves items null, so an empty list becomes null
     * after a parcel round trip.
     */
    protected BookReviewWrapper(Parcel in) {
        try {
            currentUserSubscribed = in.readByte() != 0;
            currentUserLiked = in.readByte() != 0;
            review = in.readParcelable(BookReview.class.getClassLoader());
            userWrapper = in.readParcelable(UserWrapper.class.getClassLoader());
            int len = in.readInt();
            if (len > 0) {
                items = new LinkedList<>();
                for (int i = 0; i < len; ++i) {
                    BookReviewItem item = in.readParcelable(BookReviewItem.class.getClassLoader());
                    items.add(item);
                }
            }
        } catch (Exception e) {
            // keep whatever was read before the failure
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeByte((byte) (currentUserSubscribed ? 1 : 0));
        dest.writeByte((byte) (currentUserLiked ? 1 : 0));
        dest.writeParcelable(review, flags);
        dest.writeParcelable(userWrapper, flags);
        // Both a null list and an empty one write a count of 0. For example, three items write 3
        // followed by three parcelables, each tagged with its class.
        if (items != null && items.size() > 0) {
            dest.writeInt(items.size());
            for (BookReviewItem item : items) {
                dest.writeParcelable(item, flags);
            }
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<BookReviewWrapper> CREATOR = new BookReviewWrapperCreator();

    /**
     * Round-trips through toJson, so the copy has a new review and new items. Its userWrapper is
     * built from a missing object, and currentUserSubscribed and currentUserLiked are false.
     */
    public BookReviewWrapper copy() {
        JSONObject o = toJson();
        return o == null ? null : new BookReviewWrapper(o);
    }

    public boolean isCurrentUserLiked() {
        return currentUserLiked;
    }

    public void setCurrentUserLiked(boolean currentUserLiked) {
        this.currentUserLiked = currentUserLiked;
    }

    public BookReview getBookReview() {
        return review;
    }

    public boolean isLiked() {
        return currentUserLiked;
    }
}

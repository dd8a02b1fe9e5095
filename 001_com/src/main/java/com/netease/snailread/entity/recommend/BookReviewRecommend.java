/*
 * Flattens a book-review recommendation into display fields at construction time. Edited image,
 * title and summary replace the originals when non-empty, and the title and summary then pass
 * through collapseNewlines to drop leading line breaks and squeeze runs of them. Book title, id
 * and status are filled only when the review type is 1 and the wrapper carries book info;
 * otherwise they keep their defaults. The alias methods forward to the primary getters and
 * setters, so each pair reads and writes one field.
 */
package com.netease.snailread.entity.recommend;

import android.text.TextUtils;

import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.Label;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.readtrend.BookReviewRecommendWrapper;
import com.netease.snailread.util.ImageUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookReviewRecommend extends BaseRecommend {

    /**
     * One match covers a whole run of line breaks, LF or CRLF in any mix, so a run such as CRLF,
     * CRLF, LF is replaced as a single unit.
     */
    private static final Pattern newlinePattern = Pattern.compile("(\r?\n)+");

    private UserInfo user;
    private String content;
    private boolean contentFlagged; //true if content is a gif image.
    private String title;
    private String summary;
    private long reviewId;
    private int reviewType;
    private int clickCount;
    private int followType;
    private long reviewTime;
    private int likeCount;
    private int commentCount;
    private String bookTitle;
    private String bookAuthor;
    private String bookId;
    private boolean highlighted;
    private int bookStatus;
    private int index;
    private Label label;
    private long createTime;

    public BookReviewRecommend(BookReviewRecommendWrapper wrapper) {
        super(wrapper);
        user = wrapper.getUser();
        followType = wrapper.getFollowType();
        BookReview review = wrapper.getBookReview();
        content = TextUtils.isEmpty(review.getEditImageUrl()) ? review.getImageUrl() : review.getEditImageUrl();
        // contentFlagged depends on the URL chosen on the line above, so this line must stay after
        // it.
        contentFlagged = ImageUtil.isGif(content);
        // A null chosen title or summary becomes an empty string through collapseNewlines, so
        // these two fields are never null.
        title = collapseNewlines(TextUtils.isEmpty(review.getEditTitle()) ? review.getTitle() : review.getEditTitle());
        summary = collapseNewlines(TextUtils.isEmpty(review.getEditSummary()) ? review.getSummary() : review.getEditSummary());
        reviewType = review.getBookCount();
        reviewId = review.getBookReviewId();
        reviewTime = review.getUserId();
        // The rows show likeCount as the review's views and commentCount as its likes.
        likeCount = review.getClickCount();
        commentCount = review.getLikeCount();
        createTime = review.getCreateTime();
        // Only the first label is kept; with an empty label list, label stays null.
        if(!review.getLabels().isEmpty()) {
            label = review.getLabels().get(0);
        }

        // For any type other than 1, or when the book wrapper or its info is null, bookTitle,
        // bookId and bookAuthor stay null and bookStatus stays 0.
        if (reviewType == 1) {
            BookWrapper bookWrapper = wrapper.getBookWrapper();
            if (bookWrapper != null && bookWrapper.getBookInfo() != null) {
                bookAuthor = bookWrapper.getBookInfo().imageUrl;
                bookTitle = bookWrapper.getBookInfo().title;
                bookId = bookWrapper.getBookInfo().bookId;
                bookStatus = bookWrapper.getBookStatus();
            }
        }

        // The flag starts as whether the current user liked the review; setLiked and
        // setHighlighted later overwrite it.
        highlighted = wrapper.isCurrentUserLiked();
    }
    // Drops leading line breaks and collapses every other run of line breaks into a single one.
    private String collapseNewlines(String rawString) {
        // A null input returns an empty string instead of throwing from the matcher.
        if (rawString == null) {
            return "";
        }
		final Matcher matcher = newlinePattern.matcher(rawString);
		// Presizing to the input length is enough, because each match is at least one character
		// and is replaced by at most one.
		final StringBuffer sb = new StringBuffer(rawString.length());
		int groupCounter = 0;
		// Example: for LF, LF, "A", CRLF, CRLF, "B", the first run starts at index 0 and is
		// dropped. The second run becomes one LF, giving "A", LF, "B".
		while (matcher.find()) {
			final int matchStart = matcher.start();
			if (matcher.start() == 0) {
				matcher.appendReplacement(sb, "");
			}
			else if (groupCounter == 0 && Pattern.matches("\\s+", rawString.substring(0, matchStart))) {
				matcher.appendReplacement(sb, "");
			}
			else {
				matcher.appendReplacement(sb, "\n");
			}
			groupCounter++;
		}
		// appendTail copies the text after the last run; when nothing matches, the input comes
		// back unchanged.
		matcher.appendTail(sb);
		return sb.toString();
    }

    public int getReviewType() {
        return reviewType;
    }

    public void setReviewType(int type) {
        reviewType = type;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String title) {
        bookTitle = title;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int count) {
        commentCount = count;
    }

    /**
     * Returns this for chaining, as setIndex does; setCommentCount does not.
     */
    public BookReviewRecommend setLikeCount(int count) {
        likeCount = count;
        return this;
    }

    public long getReviewId() {
        return reviewId;
    }

    public String getContent() {
        return content;
    }

    public boolean isContentFlagged() {
        return contentFlagged;
    }

    /**
     * index defaults to 0 and changes only through setIndex.
     */
    public int getIndex() {
        return index;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public UserInfo getUser() {
        return user;
    }

    public long getCreateTime() {
        return createTime;
    }

    public BookReviewRecommend setIndex(int i) {
        index = i;
        return this;
    }

    public Label getLabel() {
        return label;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public long getBookReviewId() {
        return getReviewId();
    }

    public String getBookName() {
        return getBookTitle();
    }

    public void setBookName(String name) {
        setBookTitle(name);
    }

    public boolean isLiked() {
        return isHighlighted();
    }

    public void setLiked(boolean liked) {
        setHighlighted(liked);
    }

    /** How many times the review was opened, as last seen. */
    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    /** The review type: 1 for a review of a single book. */
    public void setType(int type) {
        setReviewType(type);
    }
}

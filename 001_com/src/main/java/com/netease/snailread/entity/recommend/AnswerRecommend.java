/*
 * Flattens an answer recommendation into display-ready fields. The constructor reads the wrapper's
 * user, answer and question once. It prefers the edited image, title and summary over the
 * originals whenever the edited value is non-empty, then checks whether the chosen image is a GIF.
 * After construction the getters and setters only read or overwrite these copies, so later changes
 * to the wrapper do not appear here.
 */
package com.netease.snailread.entity.recommend;

import android.text.TextUtils;

import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.Label;
import com.netease.snailread.entity.Question;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.readtrend.AnswerRecommendWrapper;
import com.netease.snailread.util.ImageUtil;

public class AnswerRecommend extends BaseRecommend {

    private UserInfo user;
    private String content;
    private boolean contentFlagged; //true if content is a gif image.
    private String title;
    private String summary;
    private long questionId;
    private long answerId;
    private long answerTime;
    private int questionCount;
    private int questionType;
    private int answerCount;
    private long answerLikes;
    private boolean highlighted;
    private int viewCount;
    private Label label;

    public AnswerRecommend(AnswerRecommendWrapper wrapper) {
        super(wrapper);
        user = wrapper.getUser();

        Answer answer = wrapper.getAnswer();
        Question question = wrapper.getQuestion();

        content = TextUtils.isEmpty(answer.getEditImageUrl()) ? answer.getImageUrl() : answer.getEditImageUrl();
        // contentFlagged is computed from the URL chosen on the line above, so these two lines
        // must stay in this order.
        contentFlagged = ImageUtil.isGif(content);
        // When no edited title is set, the title falls back to the question's text, not to
        // anything on the answer.
        title = TextUtils.isEmpty(answer.getEditTitle()) ? question.getQuestion() : answer.getEditTitle();
        summary = TextUtils.isEmpty(answer.getEditSummary()) ? answer.getSummary() : answer.getEditSummary();
        questionId = question.getQuestionId();
        answerId = answer.getAnswerId();
        answerTime = answer.getUserId();
        questionCount = question.getViewCount();
        questionType = question.getAnswerCount();
        answerCount = answer.getLikeCount();
        answerLikes = answer.getLikeCount();
        viewCount = question.getViewCount();

        // Only the first label is kept; with an empty label list, label stays null, so callers of
        // getLabel must handle null.
        if(!answer.getLabels().isEmpty()) {
            label = answer.getLabels().get(0);
        }

        // The flag starts as whether the current user liked the answer; setLiked and
        // setHighlighted later overwrite this same field.
        highlighted = wrapper.isCurrentUserLiked();
    }

    public UserInfo getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public boolean isContentFlagged() {
        return contentFlagged;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public long getAnswerId() {
        return answerId;
    }

    public long getQuestionId() {
        return questionId;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int count) {
        this.questionCount = count;
    }

    public void setQuestionType(int type) {
        questionType = type;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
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

    /**
     * Alias for setHighlighted; both write the one highlighted field.
     */
    public void setLiked(boolean liked) {
        setHighlighted(liked);
    }

    /**
     * The stored long is narrowed to int, so a count above Integer.MAX_VALUE would come back with
     * its high bits dropped.
     */
    public int getLikeCount() {
        return (int) answerLikes;
    }

    public void setLikeCount(int likeCount) {
        this.answerLikes = likeCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}

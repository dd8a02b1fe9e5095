/*
 * Binds QuestionWrapper items into question rows and opens the answer list when a row is tapped.
 * Each row shows the question text, the most-liked answer with its author's avatar and verified
 * badge, and an answer count. createViewHolder passes every holder the adapter's shared
 * LinearPaddingDetector and QuestionExposureListener; rows whose root is an ExposureRelativeLayout
 * are given both. bindData stores the wrapper, the holder itself and the question id as tags on
 * the row. onClick reads back the wrapper and the holder to choose how to open the answer list.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.exposurestatis.ExposureListener;
import com.netease.exposurestatis.detector.ExposureDetector;
import com.netease.exposurestatis.detector.LinearPaddingDetector;
import com.netease.exposurestatis.view.ExposureRelativeLayout;
import com.netease.snailread.R;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.Question;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.ToastUtils;
import com.netease.view.CircleBorderImage;

public class QuestionAdapter extends WrapRecyclerViewBaseAdapter<QuestionWrapper> {
    /**
     * A single detector and a single listener are shared by every row this adapter creates.
     */
    private final ExposureDetector exposureDetector = new LinearPaddingDetector();
    private final ExposureListener exposureListener = new QuestionExposureListener(this);
    /**
     * Holds the callback passed to setItemExposureListener; the callback takes a position and the
     * row's data.
     */
    ItemExposureListener itemExposureListener;

    public QuestionAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }


    @Override
    protected RvViewHolder createViewHolder(View view, int itemViewType) {
        QuestionViewHolder questionViewHolder = new QuestionViewHolder(view, itemViewType);
        // Exposure wiring is done once per holder at creation rather than on each bind, since the
        // detector and listener fields are final.
        questionViewHolder.bindExposure(exposureDetector, exposureListener);
        return questionViewHolder;
    }

    public void setItemExposureListener(ItemExposureListener itemExposureListener) {
        this.itemExposureListener = itemExposureListener;
    }

    public static class QuestionViewHolder extends RvViewHolder<QuestionWrapper> implements View.OnClickListener {

        protected TextView questionView;
        protected CircleBorderImage avatarView;
        protected View verifyView;
        protected TextView answerView;
        protected TextView noAnswerView;
        protected TextView answerCountView;

        public QuestionViewHolder(View itemView, int itemViewType) {
            super(itemView, itemViewType);
        }

        public void bindExposure(ExposureDetector exposureDetector, ExposureListener exposureListener) {
            // Rows whose root is not an ExposureRelativeLayout get no detector or listener.
            if (itemView instanceof ExposureRelativeLayout) {
                ((ExposureRelativeLayout) itemView).setExposureDetector(exposureDetector);
                ((ExposureRelativeLayout) itemView).setExposureListener(exposureListener);
            }
        }

        @Override
        protected void initViews(View itemView) {
            questionView = (TextView) itemView.findViewById(R.id.tv_question);
            avatarView = (CircleBorderImage) itemView.findViewById(R.id.iv_avatar);
            verifyView = itemView.findViewById(R.id.view_verify);
            answerView = (TextView) itemView.findViewById(R.id.tv_answer);
            noAnswerView = (TextView) itemView.findViewById(R.id.tv_no_answer);
            answerCountView = (TextView) itemView.findViewById(R.id.tv_answer_count);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void bindData(QuestionWrapper questionWrapper, int position) {
            itemView.setTag(questionWrapper);
            // The holder is stored under view_tag so onClick can later read its adapter position
            // from the clicked view.
            itemView.setTag(R.id.view_tag, this);
            Question question = questionWrapper.getQuestion();
            questionView.setText(question.getQuestion());
            // The question id is attached to the row under the exposure_extra_data key, next to
            // the wrapper stored as the plain tag.
            itemView.setTag(R.id.exposure_extra_data, question.getQuestionId());
            AnswerWrapper answerWrapper = questionWrapper.getMostLikedAnswer();
            if (answerWrapper != null) {
                if (answerWrapper.getAnswer() != null && !TextUtils.isEmpty(answerWrapper.getAnswer().getContent())) {
                    // setAnswerVisible also sets the avatar's visibility, so the user check below
                    // must run after it to decide the avatar's final state. For example, an answer
                    // with empty content but a known author shows the no-answer text together with
                    // the avatar.
                    setAnswerVisible(true);
                    answerView.setText(answerWrapper.getAnswer().getContent());
                } else {
                    setAnswerVisible(false);
                }
                if (answerWrapper.getUser() != null && answerWrapper.getUser().getUserInfo() != null) {
                    avatarView.setVisibility(View.VISIBLE);
                    // The avatar is cleared and reloaded only when its URL differs from the one
                    // already loaded, so rebinding the same author keeps the current image.
                    if(!avatarView.isCurrentUrl(answerWrapper.getUser().getUserInfo().getAvatarUrl())) {
                        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
                        avatarView.setImageBitmap(null);
                        avatarView.setUrl(ImageUrlHelper.toUserIconUrl(answerWrapper.getUser().getUserInfo().getAvatarUrl()));
                    }
                    if (answerWrapper.getUser().getUserInfo().isVerified()) {
                        verifyView.setVisibility(View.VISIBLE);
                    } else {
                        verifyView.setVisibility(View.GONE);
                    }
                } else {
                    verifyView.setVisibility(View.GONE);
                    avatarView.setVisibility(View.GONE);
                }

            } else {
                // With no answer at all, setAnswerVisible(false) already hides the avatar, so only
                // the badge still needs hiding.
                setAnswerVisible(false);
                verifyView.setVisibility(View.GONE);
            }
            // A count of zero or less hides the counter instead of showing 0 answers.
            if (question.getAnswerCount() > 0) {
                answerCountView.setVisibility(View.VISIBLE);
                answerCountView.setText(answerCountView.getContext().getString(R.string.activity_question_answer_count, question.getAnswerCount()));

            } else {
                answerCountView.setVisibility(View.GONE);
            }
        }

        /**
         * Switches between the answer text with its avatar and the no-answer placeholder;
         * afterwards exactly one of answerView and noAnswerView is visible.
         */
        private void setAnswerVisible(boolean visiable) {
            if (visiable) {
                avatarView.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.VISIBLE);
                noAnswerView.setVisibility(View.GONE);
            } else {
                avatarView.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
                noAnswerView.setVisibility(View.VISIBLE);
            }
        }

        protected void openAnswerList(Context context, QuestionWrapper question, int position) {
            // A positive question id opens the list by id. Without one, a question that carries a
            // book is passed whole. Otherwise nothing opens, and a toast appears only when the
            // network is down.
            if (question.getQuestion().getQuestionId() > 0) {
                AnswerListActivity.launch(context, question.getQuestion().getQuestionId());
            }else if (question.getBook() != null) {
                AnswerListActivity.launchWithQuestion(context, question);
            } else if (!NetworkUtil2.isNetworkConnected()) {
                ToastUtils.show(R.string.no_network_connected_prompt);
            }
        }

        @Override
        public void onClick(View v) {
            QuestionWrapper questionWrapper = (QuestionWrapper) itemView.getTag();
            EventTracker.logEvent("", new String[]{});
            // The listener is set only on itemView, so the view_tag tag is this holder and its
            // current adapter position is passed; any other tag gives -1.
            openAnswerList(v.getContext(), questionWrapper, v.getTag(R.id.view_tag) instanceof RecyclerView.ViewHolder ? ((RecyclerView.ViewHolder) v.getTag(R.id.view_tag)).getAdapterPosition() : -1);
        }
    }

    public interface ItemExposureListener {
        void onItemExposure(int position, Object data);
    }
}

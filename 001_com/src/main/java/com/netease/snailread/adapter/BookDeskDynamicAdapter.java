/*
 * Lists desk activity entries, each showing the user's avatar and verified badge, the question the
 * answer belongs to, and the answer text. Every view type gets the same holder, which wires its
 * avatar, answer and question-area click handlers once when it is created. bindData then fills the
 * views from an AnswerWrapper and tags the row with it.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.CircleBorderImage;

/**
 * 书桌动态列表
 */
public class BookDeskDynamicAdapter extends WrapRecyclerViewBaseAdapter<AnswerWrapper> {

    /**
     * Stored by setOnClickListener and replaced by each later call.
     */
    OnDynamicActionListener listener;

    public void setOnClickListener(OnDynamicActionListener onClickListener) {
        this.listener = onClickListener;
    }

    public BookDeskDynamicAdapter(Context context, int headerCount) {
        super(context, headerCount);
    }

    public interface OnDynamicActionListener {
        void onUserClick(AnswerWrapper wrapper);
        void onQuestionClick(AnswerWrapper wrapper);
        void onAnswerClick(AnswerWrapper wrapper);
    }

    @Override
    protected RvViewHolder createViewHolder(View view, int viewType) {
        // One holder class serves every view type; the type is passed on to the base holder.
        return new DynamicViewHolder(view, viewType);
    }

    class DynamicViewHolder extends RvViewHolder<AnswerWrapper> {
        final BookDeskDynamicAdapter adapter = BookDeskDynamicAdapter.this;
        private CircleBorderImage avatarView;
        private View verifyBadge;
        private TextView questionView;
        private TextView answerView;
        private View fromQuestionLayout;

        public DynamicViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        protected void initViews(View view) {
            avatarView = (CircleBorderImage) view.findViewById(R.id.iv_avatar);
            verifyBadge = view.findViewById(R.id.view_verify);
            questionView = (TextView) view.findViewById(R.id.tv_question);
            answerView = (TextView) view.findViewById(R.id.tv_answer);
            fromQuestionLayout = view.findViewById(R.id.ll_from_question);
            // Listeners are attached once per holder, not on each bind.
            avatarView.setOnClickListener(new BookDeskItemClickListener(this));
            answerView.setOnClickListener(new BookDeskLikeClickListener(this));
            fromQuestionLayout.setOnClickListener(new BookDeskOtherClickListener(this));
        }

        @Override
        protected void bindData(AnswerWrapper wrapper, int position) {
            if (wrapper != null) {
                itemView.setTag(wrapper);
                //avatar
                if (wrapper.getUser() != null) {
                    UserInfo user = wrapper.getUser().getUser();
                    if (null != user) {
                        // The avatar is cleared and reloaded only when the URL differs or nothing
                        // is drawn yet, so rebinding the same user does not restart the load.
                        if(!avatarView.isCurrentUrl(user.getImageUrl()) || null == avatarView.getDrawable()){
                            avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
                            // The old bitmap is dropped first so a recycled row does not show the
                            // previous user's avatar while loading.
                            avatarView.setImageBitmap(null);
                            avatarView.setUrl(ImageUrlHelper.toUserIconUrl(user.getImageUrl()));
                        }
                        if(user.isAuthUser()){
                            verifyBadge.setVisibility(View.VISIBLE);
                        } else {
                            verifyBadge.setVisibility(View.GONE);
                        }
                    }
                }
                //question
                if (wrapper.getQuestion() != null) {
                    questionView.setText(wrapper.getQuestion().getTitle());
                    // The question area is shown only when the answer has a question, and hidden
                    // otherwise.
                    fromQuestionLayout.setVisibility(View.VISIBLE);
                } else {
                    fromQuestionLayout.setVisibility(View.GONE);
                }
                //answer
                if (wrapper.getAnswer() != null) {
                    // With no answer, the text is cleared so a recycled row shows none.
                    answerView.setText(wrapper.getAnswer().getContent());
                } else {
                    answerView.setText("");
                }
            }
        }
    }
}

/*
 * Binds question search results. Each row shows the highlighted question title and, when the
 * question has a most-liked answer, that answer's highlighted text, the answer count, and the
 * answerer's avatar with a verified mark. Title and count carry the question ID as their tag,
 * while answer text and avatar carry the whole QuestionWrapper. QuestionResultClickListener
 * switches on the clicked view's ID to know which tag type it holds.
 */
package com.netease.snailread.adapter.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.util.JsonUtils;

import java.util.List;

public class SearchResultQuestionAdapter extends RecyclerView.Adapter<SearchResultQuestionAdapter.QuestionViewHolder> {

    /**
     * Package-visible so QuestionResultClickListener can launch the answer list from it; it is
     * also the inflater and image-loading context.
     */
    Activity activity;
    private List<QuestionWrapper> questions;
    private String keywords[];
    /**
     * Shared by the four clickable views of every row.
     */
    private View.OnClickListener itemClickListener = new QuestionResultClickListener(this);

    public SearchResultQuestionAdapter(Activity activity, List<QuestionWrapper> questionWrappers) {
        this.activity = activity;
        this.questions = questionWrappers;
    }

    public void setKeywords(String keywords[]) {
        this.keywords = keywords;
    }

    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.fragment_search_result_question, parent, false);
        return new QuestionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, final int position) {
        holder.bind(questions.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (questions != null) ? questions.size() : 0;
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView answerView;
        private TextView answerCountView;
        private ImageView iconView;
        private View answerLayout;
        private View verifiedView;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.answerView = (TextView) itemView.findViewById(R.id.tv_answer);
            this.answerCountView = (TextView) itemView.findViewById(R.id.tv_answer_count);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.answerLayout = itemView.findViewById(R.id.ll_answer);
            this.verifiedView = itemView.findViewById(R.id.iv_verified);
        }

        public void bind(QuestionWrapper wrapper) {
            try {
                titleView.setText(JsonUtils.highlightKeywords(wrapper.getQuestion().getTitle(), keywords));
                // With no most-liked answer, the count and the whole answer block are hidden, and
                // the avatar load and verified mark below are skipped.
                if (wrapper.getMostLikedAnswer().getAnswer() == null) {
                    answerCountView.setVisibility(View.GONE);
                    answerLayout.setVisibility(View.GONE);
                } else {
                    answerCountView.setVisibility(View.VISIBLE);
                    answerLayout.setVisibility(View.VISIBLE);

                    answerView.setText(JsonUtils.highlightKeywords(wrapper.getMostLikedAnswer().getAnswer().getContent(), keywords));
                    // The count text comes from the application context rather than the activity
                    // and is filled with the question's answer count.
                    answerCountView.setText(String.format(AppContext.getContext().getString(R.string.search_result_question_answer_number), wrapper.getQuestion().getAnswerCount()));

                    // The answerer's avatar is loaded into the icon view with the default avatar
                    // drawable as placeholder and a border enabled.
                    ImageLoader.getInstance().load(new ImageOptions()
                            .setContext(activity)
                            .setImageView(iconView)
                            .setUrl(wrapper.getMostLikedAnswer().getUserWrapper().getUser().getAvatarUrl())
                            .setPlaceholderRes(R.drawable.desktop_account_avatar_default)
                            .setBorderEnabled(true));

                    // Both branches set visibility, so a recycled row never keeps the previous
                    // answerer's mark.
                    if (wrapper.getMostLikedAnswer().getUserWrapper().getUser().isReadLeader()) {
                        verifiedView.setVisibility(View.VISIBLE);
                    } else {
                        verifiedView.setVisibility(View.GONE);
                    }
                }

                // Tags are set even when the answer block is hidden. The listener expects a Long
                // on title and count and a QuestionWrapper on answer and icon, matching its two
                // case groups.
                titleView.setTag(wrapper.getQuestion().getQuestionId());
                answerCountView.setTag(wrapper.getQuestion().getQuestionId());
                answerView.setTag(wrapper);
                iconView.setTag(wrapper);

                titleView.setOnClickListener(itemClickListener);
                answerCountView.setOnClickListener(itemClickListener);
                answerView.setOnClickListener(itemClickListener);
                iconView.setOnClickListener(itemClickListener);
            } catch (Exception e) {
                // Any failure, such as a missing nested object, is printed, and the rest of this
                // row's binding, including tags and listeners, is skipped.
                e.printStackTrace();
            }
        }
    }

}

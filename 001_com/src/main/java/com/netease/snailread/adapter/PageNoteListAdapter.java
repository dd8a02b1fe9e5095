/*
 * Shows a list of page notes, one row per BookTag, with the note's marked text above a wrapping
 * row of small label chips built in code. At bind time the text is measured at its natural width,
 * and the AutoWrapLayout reports how wide the labels need to be within a limit. When the labels
 * need more room than the text, the row is widened up to that limit. Row clicks go to a
 * PageNoteClickListener that is set once per holder. The adapter also keeps an OnActionListener
 * whose single callback takes a BookTag.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.book.cache2.BookUtils;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;
import com.netease.snailread.view.AutoWrapLayout;

import java.util.ArrayList;
import java.util.List;

public class PageNoteListAdapter extends WrapRecyclerViewBaseAdapter<BookTag> {
    /**
     * Upper bound for a row's width: the screen width less 90 dp. For example, a 1080 px screen at
     * density 3 gives 1080 - 270 = 810 px.
     */
    private int maxLabelWidth;
    /**
     * Extra width added to the labels' width when a row is widened: 30 dp, which is 90 px at
     * density 3.
     */
    private int labelPadding;
    OnActionListener onActionListener;

    public PageNoteListAdapter(Context context) {
        super(context, R.layout.book_page_note_item);
        maxLabelWidth = ScreenUtils.getScreenWidth(context) - JsonUtils.dp2px(context, 90.0F);
        labelPadding = JsonUtils.dp2px(context, 30.0F);

    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @Override
    protected RvViewHolder createViewHolder(View view, int itemViewType) {
        return new PageNoteViewHolder(view, itemViewType);
    }

    class PageNoteViewHolder extends RvViewHolder<BookTag> {
        final PageNoteListAdapter adapter = PageNoteListAdapter.this;

        TextView contentView;
        AutoWrapLayout labelsLayout;

        public PageNoteViewHolder(View itemView, int itemViewType) {
            super(itemView, itemViewType);
        }

        @Override
        protected void initViews(View view) {
            contentView = (TextView) view.findViewById(R.id.tv_note_content);
            labelsLayout = (AutoWrapLayout) view.findViewById(R.id.layout_labels);
            // The listener is given this holder and set once here, not on every bind.
            itemView.setOnClickListener(new PageNoteClickListener(this));
        }

        @Override
        protected void bindData(BookTag tag, int position) {
            // The tag is stored even when null, so a recycled row never carries the previous note.
            itemView.setTag(tag);
            if (tag != null) {
                int contentWidth = 0;
                if (TextUtils.isEmpty(tag.markText)) {
                    contentView.setText("");
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setText(tag.markText);
                    contentView.setVisibility(View.VISIBLE);
                    // A MeasureSpec of 0 means UNSPECIFIED, so the measured width is the width the
                    // text wants, with no limit from the parent.
                    contentView.measure(0, 0);
                    contentWidth = contentView.getMeasuredWidth();
                }
                if (tag.hasLabels()) {
                    // Label views are built before the old ones are removed, so their combined
                    // width can be measured first.
                    List<View> labelViews = new ArrayList<>();
                    for (String labelName : tag.labels) {
                        labelViews.add(createLabelView(labelName));
                    }
                    // When the text is hidden, contentWidth stays 0, so any labels with a positive
                    // width trigger the widening below.
                    int width = labelsLayout.getWidthWithinLimit(labelViews, maxLabelWidth);

                    // widen the item when the labels need more room than the note text
                    if (width > contentWidth) {
                        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                        // Example at density 3: labels 300 px wide and text 200 px wide give
                        // min(810, 300 + 90) = 390 px. Very wide labels are capped at
                        // maxLabelWidth.
                        layoutParams.width = Math.min(maxLabelWidth, width + labelPadding);
                        itemView.setLayoutParams(layoutParams);
                    }
                    labelsLayout.removeAllViews();
                    for (View view : labelViews) {
                        labelsLayout.addView(view);
                    }
                    labelsLayout.setVisibility(View.VISIBLE);

                } else {
                    labelsLayout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Each chip is capped at 90 dp and one line, so a long label ends in an ellipsis instead
         * of wrapping inside the chip.
         */
        private View createLabelView(String labelName) {
            TextView textView = new TextView(PageNoteListAdapter.this.context);
            textView.setMaxWidth(BookUtils.dp2px(PageNoteListAdapter.this.context, 90.0F));
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(labelName);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            int sidePadding = BookUtils.dp2px(PageNoteListAdapter.this.context, 4.0F);
            int verticalPadding = BookUtils.dp2px(PageNoteListAdapter.this.context, 1.0F);
            textView.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
            textView.setTextColor(PageNoteListAdapter.this.context.getResources().getColor(R.color.label_fg_color_2));
            textView.setBackgroundResource(R.drawable.note_label_bg_no_state);
            return textView;
        }
    }

    public interface OnActionListener {
        void onTagClick(BookTag tag);
    }


}

/*
 * Shows a list of TagGroup items as book rows, each with a cover image, a title, an author line
 * and a count of the group's tags. The constructor reads the cover width from resources, and each
 * bind uses it to request a cover URL sized for the row. Each holder wires its row click once in
 * initViews, and bindData stores the bound group as the row's tag, so the tag always holds the
 * group bound last. Callers register an OnBookActionListener to receive a group.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.UrlImageView;

public class BookNoteListAdapter extends WrapRecyclerViewBaseAdapter<TagGroup> {

    private int coverWidth;
    OnBookActionListener listener;

    public BookNoteListAdapter(Context context, int layoutId) {
        super(context, layoutId);

        // A pixel width from the dimension resource, read once so that each bind can pass it to
        // toSizedUrl without another resource lookup.
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.fragment_notice_attach_cover_width);
    }

    /**
     * Replaces any earlier listener; the field stays null until this is called.
     */
    public void setOnActionListener(OnBookActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected WrapRecyclerViewBaseAdapter.RvViewHolder createViewHolder(View itemView, int index) {
        return new BookNoteViewHolder(itemView, index);
    }

    class BookNoteViewHolder extends WrapRecyclerViewBaseAdapter.RvViewHolder<TagGroup> {
        final BookNoteListAdapter adapter = BookNoteListAdapter.this;

        UrlImageView cover;
        TextView name;
        TextView author;
        TextView noteCount;
        View paperFlag;

        public BookNoteViewHolder(View itemView, int index) {
            super(itemView, index);
        }

        @Override
        protected void initViews(View convertView) {
            cover = (UrlImageView) convertView.findViewById(R.id.iv_book_cover);
            cover.setScaleType(ImageView.ScaleType.FIT_XY);
            cover.setImageNeedBackground(true);
            cover.setProperty(2, -1, -1, 2, 0);
            name = (TextView) convertView.findViewById(R.id.tv_book_name);
            author = (TextView) convertView.findViewById(R.id.tv_author);
            noteCount = (TextView) convertView.findViewById(R.id.tv_note_count);
            paperFlag = convertView.findViewById(R.id.view_paper_flag);
            itemView.setOnClickListener(new BookNoteClickListener(this));
        }

        @Override
        protected void bindData(TagGroup item, int position) {
            // The tag is set before the null check, so a recycled row bound to a null item drops
            // the previous group instead of keeping it.
            itemView.setTag(item);
            if (item == null) {
                return;
            }

            // The group's stateText field is used as the cover URL.
            String coverUrl = item.stateText;
            cover.setImageBitmapSkipLayout(null, true);
            cover.setIconUrl(ImageUrlHelper.toSizedUrl(coverUrl, coverWidth));
            cover.setVisibility(View.VISIBLE);

            // Requires at least one tag, since get(0) on an empty list throws; only the first tag
            // supplies the title and the author text.
            BookTag firstTag = item.tags.get(0);
            name.setText(firstTag.beginTitle);
            author.setText(firstTag.ownerId);

            // Appending an empty string turns the count into text for the TextView.
            noteCount.setText(item.getTagCount() + "");
        }
    }

    public interface OnBookActionListener {
        void onBookAction(TagGroup group);
    }
}

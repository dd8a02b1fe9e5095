/*
 * Shows a grouped list of books that can be checked, for adding to a shelf. Each group's header
 * row gets the group's String title, and each item row shows a SelectBookState's cover, title,
 * authors and check box. The check box is set from the state on every bind without firing its
 * listener, so only user changes reach SelectBookCheckListener. setBookCheckedById changes the
 * stored state for a book id in every group and then redraws the whole list. Registered
 * OnActionListeners are kept in order, with no duplicates.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.GroupWrapRecyclerViewBaseAdapter;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.viewmodel.SelectBookState;
import com.netease.view.UrlImageView;

import java.util.LinkedList;
import java.util.List;

public class AddBooksOnShelfAdapter extends GroupWrapRecyclerViewBaseAdapter<SelectBookState, String> {

    /**
     * Listeners in the order they were added; the add and remove methods skip null.
     */
    List<OnActionListener> actionListeners = new LinkedList<>();
    boolean selectMode;
    private int coverWidth;

    private boolean hideCheckBox = false;

    /**
     * A listener already in the list is not added again, so it is never called twice for one
     * event.
     */
    public void addOnActionListener(OnActionListener listener) {
        if (listener != null) {
            if (!actionListeners.contains(listener)) {
                actionListeners.add(listener);
            }
        }
    }

    public void removeOnActionListener(OnActionListener listener) {
        if (listener != null) {
            if (actionListeners.contains(listener)) {
                actionListeners.remove(listener);
            }
        }
    }

    /**
     * Load-more is turned off for this adapter, and the cover width is read once so every row asks
     * for the same image size.
     */
    public AddBooksOnShelfAdapter(Context context, int layoutRes, int itemType) {
        super(context, layoutRes, itemType);
        setLoadMoreEnabled(false);
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.fragment_notice_attach_cover_width);
    }

    /**
     * Only stores the flag; nothing in this adapter's binding reads it.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Read only in initViews, so it takes effect for holders created after it is set, not for rows
     * already built.
     */
    public void setHideCheckBox(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
    }

    @Override
    protected WrapRecyclerViewBaseAdapter.RvViewHolder createViewHolder(View convertView, int rvItemType) {
        return new BookViewHolder(convertView, rvItemType);
    }

    class BookViewHolder extends ViewGroupViewHolder {
        /**
         * Keeps the outer adapter for the helper listeners, which are built with this holder.
         */
        final AddBooksOnShelfAdapter adapter = AddBooksOnShelfAdapter.this;

        UrlImageView cover;
        TextView title;
        TextView author;
        CheckBox checkBox;
        TextView groupTitle;
        View paperFlag;
        /**
         * One listener per holder, kept so setCheckedSilently can detach it and then attach it
         * again.
         */
        private CompoundButton.OnCheckedChangeListener checkListener = new SelectBookCheckListener(this);

        @Override
        protected void bindGroupTitle(Object bookGroup) {
            setGroupTitle((String) bookGroup);
        }

        public BookViewHolder(View convertView, int rvItemType) {
            // A null convertView is replaced with a blank View, so the holder always wraps a real
            // view.
            super(convertView != null ? convertView : new View(AddBooksOnShelfAdapter.this.context), rvItemType);
        }

        @Override
        protected void initGroupView(View groupView) {
            groupTitle = (TextView) groupView.findViewById(R.id.tv_group_title);
        }

        protected void setGroupTitle(String title) {
            if (groupTitle != null) {
                groupTitle.setText(title == null ? "" : title);
            }
        }

        @Override
        protected void bindItem(SelectBookState selectBook) {
            // The tag is set before the null check, so a reused row bound to null does not keep
            // the previous book as its tag.
            itemView.setTag(selectBook);
            if (selectBook != null) {
                BookState book = selectBook.getBookState();
                // Clears the old bitmap before loading the new URL, so a reused row does not
                // briefly show the previous book's cover.
                cover.setImageBitmapSkipLayout(null, true);
                // Type-one books are center-cropped with no background and show the paper flag.
                // All other books are stretched to fit and drawn with a background.
                if (book.isTypeOne()) {
                    cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cover.setImageNeedBackground(false);
                } else {
                    cover.setScaleType(ImageView.ScaleType.FIT_XY);
                    cover.setImageNeedBackground(true);
                }
                cover.setIconUrl(ImageUrlHelper.toSizedUrl(book.coverPath, coverWidth));
                title.setText(book.title);
                // A null or empty author list clears the text, so a reused row never shows the
                // previous book's authors.
                if (book.authors != null && book.authors.size() > 0) {
                    String authorTitle = JsonUtils.join(book.authors, ",");
                    author.setText(authorTitle);
                } else {
                    author.setText("");
                }
                // Sets the checked state without firing checkListener, so binding a row is never
                // reported as a user check.
                setCheckedSilently(selectBook.isChecked());
                // A disabled book can still show as checked, but its box cannot be changed.
                checkBox.setEnabled(!selectBook.isDisabled());
                paperFlag.setVisibility(book.isTypeOne() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        protected void initViews(View view) {
            cover = (UrlImageView) view.findViewById(R.id.iv_book_cover);
            cover.setScaleType(ImageView.ScaleType.FIT_XY);
            cover.setImageNeedBackground(true);
            cover.setProperty(2, -1, -1, 2, 0);
            title = (TextView) view.findViewById(R.id.tv_book_title);
            author = (TextView) view.findViewById(R.id.tv_book_author);
            checkBox = (CheckBox) view.findViewById(R.id.cb_check);
            checkBox.setOnCheckedChangeListener(checkListener);
            paperFlag = view.findViewById(R.id.view_paper_flag);
            itemView.setOnClickListener(new ToggleCheckClickListener(this));
            if (hideCheckBox) {
                checkBox.setVisibility(View.GONE);
            }
        }

        // Updates the check box without notifying the check listener
        void setCheckedSilently(boolean checked) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(checkListener);
        }
    }

    /**
     * Every book whose id equals bookId is updated, in every group, so a book listed twice stays
     * in step. bookId must not be null, because equals is called on it. The list is redrawn even
     * when nothing matched or dataList is null.
     */
    void setBookCheckedById(String bookId, boolean selected) {
        if (dataList != null) {
            for (BookGroup<SelectBookState, String> group : dataList) {
                List<SelectBookState> bookStates = group.getItems();
                if (bookStates != null && bookStates.size() > 0) {
                    for (SelectBookState selectBookState : bookStates) {
                        if (bookId.equals(selectBookState.getBookId())) {
                            selectBookState.setChecked(selected);
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public interface OnActionListener {
        void onBookClick(SelectBookState book);

        void onBookCheckChanged(SelectBookState book, boolean checked);
    }
}

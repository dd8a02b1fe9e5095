/*
 * Shows a list of SelectBookState items, each with a cover image and a title, plus a checkbox that
 * appears only in edit mode. Each bind stores the item in the row's tag, and the row click
 * listener and the checkbox listener read the item back from that tag before they call the
 * OnBookActionListener. Check changes are reported only when the user pressed the box, and the
 * item's checked flag is updated first. removeBooks deletes a batch from dataList and sends one
 * removal notice per row that was found.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.viewmodel.SelectBookState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookShelfAdapter extends WrapRecyclerViewBaseAdapter<SelectBookState> {

    /**
     * Read in bindData to show or hide each checkbox; setEditMode calls notifyDataSetChanged so
     * every visible row is bound again with the new value.
     */
    boolean editMode = false;
    OnBookActionListener listener;

    /**
     * Cover width in pixels, read once from a dimension resource and passed to
     * ImageUrlHelper.toSizedUrl when each cover is loaded.
     */
    private int coverWidth = 0;

    public BookShelfAdapter(Context context, int layout) {
        super(context, layout);
        coverWidth = this.context.getResources().getDimensionPixelSize(R.dimen.book_item_cover_width_normal);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Does nothing for a null or empty list or a null dataList. Items that are not in dataList are
     * skipped and get no notice.
     */
    public void removeBooks(List<SelectBookState> list) {
        if (list == null || list.size() == 0 || dataList == null) {
            return;
        }

        // Indices are collected before anything is removed, so each one is the item's original
        // row. For example, removing the items at rows 1 and 3 collects [1, 3], which is sorted to
        // [3, 1] below.
        List<Integer> idxList = new ArrayList<>();
        for (SelectBookState item : list) {
            int index = dataList.indexOf(item);
            if (index != -1) {
                idxList.add(index);
            }
        }

        // remove(Object) drops the first element that equals the item, the same element that
        // indexOf found above.
        for (SelectBookState item : list) {
            dataList.remove(item);
        }

        // Highest index first, so every earlier-collected index still points at its row.
        Collections.sort(idxList, Collections.reverseOrder());
        for (Integer idx : idxList) {
            notifyItemRemoved(idx);
        }
    }

    public void setOnActionListener(OnBookActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected RvViewHolder createViewHolder(View view, int type) {
        return new BookViewHolder(view, type);
    }

    class BookViewHolder extends RvViewHolder<SelectBookState> {
        final BookShelfAdapter adapter = BookShelfAdapter.this;

        private ImageView coverView;
        private TextView titleView;
        CheckBox checkBox;

        /**
         * One listener per holder. It stays attached across rebinds, so the isPressed check below
         * keeps calls to setChecked made in code from being reported.
         */
        private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SelectBookState status = (SelectBookState) itemView.getTag();
                // A null tag, from a row bound with a null item, is ignored. The item's flag is
                // set before the listener hears of the change, so the listener sees the new state.
                if (status != null && buttonView.isPressed() && listener != null) {
                    status.setChecked(isChecked);
                    listener.onBookCheckChanged(status, isChecked);
                }
            }
        };

        public BookViewHolder(View view, int type) {
            super(view, type);
        }

        @Override
        protected void initViews(View view) {
            coverView = (ImageView) view.findViewById(R.id.iv_book_cover);
            titleView = (TextView) view.findViewById(R.id.tv_book_title);
            checkBox = (CheckBox) view.findViewById(R.id.cb_check);

            // The tag may be null if the row was bound with a null item; the listener then
            // receives null.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectBookState status = (SelectBookState) v.getTag();
                    if (listener != null) {
                        listener.onBookClicked(status);
                    }
                }
            });
        }

        @Override
        protected void bindData(SelectBookState item, int position) {

            // The tag is set before the null check, so a recycled row bound with null no longer
            // carries the item it showed before.
            itemView.setTag(item);
            if (item == null) {
                return;
            }

            if (checkBox != null) {
                checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
                // setChecked runs while the listener from the earlier bind is still attached; the
                // isPressed guard keeps this change from being reported.
                checkBox.setChecked(item.isChecked());
                checkBox.setOnCheckedChangeListener(checkedListener);
            }

            // The cover URL is sized to coverWidth, and the load is tied to the adapter's context.
            ImageLoader.getInstance().load(new ImageOptions().setUrl(ImageUrlHelper.toSizedUrl(item.getBook().coverPath, coverWidth)).setImageView(coverView).setContext(BookShelfAdapter.this.context).validate());
            titleView.setText(item.getBook().title);
        }
    }

    public interface OnBookActionListener {
        void onBookClicked(SelectBookState status);
        void onBookCheckChanged(SelectBookState status, boolean checked);
    }
}

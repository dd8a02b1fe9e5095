/*
 * Shows a book's table of contents, with a header row at position 0 and one chapter row per entry
 * after it. setCatalog copies the given list into snapshot, and rebuildOrder fills displayList
 * from it, either in the same order or in a reversed order that keeps each parent ahead of its
 * children. Tapping the header's sort label flips the order and rebuilds. Tapping a chapter
 * reports its index in displayList, so that index follows the order on screen. Chapter rows are
 * indented by level and shown locked or unlocked.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class BookCatalogAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Filled from the list passed to setCatalog, or from displayList on the first sort toggle, then
     * reused as the source of every later rebuild.
     */
    private List<BookCatalog> snapshot;

    private OnCatalogEventListener listener;

    private boolean           reversed = false;
    private List<BookCatalog> displayList;

    public BookCatalogAdapter() {
        super();
        displayList = new ArrayList<>();
    }

    public void setCatalog(List<BookCatalog> data) {
        if (null != data) {
            // The list is copied, so later changes to the caller's list are not seen until
            // setCatalog is called again; null input is ignored.
            snapshot = new ArrayList<>(data);
            rebuildOrder();
            notifyDataSetChanged();
        }
    }

    public void setListener(OnCatalogEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header; every other position is a chapter.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_book_catalog_title, null);
            // Only the header view is refreshed for the current skin.
            SkinManager.getInstance().refreshView(view);
            holder = new CatalogHeaderViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_book_catalog, null);
            holder = new ChapterViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (getItemViewType(pos) == 0) {
            CatalogHeaderViewHolder catalogHolder = (CatalogHeaderViewHolder) holder;
            catalogHolder.bind(pos);
        } else {
            ChapterViewHolder chapterHolder = (ChapterViewHolder) holder;
            // Chapter rows are offset by one for the header, so row 1 binds displayList index 0.
            chapterHolder.bind(pos - 1);
        }
    }

    @Override
    public int getItemCount() {
        // An empty catalog shows no header at all; otherwise the header adds one row, so 5 entries
        // give 6 rows.
        return displayList.isEmpty() ? 0 : displayList.size() + 1;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getTag() instanceof ChapterViewHolder) {
            // getAdapterPosition returns -1 for a holder that is not laid out; after the header
            // offset that is -2, and the bounds check drops it.
            int pos = ((ChapterViewHolder) v.getTag()).getAdapterPosition() - 1;
            if (pos > -1 && pos < displayList.size()) {
                listener.onChapterClick(pos, displayList.get(pos));
            }
        } else if (v.getId() == R.id.catalog_sort_tv) {
            reversed = !reversed;
            rebuildOrder();
            // Reordering keeps the row count, so a range change over every row, header included,
            // also refreshes the sort label.
            notifyItemRangeChanged(0, getItemCount());
            listener.onSortToggled(reversed);
        }
    }

    /**
     * Rebuilds {@code displayList} from {@code snapshot}. When reversed, the snapshot is walked from the end
     * and shallower entries are inserted ahead of the deeper entries collected after them.
     */
    private void rebuildOrder() {
        // With no snapshot yet, the current display list is copied first so that the clear below
        // does not lose it.
        if (null == snapshot) {
            snapshot = new ArrayList<>(displayList.size());
            snapshot.addAll(displayList);
        }
        displayList.clear();
        if (reversed) {
            // Counts of entries waiting for their parent, keyed by the parent's level
            SparseArray<Integer> backtrace = new SparseArray<>();
            int currentLevel = 1;
            // Counts entries appended since the last shallower one; it grows when an entry is
            // deeper than the previous one, or at the same level while the count is above zero.
            int consecutiveOnSameLevel = 0;
            for (int i = snapshot.size() - 1; i >= 0; i--) {
                final BookCatalog it = snapshot.get(i);
                // An entry shallower than the previous one is the parent of the run just
                // collected, so it is inserted in front of that run instead of appended.
                if (it.level < currentLevel) {
                    if (consecutiveOnSameLevel == 0) {
                        currentLevel = it.level;
                        if (backtrace.indexOfKey(currentLevel) > -1) {
                            final int key = backtrace.get(currentLevel);
                            backtrace.remove(currentLevel);
                            // Put the entry ahead of the entries waiting for it.
                            displayList.add(displayList.size() - key, it);
                            consecutiveOnSameLevel = 0;
                        } else {
                            displayList.add(it);
                        }
                    } else {
                        // In the example, A arrives with a run of two (A2, A1) and is inserted two
                        // places from the end, giving B, B1, A, A2, A1.
                        displayList.add(displayList.size() - consecutiveOnSameLevel, it);
                        if (currentLevel > 1) {
                            currentLevel--;
                            consecutiveOnSameLevel++;
                            int parentLevel = currentLevel - 1;
                            if (parentLevel > -1) {
                                if (backtrace.indexOfKey(parentLevel) > -1) {
                                    backtrace.put(parentLevel, backtrace.get(parentLevel) + consecutiveOnSameLevel);
                                } else {
                                    backtrace.put(parentLevel, consecutiveOnSameLevel);
                                }
                            }
                        }
                        consecutiveOnSameLevel = 0;
                    }
                } else {
                    if (it.level == currentLevel) {
                        if (consecutiveOnSameLevel > 0) {
                            consecutiveOnSameLevel += 1;
                        } else {
                            // A same-level entry with no run in progress registers one waiting
                            // entry under the level above it. With all entries at level 1 this
                            // only counts up under key 0, and the list comes out plainly reversed.
                            currentLevel -= 1;
                            if (currentLevel > -1) {
                                if (backtrace.indexOfKey(currentLevel) > -1) {
                                    backtrace.put(currentLevel, backtrace.get(currentLevel) + 1);
                                } else {
                                    backtrace.put(currentLevel, 1);
                                }
                            }
                        }
                    } else {
                        consecutiveOnSameLevel += 1;
                    }
                    displayList.add(it);
                    currentLevel = it.level;
                }
            }
        } else {
            // Unreversed, the display list mirrors the snapshot exactly.
            displayList.addAll(snapshot);
        }
    }

    private class CatalogHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView totalView;
        private TextView sortView;

        public CatalogHeaderViewHolder(View itemView) {
            super(itemView);
            // Full width, content height: set here because the view was
            // inflated without a parent and so has no layout params.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            totalView = (TextView) itemView.findViewById(R.id.catalog_total_tv);
            sortView = (TextView) itemView.findViewById(R.id.catalog_sort_tv);
            sortView.setOnClickListener(BookCatalogAdapter.this);
        }

        public void bind(int pos) {
            // The total counts display entries only, without the header row.
            totalView.setText(totalView.getContext().getString(R.string.book_catalog_total_count, displayList.size()));
            sortView.setText(reversed? sortView.getContext().getString(R.string.book_toc_sort_asc_text) : sortView.getContext().getString(R.string.book_toc_sort_desc_text));
        }
    }

    private class ChapterViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private View lockView;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            lockView = itemView.findViewById(R.id.iv_lock);
            itemView.setOnClickListener(BookCatalogAdapter.this);
        }

        public void bind(int pos) {
            BookCatalog catalog = displayList.get(pos);
            Context context = itemView.getContext();
            // The left indent is level times the indent dimension, so level 2 with a 16px indent
            // pads 32px.
            titleView.setPadding(catalog.level * context.getResources().getDimensionPixelOffset(R.dimen.book_detail_catalog_indent), 0, 0, 0);
            titleView.setText(catalog.title);
            // A row is locked when the entry's isReady() is true and ReadTimeManager reports no
            // current active state; a locked row shows the lock icon and the disabled text color.
            boolean lock = catalog.isReady() && !ReadTimeManager.getInstance().isCurrentActive();
            lockView.setVisibility(lock? View.VISIBLE : View.GONE);
            if(lock) {
                titleView.setTextColor(context.getResources().getColor((R.color.book_toc_toc_list_content_disable)));
            } else {
                titleView.setTextColor(context.getResources().getColor((R.color.book_toc_toc_list_content)));
            }
            // onClick reads this tag to tell chapter rows from the sort label and to find the
            // row's adapter position.
            itemView.setTag(this);
        }
    }

    public interface OnCatalogEventListener {
        /**
         * index is the position in displayList, which is the reversed order while sorting is
         * reversed, not the index in the list given to setCatalog.
         */
        void onChapterClick(int index, BookCatalog catalog);

        void onSortToggled(boolean reversed);
    }

}

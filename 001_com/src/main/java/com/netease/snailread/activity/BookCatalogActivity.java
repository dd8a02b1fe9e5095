/*
 * Shows a book's table of contents. initData takes the BookState from the "data" extra, and
 * initViews builds the list, its adapter and the hidden loading and reload panels. loadData
 * registers loadListener with DataRepository and requests the catalog, keeping the returned task
 * id and showing the loading panel, so it relies on both earlier steps having run. catalogItems is
 * the same list object the adapter reads, so changing it and notifying catalogAdapter refreshes
 * the rows.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class BookCatalogActivity extends BaseActivity2 {

    private ListView catalogList;
    RelativeLayout loadingLayout;
    RelativeLayout reloadView;

    String bookId;
    BookCatalog currentTag;
    int selectedIndex = -1;
    BookState bookState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_catalog;
    }

    @Override
    protected void initData() {
        // Without the extra, or with a null BookState, bookState stays null and loadData requests
        // nothing.
        if(getIntent().hasExtra("data")) {
            bookState = (BookState) getIntent().getParcelableExtra("data");
            if(bookState != null) {
                bookId = bookState.bookId;
            }
        }
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        EventTracker.logEvent("", new String[]{});
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventTracker.logEvent("", new String[]{});
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.book_detail_catalog_title);
        Drawable backDrawable = getResources().getDrawable(R.drawable.base_top_bar_back_ic);
        setLeftDrawable(backDrawable);

        catalogList = (ListView) findViewById(R.id.lv_catalog);
        catalogItems = new ArrayList<BookCatalog>();
        // The adapter gets the application context and inflates and themes its rows from it.
        catalogAdapter = new CatalogAdapter(getApplicationContext(), catalogItems);
        catalogList.setAdapter(catalogAdapter);
        catalogList.setOnItemClickListener(new BookCatalogItemClickListener(this));

        loadingLayout = (RelativeLayout)findViewById(R.id.rl_loading);
        loadingLayout.setVisibility(View.GONE);
        reloadView = (RelativeLayout)findViewById(R.id.rl_reload);
        reloadView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.load_failed_book_author_padding_top), 0, 0);
        reloadView.setVisibility(View.GONE);
        // The reload panel is hidden at first; tapping it is handled by
        // BookCatalogRefreshListener.
        reloadView.setOnClickListener(new BookCatalogRefreshListener(this));
    }

    @Override
    protected void onRightClick() {
    }

    int loadTaskId;
    int quickViewTaskId = -1;

    @Override
    protected void loadData() {
        if(bookState != null) {
            DataRepository.getInstance().addListener(loadListener);
            // Keeps the id DataRepository returns for this catalog request.
            loadTaskId = DataRepository.getInstance().requestCatalog(bookId);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The same callback is handed to the base class through getResponseCallback.
     */
    private ResponseCallback loadListener = new BookCatalogCallback(this);

    List<BookCatalog> catalogItems;
    BaseAdapter catalogAdapter;

    @Override
    protected ResponseCallback getResponseCallback() {
        return loadListener;
    }

    class CatalogAdapter extends BaseAdapter {
        private Context context;
        private List<BookCatalog> items;
        public CatalogAdapter(Context context, List<BookCatalog> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return items == null ? 0 : items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in the tag, so findViewById runs only when a
            // row is first inflated.
            View view = convertView;
            CatalogItemHolder itemHolder = null;
            if(view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_book_catalog, null);
                itemHolder = new CatalogItemHolder();
                itemHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
                itemHolder.lockView = view.findViewById(R.id.iv_lock);
                view.setTag(itemHolder);
            } else {
                itemHolder = (CatalogItemHolder) view.getTag();
            }
            BookCatalog bookCatalog = items.get(position);
            // The left indent grows with the entry's level; for example, level 2 with a 16 px
            // indent dimension gives 32 px of padding.
            itemHolder.titleView.setPadding(bookCatalog.level * context.getResources().getDimensionPixelOffset(R.dimen.book_detail_catalog_indent), 0, 0, 0);
            itemHolder.titleView.setText(bookCatalog.title);

            // The lock shows when the entry isReady() and ReadTimeManager is not currently active.
            // The text colour is set on every bind because a recycled row may carry the other
            // state.
            boolean showLock = bookCatalog.isReady() && !ReadTimeManager.getInstance().isCurrentActive();

            itemHolder.lockView.setVisibility(showLock ? View.VISIBLE : View.GONE);
            if(!showLock) {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.book_toc_toc_list_content));
            } else {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.book_toc_toc_list_content_disable));
            }
            return view;
        }
        class CatalogItemHolder {
            TextView titleView;
            View lockView;
        }
    }

}

/*
 * Shows a book's catalog so the user can pick an entry. The launch intent must carry a BookTag
 * under "book_note"; without one the activity finishes before any layout is set. onCreate
 * registers a response listener, creates the empty catalog list, hands it to the adapter and then
 * requests the catalog by the tag's bookId. The callback and click listener classes receive this
 * activity and work on its fields. The list shows the book title in a header row above entries
 * indented by level.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * note
 */
public class SelectPaperBookCatalogActivity extends BaseActivity {

    /**
     * Both values come from the launch intent; fromBookDetail is false when the extra is absent.
     */
    BookTag bookTag;
    boolean fromBookDetail;

    List<BookCatalog> catalogItems;
    CatalogAdapter catalogAdapter;
    int catalogRequestId;

    public static void start(Context context, BookTag bookNote) {
        Intent intent = new Intent(context, SelectPaperBookCatalogActivity.class);
        intent.putExtra("book_note", bookNote);
        context.startActivity(intent);
    }

    // 调用前先给intent加上book_note参数
    public static void startWithIntent(Context context, Intent intent) {
        // setClass replaces any component already set on the intent, so the caller's extras stay
        // but the target is always this activity.
        intent.setClass(context, SelectPaperBookCatalogActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is added before the tag check, so after an early finish onDestroy still
        // removes it.
        DataRepository.getInstance().addListener(eventListener);
        try {
            Intent launchIntent = getIntent();
            bookTag = launchIntent.getParcelableExtra("book_note");
            fromBookDetail = launchIntent.getBooleanExtra("from_book_detail", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bookTag == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_select_paper_book_catalog);
        // Must exist before initViews, which gives this same list reference to the adapter.
        catalogItems = new ArrayList<>();
        initViews();
        loadCurrentIndex();
    }

    private void initViews() {
        setBackIcon();
        tvTitle.setText(R.string.select_paper_book_catalog);

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.list_header_select_paper_book_catalog, null);
        TextView bookTitle = (TextView) headerView.findViewById(R.id.tv_book_title);
        bookTitle.setText("\u300a" + bookTag.beginTitle);

        ListView listView = (ListView) findViewById(R.id.lv_catalog);
        // With a header added, positions passed to the item click listener count the header as 0,
        // so catalog entries start at 1.
        listView.addHeaderView(headerView);
        catalogAdapter = new CatalogAdapter(this, catalogItems);
        listView.setAdapter(catalogAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void loadCurrentIndex() {
        // The catalog arrives later through eventListener; the list stays empty until then.
        catalogRequestId = DataRepository.getInstance().requestCatalog(bookTag.bookId);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new CatalogItemClickListener(this);

    class CatalogAdapter extends BaseAdapter {

        private final Context context;
        private final List<BookCatalog> items;

        public CatalogAdapter(Context context, List<BookCatalog> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // No bounds check: callers must pass a position from 0 to getCount() - 1.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CatalogViewHolder holder;
            // Each row is inflated once and then reused through the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item_book_catalog, null);
                holder = new CatalogViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (CatalogViewHolder) convertView.getTag();
            }

            // Left padding is level times the indent dimension: with a 20 px indent a level-2
            // entry starts 40 px in and a level-0 entry has none.
            BookCatalog catalogItem = items.get(position);
            // Indent each entry by its level in the catalog
            holder.titleView.setPadding(
                    catalogItem.level * context.getResources().getDimensionPixelOffset(
                            R.dimen.book_detail_catalog_indent), 0, 0, 0);
            holder.titleView.setText(catalogItem.title);

            return convertView;
        }

        class CatalogViewHolder {
            TextView titleView;
        }

    }

    private final ResponseCallback eventListener = new BookCatalogCallback2(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(eventListener);
    }
}

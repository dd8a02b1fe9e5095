/*
 * Lists books that can be bought with coins, one page at a time, and shows the coin balance in the
 * title bar. loadData starts two independent requests: one for the balance, which fills coins, and
 * one for the first page of books. Each request hands its result to converter and callback objects
 * built with this activity, which reach back through the package-private fields and methods. The
 * books list is shared with the adapter. nextPageUrl chooses which page loadBooks fetches, and
 * coins gates whether the exchange dialog opens.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.netease.log.Logger;
import com.netease.net.entity.records.BookWrapperPage;
import com.netease.net.entity.records.RecordWrapper;
import com.netease.net.request.CoinExchangeRequest;
import com.netease.net.request.UrlRequest;
import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.adapter.coins.CanExchangeBookAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.shared.SingletonHolder;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ExchangeBookActivity extends BaseActivity2 {

    /**
     * Set by loadBooks to the mode of the latest books request, so result handlers can tell a
     * refresh from an initial or paged load.
     */
    private boolean refreshing = false;
    private RecyclerView recyclerView;
    private CanExchangeBookAdapter adapter;
    /**
     * The same list instance is given to the adapter, so changes to it are what the adapter shows;
     * checkEmpty also reads it.
     */
    List<BookWrapper> books;
    WrapLoadingMoreAdapter<CanExchangeBookAdapter> loadingMoreAdapter;
    /**
     * Paging cursor: when empty, loadBooks requests page 1 with 20 items per page; otherwise it
     * requests this URL as given.
     */
    String nextPageUrl = "";
    /**
     * Balance in cents, as the formatCents call and the division by 100 in showExchangeDialog
     * show; it starts at 0 until the coin info request returns.
     */
    long coins = 0L;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ExchangeBookActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_book;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        setLeftDrawable(getResources().getDrawable(R.drawable.back_ic_normal));
        setRightTextRes(R.string.activity_can_exchange_exchanged);
        setRightTextColor(SkinManager.getSkinResources().getColor("new_neutralcolor"));
        updateTitle();

        recyclerView = (RecyclerView)findViewSafely(R.id.recycler_view_book);
        LinearLayoutManager layoutManage = new ExchangeBookLayoutManager(this, this);
        layoutManage.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManage);

        books = new ArrayList<>();
        this.adapter = new CanExchangeBookAdapter(this, books);
        this.loadingMoreAdapter = new WrapLoadingMoreAdapter<>(this, adapter);
        this.loadingMoreAdapter.setOnLoadMoreListener(new BookLoadMoreCallback(this));
        this.recyclerView.setAdapter(loadingMoreAdapter);
        // Shows the loading footer right away, before the first page arrives.
        this.loadingMoreAdapter.showLoadingMore();
        adapter.setOnRecyclerViewItemClickListener(new ExchangeBookItemClickListener(this));
    }

    @Override
    protected void loadData() {
        loadCoinInfo();
        loadBooks(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reusing this instance restarts the book list from page 1, the same way the error retry
        // does; the coin balance is not reloaded.
        onErrorClick();
    }

    @Override
    protected ResponseCallback getResponseCallback() {
        return null;
    }

    @Override
    protected void onRightClick() {
        HadExchangedBookActivity.start(this);
        EventTracker.logEvent("", new String[0]);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        EventTracker.logEvent("", new String[0]);
    }

    @Override
    protected void onErrorClick() {
        // Clearing the cursor makes loadBooks go back to the fixed first-page URL.
        nextPageUrl = "";
        loadBooks(false);
        EventTracker.logEvent("", new String[0]);
    }

    void openBookDetail(BookWrapper bookWrapper) {
        try {
            String bid = bookWrapper.getBook().bookId;
            BookDetailActivity.launch(this, bookWrapper);
            EventTracker.logEvent("", new String[] {});
        } catch (Exception e) {
            Logger.log("HadExchangeBookAdapter", "when click book crashed, message = " + e.getMessage());
        }
    }

    /**
     * Only opens the confirmation dialog when the balance covers the price: with coins 500 and
     * price 800 a toast is shown, and with price 300 the dialog opens with the price shown as 3.0
     * in the title format. A bookId that is not numeric throws in parseLong; the exception is
     * caught and printed, and nothing is shown.
     */
    void showExchangeDialog(BookWrapper bookWrapper, int position) {
        try {
            int price = bookWrapper.getBook().costCoins;
            long bid = Long.parseLong(bookWrapper.getBook().bookId);
            if (coins < price) {
                ToastUtils.show(R.string.activity_can_exchange_coins_not_enough);
            } else {
                new ExchangeConfirmDialog(this, this, -1, String.format(getString(R.string.activity_can_exchange_alert_title), price / 100.0f), R.string.activity_can_exchange_alert_no,
                        R.string.activity_can_exchange_alert_yes, position, bid, price).show();
                EventTracker.logEvent("", new String[] {});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If formatCents returns an empty string for the balance, the zero-balance title is used;
     * otherwise the formatted amount fills the title format.
     */
    final void updateTitle() {
        String centString = JsonUtils.formatCents(coins);
        String amount;
        if (centString.equals("")) {
            setTitleBarText(getString(R.string.activity_can_exchange_title_zero));
            return;
        }
        amount = centString;
        setTitleBarText(String.format(getString(R.string.activity_can_exchange_title), amount));
    }

    /**
     * This only shows the empty view when the list is empty; it never hides it.
     */
    final void checkEmpty() {
        if (this.books.size() == 0) {
            showEmptyView(R.drawable.empty_books, getString(R.string.activity_can_exchange_no_can_exchanged));
        }
    }

    void loadBooks(boolean isRefresh) {
        this.refreshing = isRefresh;
        new UrlRequest<BookWrapperPage>()
                .withRawUrl(TextUtils.isEmpty(nextPageUrl) ? "/coin/data/book.json?page=1&pageSize=20" : nextPageUrl)
                .setConverter(new ExchangeBookListConverter(this))
                .subscribe(new ExchangeBookListCallback(this, isRefresh));
    }

    private void loadCoinInfo() {
        new UrlRequest<Long>()
                .withCoinInfo()
                .setConverter(new CoinInfoConverter(this))
                .subscribe(new CoinInfoCallback(this));
    }

    /**
     * The list position travels with the request so the result handler can tie the outcome to its
     * row.
     */
    void doExchange(int position, long bid, int price) {
        new CoinExchangeRequest<RecordWrapper>()
                .withCoinExchange(bid, price)
                .setConverter(new ExchangeResultConverter(this))
                .subscribe(new ExchangeResultHandler(this, position));
    }

    void showExchangeResult(RecordWrapper recordWrapper) {
        // Broadcasts the exchange record under the key exchange_book_success on the shared holder,
        // so other listeners can react.
        SingletonHolder.getInstance().post("exchange_book_success", recordWrapper);
    }
}

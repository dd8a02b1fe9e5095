/*
 * Lists records from the exchanged-books endpoint in a three-column grid, wrapped in an adapter
 * that shows a loading-more footer. loadBooks sends a GET either for the first page or for
 * requestUrl, with parser and callback helpers that receive this activity. onErrorClick clears
 * requestUrl and reloads the first page. The same reload also runs on a new intent and on an
 * "exchange_book_success" bus event. The activity registers for bus events in initViews and
 * unregisters in onDestroy.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.net.entity.records.RecordWrapper;
import com.netease.net.request.UrlRequest;
import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.adapter.coins.HadExchangeBookAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.shared.SingletonHolder;
import com.netease.snailread.skin.SkinManager;

import com.bus.core.annotation.Subscribe;
import com.bus.core.annotation.Tag;
import com.netease.net.entity.records.RecordPage;

import java.util.ArrayList;
import java.util.List;

public class HadExchangedBookActivity extends BaseActivity2 {

    private RecyclerView recyclerView;
    /**
     * loadBooks(true) uses this value directly as the URL. onErrorClick resets it to empty before
     * reloading from the first page.
     */
    String requestUrl = "";
    List<RecordWrapper> bookList;
    private HadExchangeBookAdapter bookAdapter;
    WrapLoadingMoreAdapter<HadExchangeBookAdapter> loadingAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, HadExchangedBookActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_had_exchange_book;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // This registration is paired with the unregister in onDestroy, and it lets
        // onExchangeBookSuccess receive bus events.
        SingletonHolder.getInstance().register(this);
        setLeftDrawable(getResources().getDrawable(R.drawable.back_ic_normal));
        recyclerView = (RecyclerView) findViewSafely(R.id.recycler_view_book);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        bookList = new ArrayList<>();
        bookAdapter = new HadExchangeBookAdapter(this, bookList);
        // The recycler view gets the wrapper rather than bookAdapter, so the loading-more footer
        // and its load-more listener sit around the book rows.
        loadingAdapter = new WrapLoadingMoreAdapter<>(this, bookAdapter);
        loadingAdapter.setOnLoadMoreListener(new HadExchangedRefreshListener(this));
        recyclerView.setAdapter(loadingAdapter);
        // The loading footer is shown before the first request is sent.
        loadingAdapter.showLoadingMore();
    }

    @Override
    protected void loadData() {
        loadBooks(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reopening the activity with a new intent reloads from the first page, just like the
        // error retry.
        onErrorClick();
    }

    @Override
    protected ResponseCallback getResponseCallback() {
        return null;
    }

    @Override
    protected void onErrorClick() {
        requestUrl = "";
        loadBooks(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SingletonHolder.getInstance().unregister(this);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        EventTracker.logEvent("", new String[0]);
    }

    void showEmptyView(View view) {
        SkinManager.getInstance().refreshView(view);
        View content = view.findViewById(R.id.bt_exchange_book);
        // The skin is applied to the inflated empty view before its exchange button is wired to
        // the click helper.
        content.setOnClickListener(new HadExchangedExchangeClickListener(this));
    }

    void loadBooks(boolean refresh) {
        // With refresh false, the first page is fetched with 24 items per page. With refresh true,
        // the stored requestUrl is fetched instead.
        String url = refresh ? requestUrl : "/coin/data/exchanged.json?page=1&pageSize=24";
        new UrlRequest<RecordPage>().withGetUrl(url).setConverter(new HadExchangedParser(this)).subscribe(new HadExchangedCallback(this, refresh));
    }

    @Subscribe(tags = @Tag(value = "exchange_book_success"))
    public void onExchangeBookSuccess(RecordWrapper wrapper){
       onErrorClick();
    }
}

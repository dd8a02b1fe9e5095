/*
 * Shows the end-of-book screen: a list of related reviews whose header holds the coin-exchange
 * controls and whose footer holds a three-column grid. onCreate reads the book id and coin cost
 * from the intent, builds the views, registers a DataRepository listener, asks for the book's
 * reviews, then starts three network requests through loadData. Each of those requests is kept in
 * pendingRequests, while the coin-exchange request is kept alone in reviewPageRequest, and
 * onDestroy cancels both. The exchange flow runs exchangeCoins, then a confirmation dialog, then
 * doExchange; isExchangeAvailable combines the exchange flags with the coin cost.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.http.observable.ApiRequest;
import com.netease.http.observable.ApiRequestBase;
import com.netease.net.request.CoinExchangeRequest;
import com.netease.net.request.UrlRequest;
import com.netease.snailread.ActivityTracker;
import com.netease.snailread.R;
import com.netease.snailread.adapter.BookEndGuessLikeGridAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.converter.ExchangeStateConverter;
import com.netease.snailread.converter.PassThroughConverter;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BookEndActivity extends BaseActivity{

    /**
     * Stays null until onCreate reads the "book_id" extra; it is parsed as a long whenever a
     * request needs a numeric id.
     */
    String bookId = null;

    ListView relatedReviewList;
    RelatedReviewAdapter relatedReviewAdapter;

    TextView exchangeShellView;
    TextView exchangeDescView;
    TextView exchangeDescMoreView;

    TextView moduleTitleView;
    TextView goRankPageView;
    View footerView;
    private RecyclerView guessLikeView;
    BookEndGuessLikeGridAdapter guessLikeAdapter;

    /**
     * Holds -1 until onCreate stores the id that DataRepository returns for the reviews request.
     */
    int reviewsRequestId = -1;
    boolean exchanged = false;
    /**
     * isExchangeAvailable needs canExchange true, exchanged false and costCoins above zero.
     */
    boolean canExchange = false;
    /**
     * Compared with userCoins in exchangeCoins and shown divided by 100 in the confirmation title.
     */
    int costCoins = 0;
    long userCoins = 0;
    List<BookReview> reviews;
    String moreLink;

    private View.OnClickListener clickListener = new BookEndClickListener(this);
    /**
     * Gets each ApiRequest made by loadRelatedReviews, loadGuessLike and loadBookInfo, so that
     * onDestroy can cancel every one of them.
     */
    private List<ApiRequest> pendingRequests = new ArrayList<ApiRequest>();
    /**
     * Holds only the coin-exchange request; doExchange cancels any earlier one before it replaces
     * it.
     */
    private ApiRequestBase reviewPageRequest = null;

    private ResponseCallback dataChangeListener = new BookEndReviewsCallback(this);

    /**
     * The bookId must parse as a long, or loadRelatedReviews and doExchange throw. If
     * costCoins is absent it reads back as 0, which makes isExchangeAvailable false.
     */
    public static void launch(Activity activity, String bookId, int costCoins, int requestCode) {
        Intent intent = new Intent(activity, BookEndActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("cost_coins", costCoins);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void applyStatusBarStyle() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bookId = getIntent().getStringExtra("book_id");
        costCoins = getIntent().getIntExtra("cost_coins", 0);
        mDefaultDelay = 0;
        setContentView(R.layout.activity_book_end);
        initViews();
        // The listener is added before the reviews request goes out, so it is already registered
        // when the reply comes back.
        DataRepository.getInstance().addListener(dataChangeListener);
        // Requests the book's reviews; BookEndReviewsCallback matches the reply by this id.
        reviewsRequestId = DataRepository.getInstance().requestBookReviews(bookId);
        loadData();
        SkinManager.getInstance().registerActivity(this);
    }

    private void loadData() {
        loadBookInfo();
        loadRelatedReviews();
        loadGuessLike();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed first, and then every outstanding request is cancelled and
        // dropped.
        DataRepository.getInstance().removeListener(dataChangeListener);
        SkinManager.getInstance().unregisterActivity(this);
        super.onDestroy();
        if (pendingRequests != null) {
            for (ApiRequest request : pendingRequests) {
                request.cancel();
            }
            pendingRequests.clear();
        }
        if (reviewPageRequest != null) {
            reviewPageRequest.cancel();
            reviewPageRequest = null;
        }
    }

    private void initViews() {
        relatedReviewList = (ListView) findViewById(R.id.lv_related_bookreview);

        findViewById(R.id.ll_bar_back).setOnClickListener(clickListener);
        // The header and footer are added before setAdapter is called, which older ListView
        // versions require.
        View headerView = LayoutInflater.from(this).inflate(R.layout.list_header_book_end, null);
        relatedReviewList.addHeaderView(headerView);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_book_end, null);
        relatedReviewList.addFooterView(footerView);

        headerView.findViewById(R.id.tv_write_review).setOnClickListener(clickListener);
        exchangeShellView = (TextView) headerView.findViewById(R.id.tv_exchange_shell);
        exchangeShellView.setOnClickListener(clickListener);
        exchangeDescView = (TextView) headerView.findViewById(R.id.tv_exchange_desc);
        exchangeDescMoreView = (TextView) headerView.findViewById(R.id.tv_exchange_desc_more);
        exchangeDescMoreView.setOnClickListener(clickListener);

        moduleTitleView = (TextView) footerView.findViewById(R.id.tv_module_title);
        goRankPageView = (TextView) footerView.findViewById(R.id.tv_go_rank_page);
        goRankPageView.setOnClickListener(clickListener);

        guessLikeView = (RecyclerView) footerView.findViewById(R.id.rv_guess_like);
        // The grid shows three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        guessLikeView.setLayoutManager(layoutManager);
        guessLikeAdapter = new BookEndGuessLikeGridAdapter(this);
        guessLikeAdapter.setOnItemClickListener(new BookEndGuessLikeClickListener(this));
        guessLikeAdapter.setItemExposureListener(new BookEndGuessLikeStatListener(this));
        guessLikeView.setAdapter(guessLikeAdapter);

        reviews = new ArrayList<BookReview>();
        relatedReviewAdapter = new RelatedReviewAdapter();
        relatedReviewList.setAdapter(relatedReviewAdapter);
        relatedReviewList.setOnItemClickListener(new BookEndItemClickListener(this));
        relatedReviewList.setOnScrollListener(new BookEndScrollListener(this));
    }

    @Override
    public void onBackPressed() {
        // Back logs an event carrying the book id and returns RESULT_OK to the caller.
        EventTracker.logEvent("", new String[]{bookId});
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    @Override
    public void finish() {
        // Because the exit animation is set here, every path that closes the screen gets it, back
        // press included.
        super.finish();
        overridePendingTransition(R.anim.base_stay_orig, R.anim.base_slide_alpha_right_out);
    }

    /**
     * Sets RESULT_OK and asks ActivityTracker to close ReadBookNewActivity; any exception from
     * that call is swallowed.
     */
    final void refreshReadBook() {
        setResult(Activity.RESULT_OK);
        try {
            ActivityTracker.getInstance().finishActivity(ReadBookNewActivity.class.getSimpleName(), true);
        } catch (Exception e) {
            // ignore
        }
    }

    public class RelatedReviewAdapter extends BaseAdapter {
        class ViewHolder {
            TextView titleView;
        }

        @Override
        public int getCount() {
            // Reads the activity's reviews list directly; when the list is null the count is 0.
            return reviews != null ? reviews.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return reviews != null ? reviews.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_book_related_review, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BookReview review = reviews != null ? reviews.get(position) : null;
            if (review != null) {
                holder.titleView.setText(review.getTitle());
            }
            // The skin is reapplied to every row it binds, recycled rows included.
            SkinManager.getInstance().refreshView(convertView);
            return convertView;
        }
    }

    final void loadRelatedReviews() {
        // Despite its name, this asks for the book's exchange status. A single salt value goes to
        // both the request and ExchangeStateConverter, so both work with the same value.
        long id = Long.parseLong(bookId);
        final String salt = JsonUtils.getSalt();

        ApiRequest request = new UrlRequest<Boolean[]>().withExchangeStatus(id, salt)
                .setConverter(new ExchangeStateConverter(bookId, salt))
                .subscribe(new BookEndExchangeInfoCallback(this));
        if (pendingRequests != null) {
            pendingRequests.add(request);
        }
    }

    final void exchangeCoins() {
        try {
            // For example, with userCoins 50 and costCoins 100 the method shows the "not enough"
            // toast and stops; only when userCoins is exactly 0 does it also reload coin info.
            if (userCoins < costCoins) {
                ToastUtils.show(R.string.activity_can_exchange_coins_not_enough);
                if (userCoins == 0) {
                    loadGuessLike();
                }
                return;
            }

            // The title gets costCoins / 100f, so a cost of 250 is formatted as 2.5. The dialog
            // receives this activity twice along with -1 and the button strings.
            new BookEndConfirmDialog(this, this, -1,
                    String.format(getString(R.string.activity_can_exchange_alert_title), costCoins / 100f),
                    R.string.activity_can_exchange_alert_no,
                    R.string.activity_can_exchange_alert_yes).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void doExchange(int actionWhich) {
        // At most one exchange request is in flight, because a new call cancels the previous one.
        if (reviewPageRequest != null) {
            reviewPageRequest.cancel();
            reviewPageRequest = null;
        }
        long id = Long.parseLong(bookId);
        // actionWhich is passed through unchanged as the exchange action, and the reply is handed
        // to BookEndExchangeCallback without conversion.
        reviewPageRequest = new CoinExchangeRequest<com.netease.netparse.response.ResponseEntity>().withCoinExchange(id, actionWhich)
                .setConverter(PassThroughConverter.create())
                .subscribe(new BookEndExchangeCallback(this));
    }

    private void loadGuessLike() {
        // Requests the user's coin information through withCoinInfo; the parser and the callback
        // both receive this activity.
        ApiRequest request = new UrlRequest<com.netease.net.entity.records.ReadStatistics>().withCoinInfo()
                .setConverter(new BookEndReadingSettingParser(this))
                .subscribe(new BookEndReadingSettingCallback(this));
        if (pendingRequests != null) {
            pendingRequests.add(request);
        }
    }

    final boolean isExchangeAvailable() {
        // For example, canExchange true, exchanged false and costCoins 0 gives false, which is the
        // case when launch left out the cost.
        return canExchange && !exchanged && costCoins > 0;
    }

    private void loadBookInfo() {
        // Asks for up to 6 books related to this book.
        ApiRequest request = new UrlRequest<com.netease.net.entity.RelatedBooks>().withRelatedBooks(bookId, 6)
                .setConverter(new RelatedBooksParser(this))
                .subscribe(new BookEndRelatedBooksCallback(this));
        if (pendingRequests != null) {
            pendingRequests.add(request);
        }
    }
}

/*
 * Shows a paged list of bookstore entries for the module and entry ids passed in the intent, and
 * finishes at once if either id is missing. Data comes from the DataRepository singleton: each
 * request returns an id kept in requestId, and results are delivered to dataListener. That
 * listener is registered in onCreate and removed in onDestroy. loadIfNeeded decides from requestId
 * and pendingId whether to fetch an alternate URL or show the no-more footer. When a review screen
 * returns, onActivityResult copies its view and book counts into the matching list item.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.adapter.CommonDividerDecoration;
import com.netease.snailread.adapter.FeatureListAdapter;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.update.DownLoadService;
import com.netease.snailread.util.ToastUtils;
import android.support.v7.widget.LinearLayoutManager;

import java.util.List;

public class FeatureListActivity extends BaseActivity {

    RecyclerView recyclerView;
    View loadingLayout;
    private View reloadLayout;
    WrapLoadingMoreAdapter<FeatureListAdapter> adapter;

    private String moduleId;
    private String entryId;

    /**
     * Id of the latest DataRepository request; loadIfNeeded only acts when it is -1.
     */
    int requestId;
    /**
     * Read by loadIfNeeded: if it is non-empty, it is the key for the next alternate-URL request.
     */
    String pendingId;

    public static void start(Context context,String title, String moduleId, String entryId){
        Intent intent = new Intent(context, FeatureListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("entryId", entryId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_list_layout);
        initViews();
        // Registration runs even when initViews has already called finish, and onDestroy removes
        // the listener either way.
        DataRepository.getInstance().addListener(dataListener);
    }

    private void initViews(){
        Intent intent = getIntent();
        tvTitle.setText(R.string.read_trend_subject_recommend_title);
        moduleId = intent.getStringExtra("moduleId");
        entryId = intent.getStringExtra("entryId");
        // Returning here leaves recyclerView, the layouts and the adapter unset, so nothing below
        // runs for a screen without both ids.
        if(TextUtils.isEmpty(entryId) || TextUtils.isEmpty(moduleId)){
            finish();
            return;
        }

        setLeftDrawable(getResources().getDrawable(R.drawable.base_top_bar_back_ic));
        recyclerView = (RecyclerView)findViewById(R.id.feature_list_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Converts 1dp of divider thickness and 16dp of start and end inset into pixels; on a
        // density-2 screen that gives 2px and 32px.
        int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        CommonDividerDecoration divider = new CommonDividerDecoration(getResources().getColor(R.color.bg_color_ECECEC), width, true);
        divider.setStartPadding(padding);
        divider.setEndPadding(padding);
        divider.setExcludedPosition(0);
        recyclerView.addItemDecoration(divider);

        loadingLayout = findViewById(R.id.loading_layout);
        reloadLayout = findViewById(R.id.rl_reload);
        reloadLayout.setOnClickListener(this);
        // The returned id is kept so later results and loadIfNeeded can be judged against the
        // current request.
        requestId = DataRepository.getInstance().requestBookstorePagedEntryDefault(moduleId, entryId);
        adapter = new WrapLoadingMoreAdapter<>(getBaseContext(), new FeatureListAdapter(this.getBaseContext()));
        adapter.setOnLoadMoreListener(new FeatureListLoadMoreCallback(this));
    }

    @Override
    public void onDestroy() {
        DataRepository.getInstance().removeListener(dataListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        boolean handled = true;
        switch (v.getId()){
            case R.id.rl_reload:
                retryLoad();
                break;
            default:
                handled = false;
                break;
        }
        if(!handled){
            super.onClick(v);
        }
    }

    @Override
    public void finish() {
        EventTracker.logEvent("", new String[0]);
        super.finish();
    }

    /**
     * Items come from the inner adapter, whose indices differ from the wrapper's positions;
     * onActivityResult converts between the two with toDataPosition.
     */
    final List<Parcelable> getItems(){
        return adapter.getInnerAdapter().getItems();
    }

    /**
     * Swaps the reload view for the loading view and reissues the first-page request, replacing
     * requestId.
     */
    private void retryLoad(){
        reloadLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        requestId = DataRepository.getInstance().requestBookstorePagedEntryDefault(moduleId, entryId);
    }

    final void showReloadLayout(){
        reloadLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * With requestId at -1, a non-empty pendingId starts an alternate-URL request and stores its
     * id; with no pendingId, the footer switches to no-more.
     */
    final void loadIfNeeded() {
        if(requestId == -1){
            if (!TextUtils.isEmpty(pendingId))
            {
                requestId = DataRepository.getInstance().requestBookstoreAlternateUrl(pendingId);
            }
            else {
                adapter.showNoMore();
            }
        }
    }

    FeatureListAdapter.OnItemClickListener itemClickListener = new FeatureListItemClickListener(this);

    /**
     * Request code 1 carries an updated review and its adapter position. The position is mapped to
     * a data index and bounds-checked, and the counts are written back only when either one
     * differs. notifyItemChanged uses the adapter position, not the data index. Request code 2 is
     * consumed with no action. Other codes and any non-OK result go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case 1:
                    handled = true;
                    if (data != null) {
                        int position = data.getIntExtra("bookreview_position", -1);
                        BookReviewWrapper entity = data.getParcelableExtra("bookreview_wrapper");
                        int realPosition = adapter.getInnerAdapter().toDataPosition(position);
                        List<Parcelable> items = getItems();
                        if (realPosition > -1 && realPosition < items.size() && entity != null && entity.getReview() != null) {
                            BookReview netReview = entity.getReview();
                            // The cast requires the item at this index to be a BookReview; any
                            // other Parcelable there throws ClassCastException.
                            BookReview localReview = (BookReview)items.get(realPosition);
                            boolean changed = localReview.getViewCount() != netReview.getViewCount()
                                    || localReview.getBookCount() != netReview.getBookCount();
                            if(changed){
                                localReview.setViewCount(netReview.getViewCount());
                                localReview.setBookCount(netReview.getBookCount());
                                adapter.notifyItemChanged(position);
                            }
                        }
                    }
                    break;
                case 2:
                    handled = true;
                    break;
            }
        }
        if(!handled)
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the URL to DownLoadService as the download_url extra, then shows a toast.
     */
    void startDownloadService(String url) {
        Intent intent = new Intent(this, DownLoadService.class);
        intent.putExtra("download_url", url);
        startService(intent);
        ToastUtils.show(this, R.string.setting_download_new_version_tip);
    }

    /**
     * True only for the two subject type strings; a null type gives false because equals is called
     * on the literals.
     */
    final boolean isReviewSubject(String type){
        return "BookReviewSubject".equals(type) || "AnswerSubject".equals(type);
    }

    /**
     * Created when the activity is constructed, so the same instance is the one added in onCreate
     * and removed in onDestroy.
     */
    private ResponseCallback dataListener = new FeatureListLoadCallback(this);
}

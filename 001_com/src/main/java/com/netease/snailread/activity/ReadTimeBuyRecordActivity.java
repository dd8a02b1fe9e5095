/*
 * Shows the signed-in user's purchase history of reading-time passes in a pull-to-refresh list, or
 * a failure or empty panel in its place. onCreate registers a repository listener and builds the
 * views, and onDestroy removes the listener. Each response page goes through parseRecords, which
 * appends BuyRecord rows to the shared records list and replaces the paging fields. getStatusText
 * labels each pass against the server time from that same page. showLoadFailed and showEmpty swap
 * the list for one shared panel, and only the failure variant installs a tap-to-reload listener.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.netease.snailread.R;
import com.netease.snailread.adapter.BuyRecordAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BuyRecord;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.util.JsonUtils;
import com.netease.view.PullToRefreshRecyclerView;
import com.netease.view.RecyclerViewWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ReadTimeBuyRecordActivity extends BaseActivity {
    private TextView tvWho;
    View loadingLayout, failEmptyLayout;
    PullToRefreshRecyclerView pullRefreshList;
    RecyclerView recyclerView;
    BuyRecordAdapter buyRecordAdapter;
    /**
     * Paging state from the latest parsed page: nextUrl and totalCount are overwritten on each
     * parse, while loadedCount keeps counting across pages.
     */
    String nextUrl = null;
    int totalCount = 0;
    int loadedCount = 0;
    /**
     * Rows gathered over all pages parsed so far; parseRecords only appends to this list.
     */
    List<BuyRecord> records = new ArrayList<>();
    ResponseCallback dataListener = new BuyRecordPayCallback(this);
    /**
     * Server clock from the latest page; getStatusText compares pass start and end times against
     * it instead of the device clock.
     */
    private long serverTime;


    int recordType;
    private ImageView failImage;
    private TextView failText;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ReadTimeBuyRecordActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_record);
        // Registered here and removed in onDestroy, so the callback is attached only while the
        // activity exists.
        DataRepository.getInstance().addListener(dataListener);
        recordType = DataRepository.getInstance().queryByTagK(null);
        // initViews looks up views in the layout and sets the base title, so it must run after
        // setContentView.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        DataRepository.getInstance().removeListener(dataListener);
        super.onDestroy();
    }

    final void initViews() {
        tvTitle.setText(getResources().getText(R.string.activity_read_time_title));
        setLeftDrawable(getResources().getDrawable(R.drawable.base_top_bar_back_ic));
        loadingLayout = findViewById(R.id.loading_layout);
        pullRefreshList = (PullToRefreshRecyclerView) findViewById(R.id.recyclerView_buy_record);
        recyclerView = ((RecyclerViewWrapper) pullRefreshList.getRefreshableView()).getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        failEmptyLayout = findViewById(R.id.linearLayout_fail_empty);
        failImage = (ImageView) findViewById(R.id.iv_fail_image);
        failText = (TextView) findViewById(R.id.tv_fail_text);
        LoadingLayout footerLayout = pullRefreshList.getFooterLoadingLayout();
        footerLayout.setPullLabel(getText(R.string.pull_down_to_refresh_pull_label));
        footerLayout.setRefreshingLabel(getText(R.string.pull_down_to_refresh_refreshing_label));
        footerLayout.setReleaseLabel(getText(R.string.pull_down_to_refresh_release_label));
        pullRefreshList.setOnRefreshListener(new BuyRecordRefreshListener(ReadTimeBuyRecordActivity.this));
        // Both the list and the fail/empty panel start hidden, and the loading layout keeps the
        // visibility the layout gives it.
        failEmptyLayout.setVisibility(View.GONE);
        pullRefreshList.setVisibility(View.GONE);
        tvWho = (TextView) findViewById(R.id.tv_who);
        UserInfo info = UserSession.getInstance().getUserInfo();
        if (info != null) {
            String fomartStr = String.format(getString(R.string.read_time_buy_record_activity_who), info.getNickName());
            // A formatted text shorter than five characters gives setSpan a negative end, which
            // throws, and the catch then shows the text without colour.
            try {
                SpannableString spannableString = new SpannableString(fomartStr);
                // colour everything except the last five characters
                spannableString.setSpan(new ForegroundColorSpan(0xFF545454), 0, fomartStr.length() - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvWho.setText(spannableString);
            } catch (Exception e) {
                tvWho.setText(fomartStr);
            }
        }

    }

    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }

    /**
     * Reads one response page: the paging fields replace the earlier ones, and each trade wrapper
     * becomes a BuyRecord appended to records. It returns false at the first JSONException and
     * keeps the rows parsed before it. By org.json's opt rules, absent numbers read as 0 and an
     * absent nextUrl as an empty string.
     */
    boolean parseRecords(JSONObject dataObj) {
        totalCount = dataObj.optInt("totalCount");
        serverTime = dataObj.optLong("time");
        nextUrl = dataObj.optString("nextUrl");
        JSONArray jsonArray = dataObj.optJSONArray("tradeWrappers");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                BuyRecord record = new BuyRecord();
                JSONObject tradeWrapper = (JSONObject) jsonArray.get(i);
                JSONObject trade = tradeWrapper.optJSONObject("trade");
                JSONObject rt = tradeWrapper.optJSONObject("readTime");
                JSONObject remark = tradeWrapper.optJSONObject("remark");
                String title = remark==null?"":JsonUtils.getString(remark,"title");
                // The category is the day count plus a fixed suffix, with the remark title in
                // parentheses only when it is non-empty.
                record.category = trade.optInt("days") + "天畅读"+ (TextUtils.isEmpty(title)?"":" ("+title+")");
                record.id = "订单号:" + trade.optString("tradeNo");
                // Money comes in hundredths: 1250 becomes 12.5f and the text "-12.5".
                record.money = "-" + (trade.optInt("money")) / 100f;
                // createTime is read as epoch milliseconds and formatted in the device time zone.
                record.time = sdf.format(trade.optLong("createTime"));
                record.status = getStatusText(rt.optLong("startTime"), rt.optLong("endTime"));
                ++loadedCount;
                records.add(record);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    // not started yet, already expired, or currently in use, relative to the server time
    private String getStatusText(long startTime, long endTime) {
        // Example with serverTime 1000: start 1500 gives the first label, start 500 with end 900
        // the second, and start 500 with end 2000 the third. A start equal to serverTime counts as
        // not started.
        if (startTime >= serverTime) {
            return getText(R.string.read_time_buy_record_activity_use).toString();
        } else if (endTime <= serverTime) {
            return getText(R.string.read_time_buy_record_activity_used).toString();
        }
        return getText(R.string.read_time_buy_record_activity_using).toString();
    }

    final void showLoadFailed() {
        failEmptyLayout.setVisibility(View.VISIBLE);
        pullRefreshList.setVisibility(View.GONE);
        failText.setText(getResources().getText(R.string.load_failed_retry));
        failImage.setImageResource(R.drawable.illustration_error);
        // Tapping the panel reloads through BuyRecordReloadListener.
        failEmptyLayout.setOnClickListener(new BuyRecordReloadListener(ReadTimeBuyRecordActivity.this));
    }

    final void showEmpty() {
        failEmptyLayout.setVisibility(View.VISIBLE);
        pullRefreshList.setVisibility(View.GONE);
        failText.setText(getResources().getText(R.string.activity_read_time_buy_pay_empty));
        failImage.setImageResource(R.drawable.empty_buy);
    }
}

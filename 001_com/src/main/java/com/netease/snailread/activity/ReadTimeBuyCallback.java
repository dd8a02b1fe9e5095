/*
 * Network callback for the read-time purchase screen. It fills the goods list, passes payment
 * parameters to the chosen payment handler, shows the first welfare banner, updates the account
 * panel and refreshes trade state after a time sync. Goods and payment replies count only when
 * their id equals activity.goodsCount, and welfare replies only when it equals tradeRequestId.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.adapter.ReadTimeGoodsAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.ReadTimeGood;
import com.netease.snailread.entity.TimeRange;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.pay.PayManager;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class ReadTimeBuyCallback extends ResponseCallback {

    final ReadTimeBuyActivity activity;

    ReadTimeBuyCallback(ReadTimeBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetPayGoodsSuccess(int requestId, List<ReadTimeGood> list) {
        // ReadTimeBuyPanelListener and ReadTimeBuyPayCallback store the id of each request they
        // start in goodsCount, so replies to earlier requests are dropped here.
        if (requestId == activity.goodsCount) {
            activity.loadingLayout.setVisibility(View.GONE);
            activity.showFailLayout(false);
            ReadTimeGoodsAdapter adapter = new ReadTimeGoodsAdapter(activity, list);
            // Item clicks go to ReadTimeGoodsClickListener, which reaches the activity through
            // this callback.
            adapter.setOnItemClickListener(new ReadTimeGoodsClickListener(this));
            activity.goodsRecycler.setAdapter(adapter);
        }
    }

    @Override
    public void onGetPayGoodsError(int requestId, int code, String error) {
        if (requestId == activity.goodsCount) {
            // Code and message are joined with no separator; a null message adds nothing, so code
            // 500 with a null message logs "500".
            Logger.error("ReadTimeBuy", code + "" + (error == null ? "" : error));
            activity.loadingLayout.setVisibility(View.GONE);
            activity.showFailLayout(true);
            ToastUtils.showRes(R.string.tip_network_err);
        }
    }

    @Override
    public void onGetPayParamsSuccess(int requestId, Object paymentParams) {
        if (requestId == activity.goodsCount) {
            // The handler is stored by ReadTimeBuyPayCallback.onChannelReady; when it is null the
            // parameters are dropped.
            if (null != activity.payResultHandler) {
                activity.payResultHandler.pay(paymentParams);
            }
        }

    }

    @Override
    public void onGetPayParamsError(int requestId, int errorCode, String msg) {
        if (requestId == activity.goodsCount) {
            PayManager.showPayError(errorCode, msg);
        }
    }

    @Override
    public void onQueryWelfareFromServer(int requestId, List<BannerEntity> welfares) {
        if (activity.tradeRequestId == requestId) {
            // Only the first banner is used; a null or empty list hides the welfare layout.
            if (null != welfares && welfares.size() != 0) {
                BannerEntity event = welfares.get(0);
                activity.welfareText.setText(event.getTitle());
                if (!TextUtils.isEmpty(event.getIconUrl())) {
                    // The icon URL is bounded to 16dp, converted to pixels, for both width and
                    // height.
                    int margin = JsonUtils.dpToPx(activity, 16f);
                    ImageLoader.getInstance().load(
                            new ImageOptions().setUrl(ImageUrlHelper.toBoundedUrl(event.getIconUrl(), margin, margin))
                                    .setImageView(activity.welfareIcon)
                                    .setContext(activity)
                                    .validate());
                    activity.welfareIcon.setVisibility(View.VISIBLE);
                } else {
                    activity.welfareIcon.setVisibility(View.GONE);
                }
                activity.welfareLayout.setVisibility(View.VISIBLE);
                // A tap on the layout goes to ShareClickListener with this banner.
                activity.welfareLayout.setOnClickListener(new ShareClickListener(this, event));
            } else {
                activity.welfareLayout.setVisibility(View.GONE);
            }
            // Resetting the id to -1 means a later reply with the same id is no longer applied.
            activity.tradeRequestId = -1;
        }
    }

    @Override
    public void onQueryWelfareFromServerError(int requestId, int errorCode, String msg) {
        if (activity.tradeRequestId == requestId) {
            activity.welfareLayout.setVisibility(View.GONE);
            activity.tradeRequestId = -1;
        }
    }

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        // Both views are looked up by id on each call rather than kept on the activity.
        TextView accountInfo = (TextView) activity.findViewById(R.id.tv_buy_time_account);
        TextView desc = (TextView) activity.findViewById(R.id.tv_buy_time_desc);
        // When isFreeAccount returns true, the account line and description are shown and the
        // anonymous notice is hidden; otherwise the reverse happens and the account text is
        // cleared.
        if (UserSession.getInstance().isFreeAccount()) {
            activity.anonymousNotice.setVisibility(View.GONE);
            accountInfo.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);
            UserInfo info = UserSession.getInstance().getUserInfo();
            // Without user info or a nickname, the account line keeps whatever text it had.
            if (info != null && info.getNickName() != null) {
                accountInfo.setText(String.format(activity.getString(R.string.activity_read_time_buy_account_info), info.getNickName()));
            }
        } else {
            activity.anonymousNotice.setVisibility(View.VISIBLE);
            accountInfo.setText("");
            accountInfo.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSyncReadTimeWithServer(int requestId, TimeRange localTime, TimeRange remoteTime) {
        // The request id and both time ranges are ignored; the activity works out its trade state
        // itself.
        activity.refreshTradeState();
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
    }
}

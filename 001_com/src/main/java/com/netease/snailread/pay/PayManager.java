/*
 * Keeps one payment handler per channel id in a static map and offers the shared entry points.
 * initChannel reuses or creates a handler and reports readiness through the callback,
 * dispatchWxResult forwards a WeChat response to the cached WeChat handler, releaseAll tears every
 * handler down, and showPayError turns order-parameter errors into toasts. createPayDialog shows a
 * bottom sheet where the user picks WeChat or Alipay and hands method id 1 or 2, the goods id and
 * the price to the caller's listener.
 */
package com.netease.snailread.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PayManager {

    /**
     * Keyed by channel id 1, 2 or 3; static, so entries and the activities they hold stay until
     * releaseAll or a replacement removes them.
     */
    private static Map<Integer, PaymentHandler> handlers = new HashMap<>();

    public static Dialog createPayDialog(Context context, long goodsId, int price, String name,
            OnPayClickListener callback) {
        Dialog dialog = null;
        // A non-Activity context shows nothing and returns null.
        if (context instanceof Activity) {
            dialog = new PayMethodDialog(context, goodsId, price, name, callback);
            dialog.show();
        }
        return dialog;
    }

    public static void initChannel(Activity activity, int channel, PaymentCallback callback) {
        PaymentHandler handler = null;
        if (handlers.containsKey(channel)) {
            handler = handlers.get(channel);
            // A cached handler that reports unavailable is released and removed so a fresh one is
            // built below; an available one is reused and the callback told at once.
            if (handler == null || !handler.isAvailable()) {
                if (handler != null) {
                    handler.release();
                }
                handlers.remove(channel);
            } else {
                if (callback != null) {
                    callback.onChannelReady(handler);
                }
                return;
            }
        }
        handler = null;
        // 1: WeChat, 2: Alipay, 3: Huawei
        switch (channel) {
            case 1:
                handler = new WeChatPayHandler();
                break;
            case 2:
                handler = new AlipayHandler();
                break;
            case 3:
                handler = new HuaweiPayHandler();
                break;
        }
        // An unknown channel id leaves handler null and nothing is cached; a handler is cached
        // only when init returns true, which WeChat's does not when the app is missing.
        if (handler != null && handler.init(activity, callback)) {
            handlers.put(channel, handler);
        }
    }

    /**
     * Returns 1002 when no WeChat handler is cached; otherwise the handler's code for request
     * 9002, e.g. resultCode -2 gives 1001.
     */
    public static int dispatchWxResult(int resultCode) {
        if (handlers.containsKey(1)) {
            PaymentHandler handler = handlers.get(1);
            if (handler != null) {
                return handler.onActivityResult(9002, resultCode, null,
                        null);
            }
        }
        return 1002;
    }

    public static void releaseAll() {
        if (handlers != null && handlers.size() > 0) {
            // The map is cleared after the loop instead of removing entries inside it, so the
            // values view is not modified while iterating.
            for (PaymentHandler handler : handlers.values()) {
                handler.release();
            }
            handlers.clear();
        }
    }

    /**
     * 处理支付错误
     */
    public static void showPayError(int errCode, String errMsg) {
        // -700 gets its own expired-goods toast and skips the generic log.
        if (errCode == -700) {
            Logger.e("ReadTimeBuy", "获取支付参数错误: 商品过期");
            ToastUtils.showToast(R.string.buy_time_pay_goods_out_of_time);
            return;
        }
        Logger.e("ReadTimeBuy", "获取支付参数错误: " + String.valueOf(errCode) + " 描述信息:"
                + (errMsg != null ? errMsg : ""));
        // With a connection the server message is shown when present, else a generic failure text;
        // without one a network error text replaces any message.
        if (NetworkUtil2.isNetworkConnected()) {
            if (TextUtils.isEmpty(errMsg)) {
                ToastUtils.showToast(R.string.buy_time_failed_by_unknown);
            } else {
                ToastUtils.showToast(errMsg);
            }
        } else {
            ToastUtils.showToast(R.string.tip_network_err);
        }
    }

    public interface OnPayClickListener {
        void onClick(long goodsId, int price, int method);
    }

    /**
     * Full-width dialog anchored at the bottom listing Alipay and WeChat; the selection starts at
     * WeChat (1) and is passed to the listener when the pay button is pressed.
     */
    private static class PayMethodDialog extends Dialog implements View.OnClickListener {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Window window = getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.AnimationPopup);
            // selectMethod writes to the views bound below, so it can only run after this point in
            // onCreate.
            setContentView(R.layout.ppw_pay_way);

            hintText = (TextView) findViewById(R.id.tv_hint_one);
            findViewById(R.id.bt_cancel).setOnClickListener(this);
            alipayItem = findViewById(R.id.relativelayout_alipay);
            wechatItem = findViewById(R.id.relativelayout_wechat);
            alipayItem.setOnClickListener(this);
            wechatItem.setOnClickListener(this);
            alipayCheck = (ImageView) findViewById(R.id.iv_alipay_check);
            wechatCheck = (ImageView) findViewById(R.id.iv_wechat_check);
            View doPay = findViewById(R.id.bt_pay);
            doPay.setOnClickListener(this);

            // selectedMethod starts at 0, so this first call always passes the equality check and
            // fills in the hint and checks.
            selectMethod(1);

            setCanceledOnTouchOutside(true);
            setCancelable(true);
            SkinManager.getInstance().refreshView(doPay);
        }

        private TextView hintText;

        private View alipayItem;
        private View wechatItem;
        private ImageView alipayCheck;
        private ImageView wechatCheck;

        private int selectedMethod;

        /**
         * Price in cents, divided by 100.0 when inserted into the hint.
         */
        private final int priceCents;
        private final long goodsId;
        private String hintFormat;
        private String goodsName;

        private OnPayClickListener payCallback;

        public PayMethodDialog(Context context, long goodsId, int price, String name, OnPayClickListener callback) {
            super(context, R.style.CommentOperateDialog);
            priceCents = price;
            goodsName = name;
            this.goodsId = goodsId;
            hintFormat = context.getString(R.string.buy_time_pay_description);
            payCallback = callback;
        }

        /**
         * Example: priceCents 990 passes 9.9 to hintFormat along with the channel name and goods
         * name. Reselecting the current method does nothing.
         */
        private void selectMethod(int method) {
            if (selectedMethod != method) {
                selectedMethod = method;
                boolean isAlipay = (method == 2);
                String channelName = isAlipay ? getContext().getResources()
                        .getString(R.string.buy_time_pay_method_alipay)
                        : getContext().getResources().getString(R.string.buy_time_pay_method_wechat);
                hintText.setText(String.format(hintFormat, channelName, priceCents / 100.0, goodsName));
                // Level 1 goes to the selected method's check image and 0 to the other.
                wechatCheck.setImageLevel(isAlipay ? 0 : 1);
                alipayCheck.setImageLevel(isAlipay ? 1 : 0);
                alipayItem.setSelected(isAlipay);
                wechatItem.setSelected(!isAlipay);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.relativelayout_alipay:
                    selectMethod(2);
                    break;
                case R.id.relativelayout_wechat:
                    selectMethod(1);
                    break;
                // The listener runs before dismiss, and the dialog closes even when there is no
                // listener.
                case R.id.bt_pay:
                    if (payCallback != null) {
                        payCallback.onClick(goodsId, priceCents, selectedMethod);
                    }
                    dismiss();
                    break;
                case R.id.bt_cancel:
                    // The cancel button closes the dialog without calling the pay listener.
                    cancel();
                    break;
            }
        }

    }
}

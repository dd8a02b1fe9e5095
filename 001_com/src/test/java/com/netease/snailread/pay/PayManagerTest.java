package com.netease.snailread.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.support.api.pay.HuaweiPay;
import com.netease.snailread.R;
import com.netease.wm.sharekit.ShareKit;
import com.netease.wm.sharekit.wechat.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Paying for read time through PayManager with each channel. The pay services are billing
 * stand-ins that answer "not paid"; the app tells the user so and reports the failed result.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    private Application app;
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private final List<PaymentHandler> ready = new ArrayList<>();

    private final PaymentCallback callback = new PaymentCallback() {
        @Override
        public void onChannelReady(PaymentHandler handler) {
            ready.add(handler);
            events.add("ready " + handler.getChannelId());
        }

        @Override
        public void onChannelResult(PaymentHandler handler, int code) {
            events.add("result " + handler.getChannelId() + " " + code);
        }

        @Override
        public void onChannelFailed(PaymentHandler handler) {
            events.add("failed " + handler.getChannelId());
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SrApp has registered WeChat and Weibo with the share kit, ShareResultListener as its callback
    }

    @After
    public void tearDown() {
        PayManager.releaseAll();
        ShareKit.release();
    }

    private PaymentHandler init(int channel) {
        PayManager.initChannel(activity, channel, callback);
        assertEquals(1, ready.size());
        return ready.get(0);
    }

    @Test
    public void weChatPayIsAnsweredUnpaid() throws Exception {
        PaymentHandler handler = init(1);
        JSONObject order = new JSONObject().put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "p1")
                .put("prepayid", "wx-prepay-1").put("noncestr", "n").put("timestamp", "1").put("package", "Sign=WXPay")
                .put("sign", "s");
        assertTrue(handler.pay(order));

        // WeChat answers through the app's WeChat entry; the share kit's callback hands the pay
        // answer to PayManager
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();

        assertEquals("result 1 1000", events.get(events.size() - 1));
        assertEquals(app.getString(R.string.activity_read_time_buy_wx_pay_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayIsAnsweredUnpaid() throws Exception {
        PaymentHandler handler = init(2);
        assertTrue(handler.pay("partner=\"2088\"&out_trade_no=\"r1\"&total_fee=\"6.00\"&sign=\"s\""));
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains("result 2 1000") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains("result 2 1000"));
        assertEquals(app.getString(R.string.activity_read_time_buy_pay_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void huaweiPayOpensItsScreenWhichAnswersUnpaid() throws Exception {
        PaymentHandler handler = init(3);
        assertTrue(handler.isAvailable());
        assertTrue(handler.pay(new JSONObject().put("productName", "Read time").put("amount", "6.00").put("requestId", "r1")));
        org.robolectric.shadows.ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HuaweiPay.ACTION_PAY, screen.intent.getAction());
        assertEquals(9003, screen.requestCode);

        // the pay screen's answer, as the activity hands it on
        int code = handler.onActivityResult(9003, Activity.RESULT_OK, null, new Intent());
        assertEquals(1000, code);
        assertEquals("result 3 1000", events.get(events.size() - 1));
        assertEquals(app.getString(R.string.buy_time_pay_huawei_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultCodesMapToTheAppsCodes() {
        WeChatPayHandler wx = (WeChatPayHandler) init(1);
        assertEquals(1003, wx.onActivityResult(9002, 0, null, null));
        assertEquals(1001, wx.onActivityResult(9002, -2, null, null));
        assertEquals(1002, wx.onActivityResult(9002, 5, null, null));
        assertEquals(1002, wx.onActivityResult(1234, 0, null, null));
        // with no WeChat handler a WeChat answer goes nowhere
        PayManager.releaseAll();
        assertEquals(1002, PayManager.dispatchWxResult(0));
    }

    @Test
    public void alipayStatusesMapToTheAppsCodes() {
        AlipayHandler ali = (AlipayHandler) init(2);
        assertEquals(1003, ali.onActivityResult(9001, 1, "resultStatus={9000};memo={};result={}", null));
        assertEquals(1004, ali.onActivityResult(9001, 1, "resultStatus={8000};memo={};result={}", null));
        assertEquals(1001, ali.onActivityResult(9001, 1, "resultStatus={6001};memo={};result={}", null));
        assertEquals(1002, ali.onActivityResult(9001, 2, null, null));
        assertEquals(1002, ali.onActivityResult(9001, 1, "resultStatus={4000};memo={};result={}", null));
    }

    @Test
    public void unknownChannelsMakeNoHandlerAndPayErrorsAreShown() {
        PayManager.initChannel(activity, 9, callback);
        assertTrue(ready.isEmpty());
        PayManager.showPayError(-700, "ignored");
        assertEquals(app.getString(R.string.buy_time_pay_goods_out_of_time), ShadowToast.getTextOfLatestToast());
        assertNotNull(PayManager.createPayDialog(activity, 1L, 1999, "30 days", null));
        assertFalse(PayManager.createPayDialog(app, 1L, 1999, "30 days", null) != null);
    }
}

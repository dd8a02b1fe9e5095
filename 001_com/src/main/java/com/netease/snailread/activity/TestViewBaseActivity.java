/*
 * Test screen wired to an event bus under the "do_test" tag: the subscriber shows a received Long
 * in the text view, and the producer supplies the current time in milliseconds. The activity
 * registers with the bus in initViews and unregisters in onDestroy. loadUserInfo requests user
 * info with the session token, converts the response with UserWrapperParser and hands it to
 * TestViewCallback.
 */
package com.netease.snailread.activity;

import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.shared.SingletonHolder;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.net.request.UrlRequest;

public class TestViewBaseActivity extends BaseActivity2 {

    TextView contentView;
    private int count = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        SingletonHolder.getInstance().register(this);
        contentView = (TextView) findViewById(R.id.tv_content);
        contentView.setOnClickListener(new TestViewClickListener(this));
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SingletonHolder.getInstance().unregister(this);
    }

    @com.bus.core.annotation.Subscribe(tags = @com.bus.core.annotation.Tag(value = "do_test"))
    public void showTime(Long data) {
        contentView.setText(String.valueOf(data));
    }


    @com.bus.core.annotation.Produce(tags = @com.bus.core.annotation.Tag(value = "do_test"))
    public Long sendTime() {
        return System.currentTimeMillis();
    }

    final void loadUserInfo() {
        new UrlRequest<com.netease.snailread.entity.UserWrapper>().withUserInfo(UserSession.getInstance().getToken())
            .setConverter(new UserWrapperParser(this)).subscribe(new TestViewCallback(this));
    }

    @Override
    protected ResponseCallback getResponseCallback() {
        // Returns no shared response callback; loadUserInfo passes its own callback instead.
        return null;
    }
}

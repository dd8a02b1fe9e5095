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

    @com.b.a.a.b_2(a = @com.b.a.a.c_2(a = "do_test"), b = com.b.a.d.a_2.MAIN_THREAD)
    public void showTime(Long data) {
        contentView.setText(String.valueOf(data));
    }


    @com.b.a.a.a_2(a = @com.b.a.a.c_2(a = "do_test"), b = com.b.a.d.a_2.MAIN_THREAD)
    public Long sendTime() {
        return System.currentTimeMillis();
    }

    final void showContent() {
        new UrlRequest<>().withUserInfo(UserSession.getInstance().getToken())
            .withParser(new UserWrapperParser(this)).execute(new TestViewCallback(this));
    }

    @Override
    protected ResponseCallback getResponseCallback() {
        return null;
    }
}

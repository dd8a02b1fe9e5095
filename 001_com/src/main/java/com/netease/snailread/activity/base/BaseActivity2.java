/*
 * Abstract activity layer that fixes the setup order for subclasses and ties each activity to the
 * skin, font, statistics and data-repository singletons. onCreate starts statistics and font
 * listening, registers the subclass's response callback, runs initData, sets the subclass layout,
 * and calls initViews and loadData only if the activity is not already finishing. onDestroy undoes
 * the onCreate registrations, and onResume/onPause bracket the statistics session. Touch events go
 * first to a lazily created TouchDispatcher, which finish releases.
 */
package com.netease.snailread.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.MotionEvent;
import android.view.View;

import com.netease.request.font.FontManager;
import com.netease.request.font.FontUtils;
import com.netease.snailread.R;
import com.netease.snailread.analytics.StatisUtil;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.StatusBarUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.touch.TouchDispatcher;

/**
 * 控制透明样式以及皮肤
 */

public abstract class BaseActivity2 extends ViewBaseActivity implements TouchDispatcher.Listener {

    private TouchDispatcher touchDispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSkin();

        //请注意初始化顺序
        registerDataSource();
        // initData runs before the layout exists, so a subclass can read intent state or call
        // finish here; FragmentContainerActivity reads its message type at this point.
        initData();
        setContentView(getLayoutId());
        applyWindowTint();
        // A finish during initData or earlier leaves isFinishing true, so view setup and loading
        // are skipped for an activity that is closing anyway.
        if (!isFinishing()) {
            initViews();
            loadData();
        }

        // onDestroy checks the same flag before unregistering, so an override of isSkinEnabled
        // must return the same answer for the whole lifecycle.
        if (isSkinEnabled()) {
            SkinManager.getInstance().registerActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // applySkin also resumes the statistics session that onPause stopped.
        applySkin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseStats();
    }

    @Override
    protected void onDestroy() {
        if (isSkinEnabled()) {
            SkinManager.getInstance().unregisterActivity(this);
        }
        super.onDestroy();
        // Removal calls getResponseCallback again, so it has to return the same instance that was
        // registered in onCreate for the listener to be removed.
        unregisterDataSource();
        releaseSkin();
    }

    /**
     * Returns the view cast to whatever type the caller assigns it to, so no explicit cast is
     * needed at the call site.
     */
    public <T extends View> T findViewSafely(int id) {
        try {
            return (T) findViewById(id);
        } catch (ClassCastException ex) {
            throw new RuntimeException("can not cast this class");
        }
    }

    /**
     * Returns true and shows the network-error toast when the code is 10002 or 10003 or no network
     * is available; for example code 200 with a working network returns false with no toast.
     */
    public boolean checkNetworkError(int code) {
        boolean error;
        //错误码10002、10003或无网络时提示网络错误
        if (code != 10002 && code != 10003 && DeviceNetworkUtil.isNetworkAvailable(this)) {
            error = false;
        } else {
            ToastUtils.showToast(R.string.tip_network_err);
            error = true;
        }
        return error;
    }

    protected boolean isSkinEnabled() {
        return true;
    }

    @Override
    protected void applyWindowTint() {
        StatusBarUtils.applyTint(this);
    }

    private void registerDataSource() {
        DataRepository.getInstance().addListener(getResponseCallback());
    }

    private void unregisterDataSource() {
        DataRepository.getInstance().removeListener(getResponseCallback());
    }

    private void initSkin() {
        StatisUtil.startStatis(this);
        FontManager.getInstance().addListener(skinListener);
    }

    /**
     * When true, the next onResume reapplies the current FontManager typeface to the whole window
     * and then clears the flag, so each pending change is applied once.
     */
    private boolean skinChangePending = false;
    /**
     * Created as a field initializer, so the listener already exists when initSkin registers it in
     * onCreate and is the same object releaseSkin removes.
     */
    private FontUtils.FontChangeListener skinListener = new ActivityCallback(this);

    private void applySkin() {
        StatisUtil.resume();
        if (!skinChangePending) {
            return;
        }
        skinChangePending = false;
        // Applying to the decor view covers both the base frame (title bar, overlays) and the
        // subclass content.
        FontUtils.applyTypeface(getWindow().getDecorView(), FontManager.getInstance().getTypeface());
    }

    private void pauseStats() {
        StatisUtil.stop();
    }

    private void releaseSkin() {
        FontManager.getInstance().removeListener(skinListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Created on the first touch rather than in onCreate; after finish nulls it, a later touch
        // would build a fresh one.
        if (touchDispatcher == null) {
            touchDispatcher = new TouchDispatcher(this);
        }
        // When the dispatcher consumes the event, the normal view dispatch is skipped entirely.
        return touchDispatcher.dispatch(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isSwipeEnabled() {
        // Answers for TouchDispatcher.Listener: swiping is off and touch is always allowed unless
        // a subclass overrides these.
        return false;
    }

    @Override
    public boolean isTouchable() {
        return true;
    }

    @Override
    public void finish() {
        // Released here rather than in onDestroy so the dispatcher stops handling events as soon
        // as the activity starts closing.
        if (touchDispatcher != null) {
            touchDispatcher.release();
            touchDispatcher = null;
        }
        super.finish();
    }

    protected abstract @LayoutRes
    int getLayoutId();

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void loadData();

    /**
     * Passed to DataRepository in onCreate and onDestroy; FragmentContainerActivity returns null
     * here.
     */
    protected abstract ResponseCallback getResponseCallback();
}

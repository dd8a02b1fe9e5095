/*
 * Shows a dialog with three choices: praise opens an app-store page, feedback starts
 * FeedBackActivity, and cancel cancels the dialog. The constructor inflates the layout, sets it as
 * the content and applies the current skin. onCreate runs later, when the dialog is first created
 * or shown, and looks up the views and wires the clicks. openMarket tries, in order, a store
 * address from the app's manifest meta-data, a market intent from JsonUtils and finally a fixed
 * web page.
 */
package com.netease.snailread.view.evaluation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.FeedBackActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;

public class EvaluationDialog extends Dialog implements View.OnClickListener{

    private ImageView ivEvaluation;
    private TextView titleView;

    public EvaluationDialog(@NonNull Context context) {
        this(context, R.style.CustomDialogStyle);
    }

    public EvaluationDialog(Context context,int themeResId) {
        super(context, themeResId);
        initView();
    }


    /**
     * The content view is set in the constructor, so the findViewById calls in onCreate find the
     * layout's views.
     */
    private void initView() {
        getWindow();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_evaluation, null);
        setContentView(view);
        SkinManager.getInstance().refreshView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivEvaluation = (ImageView) findViewById(R.id.evaluation_iv);
        titleView = (TextView) findViewById(R.id.evaluation_title);
        findViewById(R.id.evaluation_praise).setOnClickListener(this);
        findViewById(R.id.evaluation_feedback).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The store is opened before the dialog is dismissed. Each choice also logs an event
            // with an empty name.
            case R.id.evaluation_praise:{
                openMarket();
                dismiss();
                EventTracker.logEvent("", new String[0]);
                break;
            }
            case R.id.evaluation_feedback:{
                FeedBackActivity.startWithoutScreenshot(getContext(), 4, null);
                dismiss();
                EventTracker.logEvent("", new String[0]);
                break;
            }
            case R.id.cancel:{
                // cancel() is used instead of dismiss(), so a registered cancel listener runs as
                // well as the dismiss listener.
                cancel();
                EventTracker.logEvent("", new String[0]);
                break;
            }
        }
    }

    /**
     * The "market_name" meta-data value is used directly as a URL.
     */
    private void openMarket() {
        String pkName = getContext().getPackageName();
        String marketName = null;
        try {
            PackageManager manager = getContext().getPackageManager();
            // NameNotFoundException, and the NullPointerException raised when the app has no
            // meta-data bundle, are both caught here. In either case marketName stays null and the
            // intent path is tried.
            ApplicationInfo applicationInfo = manager.getApplicationInfo(pkName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            marketName = bundle.getString("market_name");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (marketName != null) {
            JsonUtils.openUrl(getContext(), marketName);
        } else {
            Intent intent = JsonUtils.getMarketIntent(getContext());
            // With no market intent, a fixed web page is opened instead and the method returns.
            if (intent == null) {
                JsonUtils.openUrl(getContext(), "http://sj.qq.com/myapp/detail.htm?apkName=com.netease.snailread");
                return;
            }
            getContext().startActivity(intent);
        }
    }
}

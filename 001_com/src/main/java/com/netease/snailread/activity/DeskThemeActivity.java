/*
 * Screen that shows its layout with a back icon and the desk-theme title; initData is empty, so
 * nothing is loaded after the views are set.
 */
package com.netease.snailread.activity;

import android.os.Bundle;

import com.netease.snailread.R;

public class DeskThemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarEnabled(true);
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        setContentView(R.layout.activity_desk_theme);
        setBackIcon();
        tvTitle.setText(R.string.user_item_text_desk_theme);
    }

    private void initData() {

    }
}

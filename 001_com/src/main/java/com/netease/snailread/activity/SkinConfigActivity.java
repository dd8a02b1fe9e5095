/*
 * Shows the available app skins in a two-column grid and applies the one the user taps. The
 * SKIN_NAMES, SKIN_ICONS and SKIN_KEYS arrays are indexed by the same grid position, and the item
 * count comes from SKIN_NAMES, so the three must stay the same length. loadData marks the current
 * skin as selected. The row click listener leads to selectSkin, which switches skins through
 * SkinManager, returns RESULT_OK and closes the screen.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;
import com.netease.snailread.util.ToastUtils;

public class SkinConfigActivity extends BaseActivity2 {
    private static final String[] SKIN_NAMES = {"", ""};
    /**
     * Parallel to SKIN_NAMES by index; entry 0 is the default skin.
     */
    private static final int[] SKIN_ICONS = {
        R.drawable.theme_red,
        R.drawable.theme_gold
    };
    /**
     * Only entries after index 0 are passed to loadSkin. Position 0 uses applyDefaultSkin instead.
     */
    private static final String[] SKIN_KEYS = {
        "red",
        "golden"
    };

    private RecyclerView skinList;
    private int itemSize;

    private SkinAdapter skinAdapter;
    /**
     * Grid position of the skin shown as current; bind compares each row against it.
     */
    private int selectedIndex = 0;

    public static void start(Activity activity, int requestCode){
        Intent intent = new Intent(activity, SkinConfigActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_skin_config;
    }

    @Override
    protected void initData() {
        //do nothing
    }

    /**
     * Each item's side length is the screen width minus the 48 dp margin converted by
     * JsonUtils.dpToPx, halved for two columns. Example: a 1080 px screen with a converted margin
     * of 144 gives (1080 - 144) / 2 = 468.
     */
    @Override
    protected void initViews() {
        itemSize = (ScreenUtils.getScreenWidth(this) - JsonUtils.dpToPx(this, 48.0F))/2;
        setTitleRes(R.string.activity_skin_config_title);
        setLeftDrawable(getResources().getDrawable(R.drawable.base_top_bar_back_ic));
        skinList = (RecyclerView) findViewById(R.id.rv_skins);
        skinList.setLayoutManager(new GridLayoutManager(this, 2));
    }

    /**
     * Needs skinList from initViews to be set already. A null or unrecognised skin name falls back
     * to position 0.
     */
    @Override
    protected void loadData() {
        String currentSkinName = SkinManager.getInstance().getSkinName();
        if(currentSkinName != null && currentSkinName.equals("golden")){
            selectedIndex = 1;
        }else{
            selectedIndex = 0;
        }
        SkinManager.hasGoldenSkin(this);
        skinAdapter = new SkinAdapter();
        skinList.setAdapter(skinAdapter);
    }

    @Override
    protected ResponseCallback getResponseCallback() {
        return null;
    }

    class SkinAdapter extends RecyclerView.Adapter{
        @Override
        public int getItemCount() {
            return SKIN_NAMES.length;
        }

        protected class SkinViewHolder extends RecyclerView.ViewHolder{

            private TextView nameView;
            private TextView statusView;
            private ImageView iconView;
            private ImageView selectedView;

            /**
             * The icon frame is sized to itemSize in both directions, so each cell is square. The
             * click listener is made once per holder, not on each bind.
             */
            public SkinViewHolder(View itemView){
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_skin_name);
                statusView = (TextView) itemView.findViewById(R.id.tv_skin_status);
                iconView = (ImageView) itemView.findViewById(R.id.iv_skin_icon);
                selectedView = (ImageView) itemView.findViewById(R.id.iv_selected);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize,itemSize);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                itemView.findViewById(R.id.fl_skin_icon).setLayoutParams(lp);
                itemView.setOnClickListener(new SkinClickListener(this,SkinAdapter.this));
            }

            /**
             * Only the selected row shows the check mark and status text. The position is kept as
             * the item view's tag because a recycled holder moves between positions.
             */
            public void bind(String skinName, int icon,int position){
                nameView.setText(skinName);
                iconView.setImageResource(icon);
                selectedView.setVisibility(position == selectedIndex ? View.VISIBLE:View.GONE);
                statusView.setVisibility(position == selectedIndex ? View.VISIBLE:View.GONE);
                itemView.setTag(position);
            }

        }

        /**
         * There is only one row type, so viewType is not used.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SkinViewHolder) holder,position);
        }

        public SkinViewHolder createHolder(ViewGroup parent, int viewType){
            View itemView = LayoutInflater.from(SkinConfigActivity.this).inflate(R.layout.list_item_plugin_skin,parent,false);
            return new SkinViewHolder(itemView);
        }

        public void bindHolder(SkinViewHolder holder, int position){
            holder.bind(SKIN_NAMES[position],SKIN_ICONS[position],position);
        }
    }

    /**
     * Tapping the skin that is already selected does nothing and keeps the screen open. Otherwise
     * the new index is stored, the skin is applied, RESULT_OK is returned to the caller of start,
     * and the activity finishes.
     */
    final void selectSkin(int position){
        if(selectedIndex != position){
            selectedIndex = position;
            if(position == 0){
                SkinManager.getInstance().applyDefaultSkin();
            }else{
                // Guards against positions with no key, which are then only recorded and not
                // loaded.
                if(position < SKIN_KEYS.length){
                    SkinManager.getInstance().loadSkin(SKIN_KEYS[position],null);
                }
            }
            EventTracker.logEvent("",new String[]{});
            setResult(Activity.RESULT_OK);
            finish();
            ToastUtils.showToast(R.string.activity_skin_config_skin_applied);
        }
    }
}

/*
 * Collects one feedback report: a feedback type, a problem description, an optional contact and,
 * unless launched without one, a screenshot the user can mark up on a drawing board. onCreate
 * reads the launch extras, builds the views for either the screenshot layout or the light
 * text-only layout, then starts an asynchronous image load through BitmapCache with a callback
 * object built on this activity. On submit, the drawn bitmap is first saved to CacheManager's temp
 * image path. The report then goes to DataRepository, whose returned id is kept in
 * sendingMessageId, and a logged-in user's report is also sent as NIM text and image messages. The
 * response listener is registered in onCreate and removed in onDestroy.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.imagecache.BitmapCache;
import com.netease.imagecache.BitmapUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.snailread.R;
import com.netease.snailread.SrApp;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.ScreenUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.DrawLineGraphView;
import com.netease.http.cache.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户反馈界面
 */
public class FeedBackActivity extends BaseActivity {
    //问题反馈的类型
    public static final int VIEW_TYPE_REPORT = 1; //举报
    /**
     * The values 1 to 4 are the only ones getTypeTitleRes maps to a title and the only ones
     * getOtherTypes can offer in the type popup.
     */
    public static final int VIEW_TYPE_ERROR_RECOVERY = 2; //纠错
    public static final int VIEW_TYPE_BUG = 3;//bug反馈
    public static final int VIEW_TYPE_SUGGEST = 4;//建议

    //启动时传入的问题类型
    private int questionType;

    // 截图路径
    private String filePath;
    /**
     * Taken from the launch extras and passed unchanged to both the feedback request and the IM
     * message.
     */
    private String remark;

    // 是否无截图
    private boolean noScreenshot = false;

    // contact information
    private TextView contactInput;
    // 问题描述
    EditText contentInput;
    // 问题描述字数
    TextView textLength;

    //画板布局
    private View writeButton;
    /**
     * drawButton and writeButton are always set to opposite selected states, marking drawing mode
     * or text mode.
     */
    private View drawButton;
    private View eraserButton;

    //滚动布局
    private ScrollView scrollContent;

    // 主布局
    private View mainView;
    // 类型选择栏
    private RelativeLayout topBar;
    // 功能栏
    private LinearLayout bottomBar;

    // 画板显示
    private DrawLineGraphView drawView;
    // 截图渲染缓存
    StringBuilder renderBuffer;
    // 当前类型，默认为建议
    int currentType = VIEW_TYPE_SUGGEST;

    /**
     * A new PopupWindow is built each time showTypePopup runs; only the latest one is kept here.
     */
    PopupWindow typePopup;
    TextView typeView;
    ImageView typeArrow;

    // 正在提交的请求id，-1表示没有
    int sendingMessageId = -1;

    /**
     * 启动
     *
     * @param context        Context
     * @param srcPictureName String
     * @param type           int
     * @param remark         String
     */
    public static void start(Activity context, String srcPictureName, int type, String remark) {
        // Sets the same four extra keys that onCreate reads, with no_screenshot false so the
        // drawing board layout is used.
        Intent propel = new Intent(context, FeedBackActivity.class);
        propel.putExtra("file_path", srcPictureName);
        propel.putExtra("question_type", type);
        propel.putExtra("feedback_remark", remark);
        propel.putExtra("no_screenshot", false);
        context.startActivity(propel);
    }

    /**
     * 无截图图片
     *
     * @param context Context
     * @param type    int
     * @param remark  String
     */
    public static void startWithoutScreenshot(Context context, int type, String remark) {
        // No file_path is put, so filePath stays null and loadScreenshot does nothing for this
        // launch.
        Intent propel = new Intent(context, FeedBackActivity.class);
        propel.putExtra("question_type", type);
        propel.putExtra("feedback_remark", remark);
        propel.putExtra("no_screenshot", true);
        context.startActivity(propel);
    }


    /**
     * Built with this activity, so touch actions on the drawing board are handled against this
     * instance's state.
     */
    private final DrawLineGraphView.OnTouchActionListener touchListener = new FeedBackDrawLineListener(this);

    //加载成功回调接口
    private final BitmapCache.ImageCallback loadCallback = new FeedBackImageLoadCallback(this);

    /**
     * Created lazily on the first showTypePopup and then reused, with its item list swapped on
     * each opening.
     */
    private TypeAdapter typeAdapter = null;

    //网络事件监听
    private final ResponseCallback networkListener = new FeedBackSubmitCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both switches are set before super.onCreate so the base class starts without its own
        // layout and title bar.
        setBaseLayoutEnabled(false);
        setTitleBarEnabled(false);
        super.onCreate(savedInstanceState);

        // Registered before any request can be made; onDestroy removes the same instance.
        DataRepository.getInstance().addListener(networkListener);

        // If reading the extras throws, the activity closes before any view exists. A missing
        // question_type reads as -1, which setupViews treats as keeping the default suggestion
        // type.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                filePath = intent.getStringExtra("file_path");
                questionType = intent.getIntExtra("question_type", -1);
                remark = intent.getStringExtra("feedback_remark");
                noScreenshot = intent.getBooleanExtra("no_screenshot", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        // Views come first so drawView and the other fields are set before the screenshot load
        // begins.
        setupViews();

        loadScreenshot();

        // The colour follows the mode: white behind the text-only form, black behind a screenshot.
        onKeyboardVisibilityChanged(true, noScreenshot ? Color.WHITE : Color.BLACK);

        //应用皮肤
        SkinManager.getInstance().refreshActivity(this);
    }


    /**
     * 初始化UI它
     */
    private void setupViews() {
        setContentView(R.layout.activity_feed_back);
        //找到主界面
        mainView = findViewById(R.id.feedback_main);

        TextView titleView = (TextView) findViewById(R.id.textview_back);
        titleView.setOnClickListener(this);

        TextView commit = (TextView) findViewById(R.id.textview_commit);
        commit.setOnClickListener(this);

        drawView = (DrawLineGraphView) findViewById(R.id.drawLineGraphView_bitmap);
        drawView.setOnTouchActionListener(touchListener);

        typeView = (TextView) findViewById(R.id.textView_feedback_type);
        typeView.setOnClickListener(this);

        // Only a launch type other than -1 replaces the default VIEW_TYPE_SUGGEST.
        if (questionType != -1) {
            currentType = questionType;
        }
        typeView.setText(getTypeTitleRes(currentType));

        topBar = (RelativeLayout) findViewById(R.id.relativelayout_top_bar);
        bottomBar = (LinearLayout) findViewById(R.id.linearlayout_bottom_bar);

        scrollContent = (ScrollView) findViewById(R.id.scrollview_content);
        // The text form starts hidden because drawing is the default mode, matching the drawButton
        // selection set below.
        scrollContent.setVisibility(View.GONE);

        contactInput = (TextView) findViewById(R.id.edittext_contact);
        contentInput = (EditText) findViewById(R.id.edittext_content);


        contentInput.setOnFocusChangeListener(new FeedBackTitleFocusListener(this));
        contactInput.setOnFocusChangeListener(new FeedBackContentFocusListener(this));

        // The character limit comes from resources and goes to the text counter, rather than being
        // fixed in code.
        int maxLength = getResources().getInteger(R.integer.feedback_problem_desc_max_length);
        contentInput.addTextChangedListener(new FeedBackTextCounter(this, maxLength));
        textLength = (TextView) findViewById(R.id.tv_text_length);

        drawButton = findViewById(R.id.iv_feedback_draw);
        drawButton.setOnClickListener(this);

        writeButton = findViewById(R.id.iv_feedback_write);
        writeButton.setOnClickListener(this);

        eraserButton = findViewById(R.id.iv_feedback_eraser);
        eraserButton.setOnClickListener(this);

        drawButton.setSelected(true);
        writeButton.setSelected(false);

        typeArrow = (ImageView) findViewById(R.id.iv_type_arrow);
        // Counter text shown before the first edit.
        textLength.setText("0/1000");

        // Text-only mode hides the drawing tools and board, shows the form at once, and switches
        // every visible element to the light colour set.
        if (noScreenshot) // 无图模式
        {
            bottomBar.setVisibility(View.GONE);
            drawView.setVisibility(View.GONE);
            scrollContent.setVisibility(View.VISIBLE);
            titleView.setTextColor(getResources().getColor(R.color.feedback_title_bar_text_color_2_light));
            typeView.setTextColor(getResources().getColor(R.color.feedback_title_bar_type_text_color_light));
            mainView.setBackgroundColor(getResources().getColor(R.color.app_main_bg_color));
            topBar.setBackgroundColor(getResources().getColor(R.color.app_main_bg_color));
            scrollContent.setBackgroundColor(getResources().getColor(R.color.app_main_bg_color));
            contactInput.setHintTextColor(getResources().getColor(R.color.feedback_hint_text_color_light));
            contactInput.setTextColor(getResources().getColor(R.color.feedback_input_text_color_light));
            contentInput.setHintTextColor(getResources().getColor(R.color.feedback_hint_text_color_light));
            contentInput.setTextColor(getResources().getColor(R.color.feedback_input_text_color_light));
            textLength.setHintTextColor(getResources().getColor(R.color.feedback_hint_text_color_light));
            typeArrow.setImageDrawable(getResources().getDrawable(R.drawable.book_desk_top_time_arrow));
            findViewById(R.id.divider_line_view).setBackgroundColor(getResources().getColor(R.color.feedback_line_color_light));
            findViewById(R.id.top_bar_divider).setBackgroundColor(getResources().getColor(R.color.base_activity_title_divider_color));
        }
    }

    /**
     * 显示截图
     *
     * @param bmp Bitmap
     */
    void showScreenshot(Bitmap bmp) {
        // Fits drawView to the bitmap's aspect ratio at the view's current height and centres it
        // horizontally. For example, a 1080x1920 bitmap in a 1600 px tall view on a 1080 px wide
        // screen gives rate 0.5625, width 900 and left margin 90. If the scaled width is wider
        // than the screen, the margin is negative. A null bitmap leaves the view unchanged.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawView.getLayoutParams();
        if (bmp != null) {
            float rate = 1.0f * bmp.getWidth() / bmp.getHeight();
            int needWidth = (int) (rate * drawView.getHeight());
            int screenWidth = ScreenUtils.getScreenWidth(this);
            int margin = (screenWidth - needWidth) / 2;
            params.width = needWidth;
            params.leftMargin = margin;

            //圆角显示
            int radius = 15;
            // The rounded copy is made at the layout size just computed, so the bitmap drawn
            // matches the new view width.
            Bitmap roundBitmap = BitmapUtils.roundCorners(bmp, needWidth, drawView.getHeight(), radius);
            if (null != roundBitmap) {
                drawView.setBitmap(roundBitmap);
                if (!roundBitmap.isRecycled()) {
                    roundBitmap.recycle();
                }
            }
            // Layout params are applied even when rounding returned null, so the view still
            // resizes.
            drawView.setLayoutParams(params);
        }
    }


    @Override
    public void finish() {
        // Every exit path that calls finish, including a failed onCreate, records trackAccount1_18
        // after the activity is finished.
        super.finish();
        EventTracker.trackAccount1_18();
    }

    @Override
    public void onClick(View v) {
        // Each case ends with break, so one click triggers exactly one action.
        switch (v.getId()) {
            case R.id.textview_back: {
                finish();
                break;
            }

            case R.id.textView_feedback_type: {
                showTypePopup();
                EventTracker.trackAccount1_19();
                break;
            }

            case R.id.textview_commit: {
                submitFeedback();
                EventTracker.trackAccount1_26();
                break;
            }
            //画笔
            case R.id.iv_feedback_draw: {
                // 显示生成草图，隐藏输入框
                scrollContent.setVisibility(View.GONE);
                drawButton.setSelected(true);
                writeButton.setSelected(false);
                hideSoftInput(scrollContent);
                break;
            }
            //键盘
            case R.id.iv_feedback_write: {
                //显示文字编辑界面
                scrollContent.setVisibility(View.VISIBLE);
                contentInput.requestFocus();
                //设置已选
                drawButton.setSelected(false);
                writeButton.setSelected(true);

                showSoftInput(scrollContent);
                break;
            }
            //橡皮擦
            case R.id.iv_feedback_eraser: {
                //显示画板，隐藏文字编辑界面
                scrollContent.setVisibility(View.GONE);
                loadScreenshot();
                drawButton.setSelected(true);
                writeButton.setSelected(false);
                break;
            }
        }
    }

    /**
     * 反馈提交
     */
    private void submitFeedback() {

        // Any id other than -1 means a submission is in flight, so a second tap only shows a
        // toast.
        if (sendingMessageId != -1) {
            //提交中
            ToastUtils.showToast(FeedBackActivity.this, R.string.feed_back_submiting);
        } else {

            // Description and contact stay null if the field has no text, otherwise they are
            // trimmed copies.
            String problemDesc = null;
            if (contentInput.getText() != null) {
                problemDesc = contentInput.getText().toString().trim();
            }

            String contact = null;
            if (contactInput.getText() != null) {
                contact = contactInput.getText().toString().trim();
            }

            // 问题描述为空时无法提交
            if (noScreenshot && TextUtils.isEmpty(problemDesc)) {
                ToastUtils.showToast(FeedBackActivity.this, R.string.feed_back_content_empty_prompt);
                return;
            }

            // 有截图时先保存截图
            if (!noScreenshot) {
                // The marked-up bitmap is written before the request so the temp image path holds
                // what the user drew.
                saveScreenshot();
            }

            // Text-only mode sends an empty image path; otherwise it sends the same temp path
            // saveScreenshot just wrote.
            String imgPath = noScreenshot ? "" : CacheManager.getTempImagePath();
            // The returned id blocks resubmission. The IM messages below are sent right after the
            // request, without waiting for its result.
            sendingMessageId = DataRepository.getInstance().requestFeedback(currentType, problemDesc, contact, imgPath, remark);
            // 发送IM消息
            sendFeedbackMessage(currentType, problemDesc, contact, !noScreenshot, remark);
        }
    }

    /**
     * 发送IM消息
     *
     * @param feedbackType   反馈类型
     * @param problemDesc    问题描述
     * @param connectWay     联系方式
     * @param needSendPic    是否需要发送图片
     * @param bookRemarkName 备注
     */
    private void sendFeedbackMessage(int feedbackType, String problemDesc, String connectWay, boolean needSendPic, String bookRemarkName)
    {
        //检查用户是否登录
        boolean isLoggedIn = UserSession.getInstance().isLoggedIn() && SrApp.getInstance().isLoggedIn();

        // Both the user session and the app must report logged in; otherwise no IM message is
        // sent, though the feedback request has already gone out.
        if (isLoggedIn) {
            //构造反馈内容
            UserInfo userInfo = UserSession.getInstance().getUserInfo();

            // Empty contact or description is replaced by the feed_back_content_null string before
            // formatting.
            String typeStr = getString(getTypeTitleRes(feedbackType));
            String contactStr = TextUtils.isEmpty(connectWay) ? getString(R.string.feed_back_content_null) : connectWay;
            String descStr = TextUtils.isEmpty(problemDesc) ? getString(R.string.feed_back_content_null) : problemDesc;
            // The sender is labelled as nickname followed by uuid in parentheses.
            String userInfoStr = userInfo.getNickName() + "(" + userInfo.getUuid() + ")";
            // The format string receives type title, description, contact and user label, in that
            // order.
            String content = String.format(getString(R.string.feed_back_format), typeStr, descStr, contactStr, userInfoStr);
            //发送文本反馈内容
            IMMessage msg = MessageBuilder.createTextMessage("", SessionTypeEnum.P2P, content);
            NIMClient.getService(MsgService.class).sendMessage(msg, false);

            //需要将截图也发送的情况
            if (needSendPic) {
                // The image is read back from the temp path saveScreenshot wrote. If no bitmap was
                // saved there, the file check below skips the image message.
                String imgPath = CacheManager.getTempImagePath();
                File file = new File(imgPath);
                //检查文件是否存在
                if (file.exists()) {
                    IMMessage imgMsg = MessageBuilder.createImageMessage("", SessionTypeEnum.P2P, file, getString(R.string.feed_back_type_image));
                    NIMClient.getService(MsgService.class).sendMessage(imgMsg, false);
                }
            }
        }
    }

    /**
     * 加载图片显示截图
     * filePath选中图片的路径
     */
    private void loadScreenshot() {
        if (null != filePath) {
            if (!filePath.startsWith("file://")) {
                filePath = "file://" + filePath;
            }

            // A fresh StringBuilder is handed to each load.
            renderBuffer = new StringBuilder();

            //通过图片加载框架加载本地图片画面展示给用户选择性标记
            BitmapCache.getInstance().loadImage(renderBuffer, 0, filePath, loadCallback, -1, -1, 260, 0);
        }
    }

    /**
     * 保存截图
     */
    private void saveScreenshot() {
        // A null bitmap means nothing is written to the temp path.
        Bitmap bitmap = drawView.getBitmap();
        if (null != bitmap) {
            BitmapUtils.saveBitmap(bitmap, CacheManager.getTempImagePath(), Bitmap.CompressFormat.JPEG, getApplicationContext());

        }
    }

    /**
     * 显示二级弹窗菜单
     */
    private void showTypePopup() {
        // The arrow is flipped while the popup is open; the dismiss listener is built on this
        // activity.
        if (null != typeArrow) {
            typeArrow.setRotation(180);
        }

        ListView spinner = new ListView(this);
        if (null == typeAdapter) {
            typeAdapter = new TypeAdapter();
        }
        // The adapter and the click listener receive the same list, so a clicked position maps to
        // the type at that index.
        List<Integer> types = getOtherTypes();
        spinner.setOnItemClickListener(new FeedBackSpinnerItemListener(this, types));
        typeAdapter.setItems(types);
        spinner.setAdapter(typeAdapter);
        spinner.setDividerHeight(1);
        // The popup is focusable, and with the background set below, a touch outside it dismisses
        // it.
        typePopup = new PopupWindow(spinner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        typePopup.setOnDismissListener(new FeedBackPopupDismissListener(this));
        typePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(noScreenshot ? R.color.feedback_popup_type_bg_color_light : R.color.feedback_popup_type_bg_color)));
        // The list drops down directly beneath the type selection bar.
        typePopup.showAsDropDown(topBar);
    }

    /**
     * 除当前类型外的其他反馈类型
     */
    List<Integer> getOtherTypes() {
        // Returns the three types other than currentType in fixed order 1, 2, 3, 4. For example,
        // currentType 4 gives [1, 2, 3]. A currentType outside 1 to 4 gives all four.
        List<Integer> types = new ArrayList<Integer>();


        if (VIEW_TYPE_REPORT != currentType) {
            types.add(VIEW_TYPE_REPORT);
        }

        if (VIEW_TYPE_ERROR_RECOVERY != currentType) {
            types.add(VIEW_TYPE_ERROR_RECOVERY);
        }

        if (VIEW_TYPE_BUG != currentType) {
            types.add(VIEW_TYPE_BUG);
        }

        if (VIEW_TYPE_SUGGEST != currentType) {
            types.add(VIEW_TYPE_SUGGEST);
        }

        return types;
    }

    /**
     * 获得资源标题
     *
     * @param type int
     * @return int
     */
    int getTypeTitleRes(int type) {
        // Any type other than 1 to 4 returns -1.
        int titleResId = -1;
        switch (type) {
            case 1:
                titleResId = R.string.feedback_type_report;
                break;
            case 2:
                titleResId = R.string.feedback_type_error_recovery;
                break;
            case 3:
                titleResId = R.string.feedback_type_bug;
                break;

            case 4:
                titleResId = R.string.feedback_type_suggest;
                break;
        }
        return titleResId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the listener added in onCreate so responses stop reaching this destroyed
        // activity.
        DataRepository.getInstance().removeListener(networkListener);
    }

    /**
     * 反馈类型的适配器
     */
    private class TypeAdapter extends BaseAdapter {
        /**
         * Holds the list passed in setItems, not a copy, until the next popup replaces it.
         */
        private List<Integer> types = null;

        public void setItems(List<Integer> types) {
            this.types = types;
        }

        @Override
        public int getCount() {
            // With no list set, the adapter reports zero rows.
            return types != null ? types.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return types != null ? types.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The light text colour is applied only when a row is inflated. That is enough,
            // because noScreenshot never changes after onCreate.
            if (convertView == null) {
                convertView = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.ppw_feedback_type_list_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_feedback_type_title);
                if (noScreenshot) {
                    holder.titleView.setTextColor(getResources().getColor(R.color.feedback_title_bar_type_text_color_light));
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The stored type is turned into its title string on every bind, including recycled
            // rows.
            int itemType = types.get(position);
            int titleResId = getTypeTitleRes(itemType);
            holder.titleView.setText(titleResId);
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
        }
    }

}

/*
 * Shows a preview of a share card built from the title, subtitle and selected text passed to
 * startPreview, lets the user pick one of four card templates from a horizontal list, and opens a
 * share menu. onCreate takes the strings and time from saved state or the intent, fills a
 * QuoteShareCard, inflates template 1 and highlights the first thumbnail. A template switch runs
 * onTemplateSelected, then applyTemplate, then inflateTemplate, which replaces the card view,
 * rebinds the view fields and refills them with the data. A ResponseCallback is registered in
 * onCreate and removed in onDestroy, which also clears the card model and the avatar callback.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.adapter.ShareTemplateAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.QuoteShareCard;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.AutoWrapLayout;
import android.support.v7.widget.LinearLayoutManager;
import com.netease.snailread.view.book.ShareMenuPopupWindow;
import com.netease.view.UrlImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SharePreviewActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Keys used both for the launch intent extras and for the saved-instance bundle.
     */
    private static final String EXTRA_SHARE_TITLE = "share_title";
    private static final String EXTRA_SHARE_SUBTITLE = "share_subtitle";
    private static final String EXTRA_SHARE_SELECTION = "share_selection";
    private static final String EXTRA_MODIFICATION_TIME = "share_modificationtime";
    private String shareTitle;
    private String shareSubtitle;
    private String shareSelection;

    /**
     * Id of the applied template, 1 to 4 in practice; onTemplateSelected skips the rebuild when
     * the id is unchanged.
     */
    long selectedTemplate;
    private LinearLayout templateContainer;
    private RecyclerView templateRecyclerView;
    private ShareTemplateAdapter templateAdapter = null;
    int shareImageRequestId = -1;
    int shareTarget = -1;

    private TextView bookTitleText;
    private TextView authorText;
    private TextView selectionText;
    private TextView makerText;
    private ImageView qrCodeImage;
    private UrlImageView avatarImage;
    private TextView inviteCodeText;
    private FrameLayout extraViewContainer;
    private AutoWrapLayout labelsLayout;
    String noteSource;
    String noteSourceUrl;

    View rootLayout;
    ShareMenuPopupWindow sharePopup;

    /**
     * Thumbnail at list position i stands for template i + 1 through templateIdForIndex.
     */
    private final int[] templateThumbnails = {
            R.drawable.note_template01_thumbnail, R.drawable.note_template02_thumbnail,
            R.drawable.note_template03_thumbnail, R.drawable.note_template04_thumbnail
    };

    /**
     * Card model filled in onCreate and cleared and nulled in onDestroy.
     */
    QuoteShareCard noteModel;
    private ShareMenuPopupWindow.OnItemClickedListener popupItemListener = new ShareFrameSelectListener(this);
    private ResponseCallback userChangeListener = new ShareImageCreatedCallback(this);

    // Lets the listener classes switch the template
    static void selectTemplate(SharePreviewActivity activity, int index)
    {
        activity.onTemplateSelected(index);
    }

    /**
     * Fire-and-forget start; the modification time travels as a long extra.
     */
    public static void startPreview(Context context, String shareTitle,
                                    String shareSubtitle, String shareSelection, long modifyTime)
    {
        Intent intent = new Intent(context, SharePreviewActivity.class);
        intent.putExtra(EXTRA_SHARE_TITLE, shareTitle);
        intent.putExtra(EXTRA_SHARE_SUBTITLE, shareSubtitle);
        intent.putExtra(EXTRA_SHARE_SELECTION, shareSelection);
        intent.putExtra(EXTRA_MODIFICATION_TIME, modifyTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);

        // Stays 0 when neither source carries a time.
        long modifyTime = 0;

        if (savedInstanceState != null)
        {
            shareTitle = savedInstanceState.getString(EXTRA_SHARE_TITLE);
            shareSubtitle = savedInstanceState.getString(EXTRA_SHARE_SUBTITLE);
            shareSelection = savedInstanceState.getString(EXTRA_SHARE_SELECTION);
            modifyTime = savedInstanceState.getLong(EXTRA_MODIFICATION_TIME, 0);
        }
        else
        {
            shareSelection = getIntent().getStringExtra(EXTRA_SHARE_SELECTION);
            shareTitle = getIntent().getStringExtra(EXTRA_SHARE_TITLE);
            shareSubtitle = getIntent().getStringExtra(EXTRA_SHARE_SUBTITLE);
            modifyTime = getIntent().getLongExtra(EXTRA_MODIFICATION_TIME, 0);
        }

        noteModel = new QuoteShareCard();
        noteModel.setBookId(shareTitle);
        noteModel.setBookName(shareSubtitle);
        noteModel.setAuthor(shareSelection);
        // Assumes getUserInfo returns a non-null user.
        noteModel.setTitle(UserSession.getInstance().getUserInfo().getNickname());
        // Non-positive times are stored as 0, e.g. -5 becomes 0, and bindTemplateData then falls
        // back to the current time.
        noteModel.setCreateTime(modifyTime > 0 ? modifyTime : 0);
        noteModel.setShowHeader(false);

        setContentView(R.layout.activity_share_preview);

        initViews();

        // applyTemplate already inflates template 1 and binds its data; selectItem(0) then
        // highlights the matching thumbnail, and bindTemplateData fills the same views a second
        // time.
        applyTemplate(1);
        templateAdapter.selectItem(0);

        bindTemplateData();

        DataRepository.getInstance().addListener(userChangeListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_SHARE_TITLE, shareTitle);
        outState.putString(EXTRA_SHARE_SUBTITLE, shareSubtitle);
        outState.putString(EXTRA_SHARE_SELECTION, shareSelection);
        // Saves the time from the model, not the original extra, so a restored activity keeps the
        // clamped value.
        outState.putLong(EXTRA_MODIFICATION_TIME, noteModel.getCreateTime());
    }

    @Override
    protected void onDestroy()
    {
        DataRepository.getInstance().removeListener(userChangeListener);
        if (noteModel != null)
        {
            noteModel.clear();
            noteModel = null;
        }

        if (avatarImage != null)
        {
            // Detaches the bitmap callback before dropping the view reference.
            avatarImage.setOnGetBitmapCallback(null);
            avatarImage = null;
        }

        super.onDestroy();
    }

    private void initViews()
    {
        rootLayout = findViewById(R.id.ll_activiy_main);
        templateContainer = (LinearLayout) findViewById(R.id.ll_template_container);

        templateRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_style_template);
        templateAdapter = new ShareTemplateAdapter(this, templateThumbnails);
        templateAdapter.setOnItemSelectedListener(new ShareTemplateSelectListener(this));
        // Orientation 0 lays the thumbnails out horizontally, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 0, false);
        templateRecyclerView.setLayoutManager(layoutManager);
        templateRecyclerView.setHasFixedSize(true);
        // Each thumbnail gets 7.5dp left and right and 5dp top and bottom. The decoration takes
        // (left, bottom, right, top), so (h, v, h, v) gives left = right = h and top = bottom = v.
        int horizontal = JsonUtils.dpToPx(this, 7.5f);
        int vertical = JsonUtils.dpToPx(this, 5f);
        templateRecyclerView.addItemDecoration(new SpacingItemDecoration(horizontal, vertical, horizontal, vertical));
        templateRecyclerView.setAdapter(templateAdapter);

        findViewById(R.id.tv_share_cancel).setOnClickListener(this);
        findViewById(R.id.tv_share_do).setOnClickListener(this);
    }

    private void bindTemplateViews(View view)
    {
        bookTitleText = (TextView) view.findViewById(R.id.tv_note_editor_book);
        authorText = (TextView) view.findViewById(R.id.tv_note_editor_author);
        selectionText = (TextView) view.findViewById(R.id.tv_note_editor_selection);

        makerText = (TextView) view.findViewById(R.id.tv_maker);

        labelsLayout = (AutoWrapLayout) view.findViewById(R.id.layout_labels);
        // Labels are hidden on every template.
        labelsLayout.setVisibility(View.GONE);

        extraViewContainer = (FrameLayout) view.findViewById(R.id.fl_extra_view);

        // Each freshly inflated template gets its own QR and avatar block in its extra container.
        initQrView();
    }

    private void initQrView()
    {
        // Inflated without a parent, so the full-width, wrap-height params below decide its size.
        View shareView = getLayoutInflater().inflate(R.layout.template_share_code_1, null);
        if (extraViewContainer != null && shareView != null)
        {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            extraViewContainer.addView(shareView, layoutParams);

            qrCodeImage = (ImageView) shareView.findViewById(R.id.iv_qrcode);
            avatarImage = (UrlImageView) shareView.findViewById(R.id.iv_avatar);
            avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
            avatarImage.setImageNeedBackground(true);
            avatarImage.setProperty(2, -1, -1, 2, 0);
            inviteCodeText = (TextView) shareView.findViewById(R.id.tv_invite_code);
        }
    }

    private void bindTemplateData()
    {
        bookTitleText.setText(shareTitle);
        authorText.setText(shareSubtitle);
        selectionText.setText(shareSelection);


        if (makerText != null)
        {
            try
            {
                // A stored time of 0 falls back to now; any exception while formatting leaves
                // makerText unchanged.
                long time = noteModel.getCreateTime() > 0 ? noteModel.getCreateTime() : System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);

                SimpleDateFormat sdf = new SimpleDateFormat("");
                String dateStr = sdf.format(calendar.getTime());
                makerText.setText(String.format("",
                        UserSession.getInstance().getUserInfo().getNickname(),
                        dateStr));
            }
            catch (Exception e)
            {
            }
        }

        if (qrCodeImage != null)
        {
            try
            {
                // The QR bitmap is decoded on every bind and also stored in the model.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_qr_code_official);
                qrCodeImage.setImageBitmap(bitmap);

                noteModel.setQrCode(bitmap);
            }
            catch (Exception e)
            {
                Logger.error("SharePreviewActivity", "QRCode create error:" + e.getMessage());
            }
        }

        if (avatarImage != null)
        {
            // Clears the previous avatar before loading the user's icon URL; the load listener
            // gets this activity.
            avatarImage.setImageBitmapSkipLayout((Bitmap) null, true);
            avatarImage.setIconUrl(ImageUrlHelper.toUserIconUrl(UserSession.getInstance().getImageUrl()));
            avatarImage.setOnGetBitmapCallback(new ShareBitmapLoadListener(this));
        }
    }

    void onTemplateSelected(int index)
    {
        // Re-tapping the current thumbnail maps to the same id and does nothing.
        long template = templateIdForIndex(index);
        if (selectedTemplate != template)
        {
            applyTemplate(template);
        }
    }

    void applyTemplate(long template)
    {
        selectedTemplate = template;
        // Ids outside 1 to 4 are recorded in selectedTemplate but inflate nothing.
        if (template == 1)
        {
            inflateTemplate(R.layout.template_note_1);
        }
        else if (template == 2)
        {
            inflateTemplate(R.layout.template_note_2);
        }
        else if (template == 3)
        {
            inflateTemplate(R.layout.template_note_3);
        }
        else if (template == 4)
        {
            inflateTemplate(R.layout.template_note_4);
        }
    }

    void inflateTemplate(int layoutId)
    {
        // The old card is removed before the new one is added. The view fields are then rebound,
        // because they still point into the removed layout, and refilled with the card data.
        View view = getLayoutInflater().inflate(layoutId, null);
        if (templateContainer != null && view != null)
        {
            templateContainer.removeAllViews();

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            templateContainer.addView(view, layoutParams);

            bindTemplateViews(view);
            bindTemplateData();
        }
    }

    private void showSharePopup()
    {
        // The popup is built and shown only while sharePopup is null; tapping share again with it
        // set does nothing here.
        if (sharePopup == null)
        {
            sharePopup = new ShareMenuPopupWindow(this, null);
            sharePopup.setOnItemClickedListener(popupItemListener);
            sharePopup.setOnDissmissListener(new SharePreviewDismissListener(this));
            sharePopup.show(rootLayout, -1, -1, 0);
        }
    }

    private long templateIdForIndex(int index)
    {
        long template = 1;
        switch (index)
        {
            // default shares the case 0 branch, so any unknown index, e.g. 7, becomes template 1.
            default:
            case 0:
                template = 1;
                break;
            case 1:
                template = 2;
                break;
            case 2:
                template = 3;
                break;
            case 3:
                template = 4;
                break;
        }
        return template;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_share_cancel:
                finish();
                break;
            case R.id.tv_share_do:
                showSharePopup();
                break;
        }
    }

    /**
     * Gives every item the same fixed offsets on all four sides.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration //RecyclerView的分割线设置
    {
        private int left;
        private int right;
        private int top;
        private int bottom;

        /**
         * Argument order is left, bottom, right, top, not the usual left, top, right, bottom.
         */
        public SpacingItemDecoration(int left, int bottom, int right, int top)
        {
            setSpacing(left, bottom, right, top);
        }

        public void setSpacing(int left, int bottom, int right, int top)
        {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state)
        {
            outRect.left = left;
            outRect.right = right;
            outRect.bottom = bottom;
            outRect.top = top;
        }
    }
}

/*
 * Shows a book image full screen: it grows from its place on the page into a zoomable view with
 * caption, zoom, text-toggle and save controls, and shrinks back when hidden. setImage stores the
 * source rectangle, the view size and the caption, and showBitmap computes a fit scale. Unless the
 * bitmap's own size is used, animateIntoPlace plays a move-and-scale animation on animationImage
 * with showEndListener attached; otherwise showFullBitmap runs at once and swaps in the touch
 * image. hideWithAnimation saves the text and control preferences, then either animates back to
 * the source rectangle or calls reset.
 */
package com.netease.commonreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.commonreader.R;
import com.netease.commonreader.cache.MultiTouchChecker;
import com.netease.commonreader.preference.ReaderPrefs;
import com.netease.commonreader.view.imageex.ImageViewTouch;

/**
 * A view that shows a book image with zoom, caption and save controls.
 */
@SuppressLint("NewApi")
public class BookImageView extends LinearLayout implements View.OnClickListener {
    /**
     * Used for inflation, resources and the ReaderPrefs settings.
     */
    private Context context;
    /**
     * Attached to the inner relativeLayout_image in initViews.
     */
    private CustomForBookImageRelativeLayout.OnTapListener tapListener = new ImageTapCallback(this);
    private ViewConfiguration viewConfig;
    // views
    private ImageView animationImage;
    /**
     * Visible only after showFullBitmap; the zoom buttons are updated only while it is visible.
     */
    ImageViewTouch touchImage;
    private View actionPanel;
    private ImageView zoomInButton, zoomOutButton, showTextButton, saveButton;
    private TextView itemText;
    private View shadowView;
    /**
     * May be null, in which case save does nothing.
     */
    private OnSaveImageListener saveListener;

    // icons
    private final int hideTextIcon = R.drawable.reader_sdk_image_view_hide_text;
    /**
     * showTextButton's tag holds one of these two ids, and toggleText reads the tag to learn the
     * current mode.
     */
    private final int showTextIcon = R.drawable.reader_sdk_image_view_show_text;

    private String tag = "BookImageView";

    // state: 0 idle, 1 animating in, 2 zoomable, 3 animating out
    private int state = 0;

    // animation data
    StringBuilder textBuffer;
    /**
     * When true, the image is sized from the bitmap instead of sourceRect, and the grow and shrink
     * animations are skipped.
     */
    boolean useBitmapSize;
    /**
     * Source rectangle on the page; its left and top become margins in the inflated layout, and it
     * is where the grow animation starts and the shrink ends.
     */
    Rect sourceRect;
    Bitmap currentBitmap;
    /**
     * Fit scale set by showBitmap; 0 after reset.
     */
    float scale = 0;

    // settings
    private boolean needShadow; // if there should be a shadow picture
    private int shadowColor; // the color of the shadow view background
    /**
     * Decides in initViews whether the zoom buttons are shown and wired.
     */
    private boolean multiTouchSupported = true;
    /**
     * View size passed to setImage, not measured; used for the fit scale and for centring.
     */
    int viewWidth;
    int viewHeight;
    // state
    private boolean showText = true;
    /**
     * While true, toggleText ignores clicks.
     */
    boolean textToggleLocked = false;

    // animations
    private Animation showAnimation = null;
    /**
     * 500 ms fades for actionPanel; both share one BookImageAnimationListener.
     */
    private Animation hideAnimation = null;

    /**
     * Posts a BookImageRefreshTask when showControls runs before the panel is attached to a
     * window.
     */
    Handler handler = new Handler();
    /**
     * Attached to the grow animation set; hideEndListener on the next line is attached to the
     * shrink set.
     */
    Animation.AnimationListener showEndListener = new ImageAnimationRestartListener(BookImageView.this);
    Animation.AnimationListener hideEndListener = new ImageAnimationEndListener(BookImageView.this);

    // Constructors
    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initViews();
    }

    /**
     * Inflates the layout and looks up every child; the inflate has to come first because each
     * findViewById searches the tree it adds.
     */
    private void initViews() {
		viewConfig = ViewConfiguration.get(context);

		// init view
        LayoutInflater infalter = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so layout params are passed to addView to make it fill this view.
        RelativeLayout bookImageView = (RelativeLayout)infalter.inflate(R.layout.reader_sdk_book_image_view, null);
        LinearLayout.LayoutParams vlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(bookImageView, vlp);

		// add on tap listener
		((CustomForBookImageRelativeLayout)findViewById(R.id.relativeLayout_image)).setOnTapListener(tapListener);

        // get views
        animationImage = (ImageView) findViewById(R.id.imageView_animation);
        // Starting arrangement: the animation image is shown and the touch image stays hidden
        // until showFullBitmap swaps them.
        animationImage.setVisibility(View.VISIBLE);
        touchImage = (ImageViewTouch) findViewById(R.id.imageView_touch);
        touchImage.setVisibility(View.GONE);
        touchImage.setTouchEnabled(true);
        shadowView = findViewById(R.id.view_shadow);

        multiTouchSupported = MultiTouchChecker.hasMultiTouchApi();

        actionPanel = findViewById(R.id.action_icon_panel);
        zoomOutButton = (ImageView) findViewById(R.id.img_zoom_control_out);
        zoomInButton = (ImageView)findViewById(R.id.img_zoom_control_in);
        showTextButton = (ImageView) findViewById(R.id.show_text);
		// The button shows the opposite of the current mode, the hide icon while text is shown,
		// and its tag is set to the same id for toggleText.
		showText = ReaderPrefs.isShowText(context);
		showTextButton.setImageDrawable(context.getResources().getDrawable(showText ? hideTextIcon : showTextIcon));
        showTextButton.setTag(showText ? hideTextIcon : showTextIcon);

        // animations
        BookImageAnimationListener animationListener = new BookImageAnimationListener(BookImageView.this);

        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(500);
        hideAnimation.setAnimationListener(animationListener);

        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(500);
        showAnimation.setAnimationListener(animationListener);

        // With multi-touch support the zoom buttons stay invisible and get no click listener.
        if (multiTouchSupported) {
            zoomInButton.setVisibility(View.INVISIBLE);
            zoomOutButton.setVisibility(View.INVISIBLE);
        } else {
            zoomInButton.setVisibility(View.VISIBLE);
            zoomOutButton.setVisibility(View.VISIBLE);
            zoomOutButton.setOnClickListener(this);
            zoomInButton.setOnClickListener(this);
        }

        showTextButton.setOnClickListener(this);

        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        // Disabled until updateZoomButtons runs while the touch image is visible.
        zoomInButton.setEnabled(false);
        zoomOutButton.setEnabled(false);

        // init text
        itemText = (TextView) findViewById(R.id.img_item_text);

        // Default shadow color; setImageShadowColor replaces it.
        shadowColor = context.getResources().getColor(R.color.reader_sdk_book_image_shadow_color_black);
    }

    private void setAllControlVisible(boolean visible) {
        if (visible) {
            showControls();
        } else {
            hideControls();
        }
    }

    /**
     * With no window token the panel is not attached, so a BookImageRefreshTask is posted instead.
     * The caption appears only if the text button is visible, which means setImage got non-blank
     * text, and the text mode is on.
     */
    final void showControls() {
        if (actionPanel.getWindowToken() == null) {
            handler.post(new BookImageRefreshTask(this));
        } else {
            updateZoomButtons();

            if (actionPanel.getVisibility() != View.VISIBLE) {
                actionPanel.startAnimation(showAnimation);
                actionPanel.setVisibility(View.VISIBLE);
            }

            // show caption text
            if (itemText.getVisibility() != View.VISIBLE
                    && showTextButton.getVisibility() == View.VISIBLE
                    && showText)
                itemText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the panel only if it is visible, so repeated calls do not restart the animation.
     */
    private void hideControls() {
        if (actionPanel.getVisibility() == View.VISIBLE) {
            actionPanel.startAnimation(hideAnimation);
            actionPanel.setVisibility(View.INVISIBLE);
        }

        if (itemText.getVisibility() == View.VISIBLE) itemText.setVisibility(View.INVISIBLE);
    }

    final void updateZoomButtons() {
        if (touchImage.getVisibility() == View.VISIBLE) {
            zoomInButton.setEnabled(canZoomIn());
            zoomOutButton.setEnabled(canZoomOut());
        }
    }

    /**
     * Zooming in is allowed up to getMaxZoom; zooming out stops at scale 1.0.
     */
    private boolean canZoomIn() {
        return touchImage.getScale() < touchImage.getMaxZoom();
    }

    private boolean canZoomOut() {
        return touchImage.getScale() > 1.0f;
    }

    /**
     * Moves to state 1. Blank or null text hides the text button, which also keeps showControls
     * from showing the caption.
     */
    public void setImage(Rect sourceRect, Bitmap bitmap, String text, boolean useBitmapSize, int viewWidth, int viewHeight) {
        state = 1;

        if (text != null && text.trim().length() > 0) {
            itemText.setText(text);
            showTextButton.setVisibility(View.VISIBLE);
        } else {
            showTextButton.setVisibility(View.GONE);
        }
        this.useBitmapSize = useBitmapSize;

        this.sourceRect = sourceRect;

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        textBuffer = new StringBuilder();

        showBitmap(bitmap);
    }

    /**
     * Does nothing for a null bitmap, which leaves the state at 1.
     */
    void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            currentBitmap = bitmap;

            int imageWidth, imageHeight;
            if (!useBitmapSize) {
                imageWidth = sourceRect.right - sourceRect.left;
                imageHeight = sourceRect.bottom - sourceRect.top;
            } else {
                imageWidth = currentBitmap.getWidth();
                imageHeight = currentBitmap.getHeight();
            }

            // The fit scale is the smaller ratio: a 540x480 image in a 1080x1920 view gives
            // scaleX=2, scaleY=4, so scale=2.
            float scaleX = ((float)viewWidth) / imageWidth;
            float scaleY = ((float)viewHeight) / imageHeight;
            if (scaleX > scaleY) {
                scale = scaleY;
            } else {
                scale = scaleX;
            }

            // With needShadow false the shadow view is made transparent; needShadow is read here,
            // so it only takes effect if set before setImage.
            setBackgroundColor(Color.BLACK);
            if (needShadow) {
                shadowView.setBackgroundColor(shadowColor);
            } else {
                shadowView.setBackgroundColor(0);
            }

            if (!useBitmapSize) {
                animationImage.setImageBitmap(bitmap);

                animateIntoPlace();
            } else {
                showFullBitmap();
            }
        }
    }

    /**
     * Lays animationImage out at its final centred size, then animates from the source rectangle
     * toward it, starting at 1/scale with a top-left pivot and shifted back by the move. Example:
     * with scale 2, view width 1080, source left 100 and width 540, the final width is 1080,
     * finalLeft is 0 and moveX is -100, so the image starts at left 100 with width 540.
     */
    private void animateIntoPlace() {
        int sourceWidth = sourceRect.right - sourceRect.left;
        int sourceHeight = sourceRect.bottom - sourceRect.top;
        int finalWidth = (int) (sourceWidth * scale);
        int finalHeight = (int) (scale * sourceHeight);
        int finalLeft = (viewWidth - finalWidth) / 2;
        int finalTop = (viewHeight - finalHeight) / 2;
        RelativeLayout.LayoutParams ivp = (RelativeLayout.LayoutParams) animationImage.getLayoutParams();
        ivp.leftMargin = finalLeft;
        ivp.topMargin = finalTop;
        ivp.width = finalWidth;
        ivp.height = finalHeight;
        int moveX = finalLeft - sourceRect.left;
        int moveY = finalTop - sourceRect.top;
        TranslateAnimation translate = new TranslateAnimation(-moveX, 0, -moveY, 0);
        translate.setDuration(500);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1 / scale, 1, 1 / scale, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        scaleAnimation.setDuration(500);
        AnimationSet set = new AnimationSet(true);
        set.setAnimationListener(showEndListener);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translate);
        // Without fill-after, the view ends in its laid-out final place.
        set.setFillAfter(false);
        animationImage.startAnimation(set);
    }

    /**
     * Consumes every touch that reaches this view, so nothing behind the full-screen image
     * receives it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Reverses the grow: the touch image is hidden, animationImage is laid out at sourceRect, and
     * the animation starts from where the zoomed bitmap was shown. The start factor scale*s covers
     * both the fit scale and the user zoom s, and shrinks to 1 at the source size.
     */
    private void animateOutToSource() {
        RectF r = touchImage.getBitmapRect();
        float s = touchImage.getScale();
        animationImage.setVisibility(View.VISIBLE);
        touchImage.setVisibility(View.GONE);
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vlp.leftMargin = sourceRect.left;
        vlp.topMargin = sourceRect.top;
        vlp.width = sourceRect.right - sourceRect.left;
        vlp.height = sourceRect.bottom - sourceRect.top;
        animationImage.setLayoutParams(vlp);

        TranslateAnimation translate = new TranslateAnimation(r.left - sourceRect.left, 0, r.top - sourceRect.top, 0);
        translate.setDuration(500);
        ScaleAnimation scaleAnimation = new ScaleAnimation(scale * s, 1, s * scale, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        scaleAnimation.setDuration(500);
        AnimationSet set = new AnimationSet(true);
        set.setAnimationListener(hideEndListener);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translate);
        set.setFillAfter(false);
        animationImage.startAnimation(set);
    }

    /**
     * zoomOutButton goes to onZoomIn, which calls touchImage.zoomOut, and zoomInButton goes to
     * onZoomOut, which calls zoomIn, so each button ends on the touch image method that carries
     * its own name.
     */
    @Override
    public void onClick(View view) {
        if (view == zoomOutButton) {
            onZoomIn(view);
        } else if (view == zoomInButton) {
            onZoomOut(view);
        } else if (view == showTextButton) {
            toggleText();
        } else if (view == saveButton) {
            save();
        }
    }

    /**
     * Passes currentBitmap, the bitmap given to showBitmap, not the scaled copy made for display.
     */
    private void save() {
        if (saveListener != null) {
            saveListener.onSave(currentBitmap);
        }
    }

    private void onZoomIn(View view) {
        if (touchImage != null) {
            touchImage.zoomOut();
        }
        updateZoomButtons();
    }

    private void onZoomOut(View view) {
        if (touchImage != null) {
            touchImage.zoomIn();
        }
        updateZoomButtons();
    }

    /**
     * Reads the current mode from the tag: the hide icon means text is shown, so the toggle
     * switches to the show icon and hides the caption, and the other way round.
     */
    private void toggleText() {
        if (!textToggleLocked) {
			boolean isHide = ((Integer)showTextButton.getTag()) == hideTextIcon;
			int icon = isHide ? showTextIcon : hideTextIcon;
			showTextButton.setImageDrawable(context.getResources().getDrawable(icon));
			showTextButton.setTag(icon);

			showText = !isHide;
            if (showText) {
                itemText.setVisibility(View.VISIBLE);
            } else {
                itemText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the image in the zoomable view and enters state 2. The copy is scaled by scale on both
     * axes, and if memory runs out the unscaled original is shown instead. Controls start visible
     * or hidden as the stored preference says.
     */
    final void showFullBitmap() {
        animationImage.setVisibility(View.GONE);

		Bitmap bitmap;
		Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        try {
            bitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            bitmap = currentBitmap;
        }

        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        touchImage.setLayoutParams(vlp);
        touchImage.setVisibility(View.VISIBLE);
        touchImage.setImageBitmap(bitmap);
        touchImage.displayBitmap(bitmap, true, false);
        setAllControlVisible(ReaderPrefs.isShowControls(context));

        state = 2;
    }

    /**
     * Clears the bitmaps and animation data, hides this whole view and returns to state 0, ready
     * for the next setImage.
     */
    final void reset() {
        animationImage.setImageBitmap(null);
        touchImage.setImageBitmap(null);
        animationImage.setVisibility(View.VISIBLE);
        touchImage.setVisibility(View.GONE);
        currentBitmap = null;
        sourceRect = null;
        textBuffer = null;
        scale = 0;
        useBitmapSize = false;
        setBackgroundColor(0);
        shadowView.setBackgroundColor(0);
        setVisibility(View.GONE);

        state = 0;
    }

    /**
     * Acts only in state 2, so calls made while idle or during either animation are ignored.
     * Settings are saved before the panel is hidden, because persistSettings records whether the
     * panel is visible.
     */
    public void hideWithAnimation() {
        if (state == 2) {
            state = 3;
            persistSettings();

            if (actionPanel.getVisibility() == View.VISIBLE) {
                actionPanel.setVisibility(View.INVISIBLE);
            }

            itemText.setVisibility(View.INVISIBLE);
            if (!useBitmapSize) {
                animateOutToSource();
            } else {
                reset();
            }
        }
    }

    /**
     * Read in showBitmap, so set it before setImage.
     */
    public void setImageNeedShadow(boolean needShadow) {
        this.needShadow = needShadow;
    }

    public void setImageShadowColor(int color) {
        this.shadowColor = color;
    }

    /**
     * Saves the text mode and whether the control panel is visible, which initViews and
     * showFullBitmap read back.
     */
    private void persistSettings() {
		ReaderPrefs.setShowText(context, showText);
		ReaderPrefs.setShowControls(context, actionPanel.getVisibility() == View.VISIBLE);
    }

    public void setOnSaveImageListener(OnSaveImageListener listener) {
        saveListener = listener;
    }

    /**
     * Receives currentBitmap when the save button is pressed.
     */
    public	interface	OnSaveImageListener
    {
        void onSave(Bitmap bitmap);
    }
}

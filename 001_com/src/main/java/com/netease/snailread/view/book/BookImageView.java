/*
 * Shows one image as a full-screen overlay with controls for zooming, toggling the caption and
 * saving the image. showImage loads the bitmap from a path and computes fitScale, the factor that
 * fits the image to the screen. The image then either grows from the tapped rect into a centred,
 * fitted rect on a plain ImageView, which afterwards hands off to a zoomable ImageViewTouch, or it
 * is scaled and shown at once. dismiss plays the reverse animation back to the original rect, or
 * resets at once, and saves the text and control visibility choices that the next display reads
 * back. The state field moves from 0 (idle) to 1 (loading), 2 (shown) and 3 (closing), then back
 * to 0 in reset; taps and dismiss act only in state 2.
 */
package com.netease.snailread.view.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.http.cache.CacheManager;
import com.netease.imagecache.BitmapUtils;
import com.netease.snailread.R;
import com.netease.snailread.book.cache2.SoftValueCache;
import com.netease.snailread.book.model.BookDataManager;
import com.netease.snailread.book.var.BookConfig;
import com.netease.snailread.book.var.BookEntry;
import com.netease.snailread.prefs.PrefsUtil;
import com.netease.snailread.util.BitmapUtil;
import com.netease.snailread.util.SettingUtil;
import com.netease.snailread.util.ToastUtil;
import com.netease.commonreader.view.imageex.ImageViewTouch;

/**
 * Simple full screen image view, with hide / show text, zoom in / out and
 * saving of the image.
 * 
 */
@SuppressLint("NewApi")
public class BookImageView extends LinearLayout implements View.OnClickListener {
	private final int hideTextDrawable = R.drawable.image_view_hide_text;
	private final int showTextDrawable = R.drawable.image_view_show_text;
	/**
	 * Tag for the debug log lines that loadImage and animateZoomIn write.
	 */
	private String logTag = "BookImageView";
	private Context context;

	/**
	 * Stored for callers; nothing in this class reads it.
	 */
	BookEntry bookEntry;

	// basic state of this object
	private int state = 0;

	StringBuilder textBuffer;

	private ImageView zoomInButton;

	private ImageView zoomOutButton;

	private ImageView showTextButton;
	
	private ImageView saveButton;
	
	/**
	 * <p>
	 * Use ImageView for simple animation purpose.
	 */
	private ImageView animationImage;

	/**
	 * <p>
	 * Use ImageViewTouch for zooming and display.
	 * 
	 */
	ImageViewTouch touchImage;

	/**
	 * <p>
	 * This view contains all the buttons
	 */
	private View actionPanel;

	/**
	 * Display the text of this image.
	 */
	private TextView itemText;

	/**
	 * Shadow like view, to display a simple overlay.
	 */
	private View shadowView;

	/**
	 * Scale that fits the image into the screen
	 */
	float fitScale = 0;

	/**
	 * Whether the zooming buttons are hidden
	 */
	private boolean zoomDisabled = true;

	/**
	 * Maintain the original image rect which is user click on
	 */
	Rect originRect;

	/**
	 * Global image path
	 */
	String imagePath;

	/**
	 * A original bitmap reference
	 */
	Bitmap bitmap;

	/**
	 * Whether to show the image directly, without animation
	 */
	boolean directShow = false;

	/**
	 * Whether to show text
	 */
	private boolean showText = true;

	/**
	 * Blocks toggling the text while set
	 */
	boolean textToggleLocked = false;

	/**
	 * Created in the constructor, so it posts to the thread that built the view; showControls uses
	 * it to retry after the view is attached.
	 */
	Handler handler;

	private SoftValueCache<String, Bitmap> bitmapCache;

	public BookImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sets up this view's own fields before initViews, which inflates the layout and looks up
		// the child views.
		this.handler = new Handler();
		this.bitmapCache = new SoftValueCache<String, Bitmap>();
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Must be set first; loadImage and animateZoomIn later ask it whether a permanent menu key
		// exists.
		configuration = ViewConfiguration.get(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.book_image_view, null);
		LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(view, lParams);

		// taps on the image layout toggle the controls
		CustomForBookImageRelativeLayout customImageLayout = (CustomForBookImageRelativeLayout) findViewById(R.id.relativeLayout_image);
		customImageLayout.setOnTapListener(tapListener);

		animationImage = (ImageView) findViewById(R.id.imageView_animation);
		animationImage.setVisibility(View.VISIBLE);
		touchImage = (ImageViewTouch) findViewById(R.id.imageView_touch);
		touchImage.setVisibility(View.GONE);
		touchImage.setTouchEnabled(true);

		shadowView = findViewById(R.id.view_shadow);

		// When the zoom controls are hidden, their click listeners are never attached either.
		zoomDisabled = SettingUtil.isZoomControlHidden();

		actionPanel = findViewById(R.id.action_icon_panel);
		zoomOutButton = (ImageView) findViewById(R.id.img_zoom_control_out);
		zoomInButton = (ImageView) findViewById(R.id.img_zoom_control_in);
		showTextButton = (ImageView) findViewById(R.id.show_text);

		// init the show text value
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		this.showText = preferences.getBoolean("show_text_value", true);

		// The button shows the action it will perform, so visible text gets the hide drawable. The
		// tag stores the drawable id, and toggleText reads it to know the current mode.
		int drawableId = this.showText ? hideTextDrawable : showTextDrawable;
		showTextButton.setImageDrawable(context.getResources().getDrawable(
				drawableId));
		showTextButton.setTag(drawableId);

		Animation.AnimationListener actionPanelAnimationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		};

		// A 500 ms fade that hideControls plays as the action panel disappears; showAnimation is
		// the matching fade-in.
		hideAnimation = new AlphaAnimation(1.0f, 0.0f);
		hideAnimation.setDuration(500);
		hideAnimation.setAnimationListener(actionPanelAnimationListener);

		showAnimation = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.setDuration(500);
		showAnimation.setAnimationListener(actionPanelAnimationListener);

		if (zoomDisabled) {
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

		// Both zoom buttons start disabled, and updateZoomButtons enables them once the touch
		// image is visible.
		zoomInButton.setEnabled(false);
		zoomOutButton.setEnabled(false);

		itemText = (TextView) findViewById(R.id.img_item_text);
	}

	public void setBookEntry(BookEntry entry) {
		this.bookEntry = entry;
	}

	private void setAllControlVisible(boolean visible) {
		if (visible) {
			showControls();
		} else {
			hideControls();
		}
	}

	/**
	 * Shows the action panel and, if enabled, the image text.
	 *
	 */
	final void showControls() {
		// A view that is not attached to a window has no window token, so the first call retries
		// once through the handler. If the view is still not attached at that point, the controls
		// are not shown.
		if (actionPanel.getWindowToken() == null) {
			// not attached to the window yet, try again later
			handler.post(new Runnable() {
				@Override
				public void run() {
                    if (actionPanel.getWindowToken() != null) {
						showControls();
					}
				}
			});
			return;
		}

		updateZoomButtons();

		if (actionPanel.getVisibility() != View.VISIBLE) {
			actionPanel.startAnimation(showAnimation);
			actionPanel.setVisibility(View.VISIBLE);
		}

		if (itemText.getVisibility() != View.VISIBLE) {
			// The caption is shown only when there is text for this image and the user has it
			// switched on.
			if (showTextButton.getVisibility() == View.VISIBLE && showText) {
				itemText.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideControls() {
		if (actionPanel.getVisibility() == View.VISIBLE) {
			actionPanel.startAnimation(hideAnimation);
			actionPanel.setVisibility(View.INVISIBLE);
		}

		if (itemText.getVisibility() == View.VISIBLE) {
			itemText.setVisibility(View.INVISIBLE);
		}
	}

	final void updateZoomButtons() {
		// Only the touch image reports a meaningful scale, so the buttons are left as they are
		// while the animation image is in front.
		if (touchImage.getVisibility() == View.VISIBLE) {
			zoomInButton.setEnabled(canZoomIn());
			zoomOutButton.setEnabled(canZoomOut());
		}
	}

	private boolean canZoomIn() {
		return touchImage.getScale() < touchImage.getMaxZoom();
	}

	private boolean canZoomOut() {
		// A scale of 1 is the fitted display size, so it is the limit for zooming out.
		return touchImage.getScale() > 1.0f;
	}

	/**
	 * Core api, call to show a image.
	 * 
	 * @param originalRect
	 *            : image original rect which will be used to calculate zoom in /
	 *            out animation
	 * @param path
	 *            : image path
	 * @param content
	 * 			 : image showing content. could be null
	 * @param directShow
	 *            : whether to show image directly. If set to true, no animation
	 *            will be shown.
	 */
	public void showImage(Rect originalRect, String path, String content,
			boolean directShow) {
		// Loading has started; taps and dismiss are ignored until state becomes 2.
		state = 1;

		imagePath = path;
		// Blank or whitespace-only content hides the text toggle button, and showControls and
		// zoomInListener then keep the caption hidden.
		if (content != null && content.trim().length() > 0) {
			itemText.setText(content);
			showTextButton.setVisibility(View.VISIBLE);
		} else {
			showTextButton.setVisibility(View.GONE);
		}
        this.directShow = directShow;
		originRect = originalRect;
		textBuffer = new StringBuilder();

		loadImage();
	}

	/**
	 * Does nothing if the bitmap fails to load, and the view then stays in state 1.
	 */
	void loadImage() {
		Bitmap bitmap = BitmapUtil.loadBitmap(imagePath);
		if (bitmap != null) {
			this.bitmap = bitmap;
			int oldWidth;
			int oldHeight;

			// The animated path scales from the tapped rect, while the direct path scales from the
			// bitmap's own size.
			if (!directShow) {
				oldWidth = originRect.right - originRect.left;
				oldHeight = originRect.bottom - originRect.top;
			} else {
				oldWidth = this.bitmap.getWidth();
				oldHeight = this.bitmap.getHeight();
			}

			int newWidth;
			int newHeight;
			int[] dimension = SettingUtil.getScreenSize(context);
			newWidth = dimension[0];
			newHeight = dimension[1];
			Log.d(logTag, "onGetImage() width " + newWidth + ",height "
					+ newHeight);
			// if device has no physical menu/back button, use virtual nav bar
			if (android.os.Build.VERSION.SDK_INT >= 19
					&& !configuration.hasPermanentMenuKey()) {
				newHeight += BookConfig.getNavigationBarHeight(false);
			}
			// fitScale is the smaller of the two ratios, so the whole image fits. Example: on a
			// 1080x1920 screen with a 300x400 source, the ratios are 3.6 and 4.8, so fitScale is
			// 3.6 and the final size is 1080x1440.
			float widthScale = newWidth / (float) oldWidth;
			float heightScale = newHeight / (float) oldHeight;

			Log.d(logTag, "onGetImage() oldWidth " + oldWidth + ",oldHeight "
					+ oldHeight);
			if (widthScale > heightScale) {
				fitScale = heightScale;
			} else {
				fitScale = widthScale;
			}

			setBackgroundColor(Color.BLACK);
			shadowView.setBackgroundColor(context.getResources().getColor(
					R.color.book_image_shadow_color));

			if (!directShow) {
				animationImage.setImageBitmap(bitmap);
				animateZoomIn();
			} else {
				showBitmapDirectly();
			}
		}
	}

	Animation.AnimationListener zoomInListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The animation image holds the loaded bitmap, so its size decides the size of the
			// copy passed to the touch image.
			Bitmap animatedBitmap = ((BitmapDrawable) animationImage
					.getDrawable()).getBitmap();
			final int w = animatedBitmap.getWidth();
			final int h = animatedBitmap.getHeight();
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			touchImage.setImageBitmap(scaled);

			animationImage.setVisibility(View.GONE);
			touchImage.setVisibility(View.VISIBLE);

			touchImage.displayBitmap(scaled, true, false);

			updateZoomButtons();

			if (showText && showTextButton.getVisibility() == View.VISIBLE) {
				itemText.setVisibility(View.VISIBLE);
			}
			// Restores the control visibility that savePreferences stored at the last dismiss,
			// defaulting to visible.
			setAllControlVisible(PreferenceManager.getDefaultSharedPreferences(
					context).getBoolean("show_controls_value", true));

			// The image is now fully shown, which enables taps and dismiss.
			state = 2;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	Animation.AnimationListener zoomOutListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs when the zoom-out animation ends; this hides the whole view and returns it to
			// state 0.
			reset();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	/**
	 * Zooms the image from its original rect to the rect fitted into the
	 * screen, using a TranslateAnimation and a ScaleAnimation together.
	 */
	private void animateZoomIn() {
		Log.d(logTag, "zoomInWithAnimation() called...");

		// where the original bitmap is displayed on
		int originWidth = originRect.right - originRect.left;
		int originHeight = originRect.bottom - originRect.top;

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int termWidth = windowManager.getDefaultDisplay().getWidth();
		int termHeight = windowManager.getDefaultDisplay().getHeight();
		if (android.os.Build.VERSION.SDK_INT >= 19
				&& !configuration.hasPermanentMenuKey()) {
			termHeight += BookConfig.getNavigationBarHeight(false);
		}

		// what will final display look like
		int newWidth = (int) (originWidth * fitScale);
		int newHeight = (int) (originHeight * fitScale);

		// what will final bitmap rect look like
		int leftMargin = (termWidth - newWidth) / 2;
		// Centres the fitted rect. Continuing the 300x400 example at fitScale 3.6 on a 1080x1920
		// screen: the size is 1080x1440, with left margin 0 and top margin 240.
		int topMargin = (termHeight - newHeight) / 2;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animationImage
				.getLayoutParams();
		// The animation image is laid out at its final fitted rect, and the animation below starts
		// it back at the tapped rect.
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		params.width = newWidth;
		params.height = newHeight;
		int leftDelta = leftMargin - originRect.left;
		int topDelta = topMargin - originRect.top;

		// This starts the view offset by the distance from the fitted rect back to the tapped
		// rect. With a tapped rect at (100, 200), the deltas are -100 and 40, so the view starts
		// at +100 x and -40 y and slides to 0.
		Animation translate = new TranslateAnimation(-leftDelta, 0, -topDelta, 0);
		translate.setDuration(500);

		// Pivoted at the top-left corner, the view starts at 1/fitScale of its final size, about
		// 0.278 in the example, which is the tapped 300x400.
		Animation scale = new ScaleAnimation(1.0f / fitScale, 1.0f, 1.0f
				/ fitScale, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		scale.setDuration(500);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setAnimationListener(zoomInListener);
		animationSet.addAnimation(scale);
		animationSet.addAnimation(translate);
		// Without fill-after, the view ends at its laid-out fitted rect, where zoomInListener
		// swaps in the touch image.
		animationSet.setFillAfter(false);
		animationImage.startAnimation(animationSet);
	}
	
	private ViewConfiguration configuration;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches this view, so touches do not pass through the
		// full-screen overlay to views behind it.
		return true;
	}

	/**
	 * Zooms the image back to its original rect, using a TranslateAnimation
	 * and a ScaleAnimation together.
	 */
	private void animateZoomOut() {
		// The current on-screen rect and zoom of the touch image are the starting point for the
		// reverse animation.
		RectF rect = touchImage.getBitmapRect();
		float scale = touchImage.getScale();

		animationImage.setVisibility(View.VISIBLE);
		touchImage.setVisibility(View.GONE);

		// what will final bitmap rect look like
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The animation image is laid out at the original tapped rect, which is where the zoom-out
		// animation ends.
		params.leftMargin = originRect.left;
		params.topMargin = originRect.top;
		params.width = originRect.right - originRect.left;
		params.height = originRect.bottom - originRect.top;
		animationImage.setLayoutParams(params);

		// calculate fromXDelta,toXDelta...
		float leftDelta = rect.left - originRect.left;
		float topDelta = rect.top - originRect.top;
		Animation translate = new TranslateAnimation(leftDelta, 0, topDelta, 0);
		translate.setDuration(500);

		// The start scale combines the user's zoom with fitScale, so the view begins at its
		// current on-screen size and shrinks to the tapped rect.
		Animation scaleAnimation = new ScaleAnimation(scale * fitScale, 1.0f,
				scale * fitScale, 1.0f, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		scaleAnimation.setDuration(500);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setAnimationListener(zoomOutListener);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translate);
		animationSet.setFillAfter(false);
		animationImage.startAnimation(animationSet);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_zoom_control_out:
			zoomOut(v);
			break;
			
		case R.id.img_zoom_control_in:
			zoomIn(v);
			break;

		case R.id.save:
			saveImage();
			break;
			
		case R.id.show_text:
			toggleText();
			break;

		default:
			break;
		}
	}
	
	private void saveImage() {
		// The file name is the current time in milliseconds, so each save writes a new file in the
		// image save directory.
		String filename = CacheManager.getImageSaveDir() + System.currentTimeMillis() + ".jpg";
		// Saves the loaded bitmap at its full loaded size, not the scaled copy that is on screen.
		if(BitmapUtils.saveBitmap(bitmap, filename, Bitmap.CompressFormat.JPEG, context.getApplicationContext()))
			ToastUtil.showToast(context, context.getString(R.string.image_already_save_to_format_text, filename));
		else
			ToastUtil.showToast(context, R.string.image_to_be_saved_error_text);		
	}

	private String getTuJiTitle() {
		return BookDataManager.getInstance().getTitle();
	}

	private String getRetImagePath() {
		String retImagePath;
		retImagePath = imagePath.substring("file://".length(),
				imagePath.length());
		return retImagePath;
	}

	private void zoomOut(View v) {
		if (touchImage != null) {
			touchImage.zoomOut();
		}
		updateZoomButtons();

	}

	private void zoomIn(View v) {
		if (touchImage != null) {
			touchImage.zoomIn();
		}
		updateZoomButtons();
	}

	/**
	 * Only display text currently, could extend to support WebView.
	 */
	private void toggleText() {
		// The tag holds the drawable currently shown. For example, if the tag is hideTextDrawable,
		// the text is hidden, the icon switches to showTextDrawable and showText becomes false.
		if (!textToggleLocked) {
			int drawableId = (Integer) showTextButton.getTag();
			boolean hide = drawableId == hideTextDrawable;
			drawableId = hide ? showTextDrawable : hideTextDrawable;
			showTextButton
					.setImageDrawable(context.getResources().getDrawable(
							drawableId));
			showTextButton.setTag(drawableId);

			showText = !hide;
			if (showText) {
				itemText.setVisibility(View.VISIBLE);
			} else {
				itemText.setVisibility(View.INVISIBLE);
			}
		}
	}

	final void showBitmapDirectly() {
		animationImage.setVisibility(View.GONE);

		Matrix matrix = new Matrix();
		// fitScale was computed from the bitmap's own size in this mode, so the result fits the
		// screen.
		matrix.setScale(fitScale, fitScale);
		Bitmap scaledBitmap;
		try {
			scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// If memory runs out, the unscaled bitmap is shown instead of failing.
			scaledBitmap = bitmap;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		touchImage.setLayoutParams(params);
		touchImage.setVisibility(View.VISIBLE);
		touchImage.setImageBitmap(scaledBitmap);
		touchImage.displayBitmap(scaledBitmap, true, false);

		setAllControlVisible(PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean("show_controls_value", true));
		state = 2;
	}

	private CustomForBookImageRelativeLayout.OnTapListener tapListener = new CustomForBookImageRelativeLayout.OnTapListener() {
		@Override
		public void onTouchToggled(boolean touched) {
			// Taps are ignored while the image is loading, animating in or closing.
			if (state != 2) {
				return;
			}
			// A tap that reports touched hides the controls, and the opposite report shows them.
			setAllControlVisible(!touched);
		}
	};

	private Animation showAnimation = null, hideAnimation = null;

	/**
	 * Reset this view.
	 */
	final void reset() {
		// Clears both image views and all per-image fields, so the next showImage starts from
		// nothing.
		animationImage.setImageBitmap(null);
		touchImage.setImageBitmap(null);

		animationImage.setVisibility(View.VISIBLE);
		touchImage.setVisibility(View.GONE);

		bitmap = null;

		originRect = null;
		textBuffer = null;
		fitScale = 0;

		directShow = false;

		setBackgroundColor(Color.TRANSPARENT);
		shadowView.setBackgroundColor(Color.TRANSPARENT);

		// Hides the whole overlay; state 0 then allows a new showImage.
		setVisibility(View.GONE);
		
		state = 0;
	}

	/**
	 * Exit full view.
	 */
	public void dismiss() {
		if (state == 2) {
			// Moving to state 3 right away makes a second dismiss and any taps during the zoom-out
			// do nothing.
			state = 3;
			
			// save user choices to shared preferences
			savePreferences();
			if (actionPanel.getVisibility() == View.VISIBLE) {
				actionPanel.setVisibility(View.INVISIBLE);
			}
			itemText.setVisibility(View.INVISIBLE);

			// directly dismiss, no zoom out animation
			if (!directShow) {
				animateZoomOut();
			} else {
				reset();
			}
		}
	}

	public void onPause() {
	}

	/**
	 * Stores the caption and control visibility choices, which initViews and the end of each
	 * display read back.
	 */
	private void savePreferences() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("show_text_value", this.showText);
		editor.putBoolean("show_controls_value",
				actionPanel.getVisibility() == View.VISIBLE);
		PrefsUtil.save(editor);
	}
}

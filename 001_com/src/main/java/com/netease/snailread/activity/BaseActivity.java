/*
 * Base activity that the other screens build on. When the base layout is enabled, onCreate wraps
 * every screen in activity_base, with a title bar whose left, right and title views route taps
 * through onClick to the overridable onLeftClick, onRightClick and onTitleClick hooks. The
 * setContentView overrides then place each subclass layout inside that shell's content area
 * instead of replacing the window content. The class also adds slide transitions to every launch
 * and finish, screenshot capture for feedback, an accelerometer listener that is removed in
 * onPause, and soft-keyboard helpers. Subclasses that change setBaseLayoutEnabled must do so
 * before calling super.onCreate, because onCreate reads the flag.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.request.font.FontManager;
import com.netease.request.font.FontUtils;
import com.netease.common.AppContext;
import com.netease.common.DisplayHelper;
import com.netease.http.cache.CacheManager;
import com.netease.imagecache.BitmapUtils;
import com.netease.snailread.ActivityTracker;
import com.netease.snailread.analytics.StatisUtil;
import com.netease.snailread.push.PushConfig;
import com.netease.snailread.push.PushHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;
import com.netease.snailread.util.StatusBarUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.LogoutManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, FontUtils.FontChangeListener {
    
    
	/**
	 * The subclass view now shown in ll_base_content; kept so the next setContentView(View) can
	 * remove it before adding its replacement.
	 */
	private View contentView = null;
	/**
	 * Stays null when the base layout is disabled, which makes setContentView(View) fall through
	 * to the platform implementation.
	 */
	private ViewGroup activityRoot = null;
	
	protected View titleBar = null;
    protected View titleBarContainer = null;
	protected View contentPanel = null;

	protected TextView tvLeft;
	protected TextView tvRight;
	protected TextView tvTitle;
    protected TextView tvTitleBelow;
    
    protected TextView tvRightSecond;
    protected View viewLine;
    
    
    private DisplayHelper screenHelper;
    /**
     * When set, onResume clears it and reapplies the current FontManager typeface to the whole
     * decor view.
     */
    private boolean needsRefresh = false;
	protected boolean mIsOverlay = false;
	
	/**
	 * Read in onCreate both before and after super.onCreate, so changing it later has no effect on
	 * the current instance.
	 */
	private boolean baseLayoutEnabled = true;
	private boolean animateExit = true;
	private boolean titleBarEnabled = true;
	
	/**
	 * Obtained once from the application context in the static block below and shared by all
	 * instances; only the listener differs per activity.
	 */
	private static SensorManager sensorManager = null;
	static Vibrator vibrator = null;
	private boolean sensorRegistered = false;
	public boolean isResumed = false;
	private int mPendingRequest = -1;
	private boolean mFinishing = false;
	boolean mDestroyed = false;
	
	protected int mDefaultDelay = 38;
	boolean inputVisible = false;

	long lastShakeTime;
	float lastX;
	float lastY;
	float lastZ;
	
	static {
		sensorManager = (SensorManager) AppContext.getInstance().getSystemService(
				Context.SENSOR_SERVICE);
		vibrator = (Vibrator) AppContext.getInstance().getSystemService(
				Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Bound to this activity; it gets accelerometer events only between registerSensor and
	 * unregisterSensor.
	 */
	protected SensorEventListener sensorListener = new SensorShakeListener(this);
	
	private static String sLastScreenshotPath = null;
	private static String sLastTitle = null;

	/**
	 * 重写父类方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so inflated views pick it up, and
		// requestFeature must come before any content is added or Android throws.
		setTheme(R.style.AppBaseTheme);
		if (baseLayoutEnabled) {
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
		StatisUtil.startStatis(this);
		FontManager.getInstance().addListener(this);
		
		// Cached for the keyboard helpers, which all check it for null before use.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (baseLayoutEnabled) {
			// activityRoot is still null at the setContentView(root) call below, so that call goes
			// to super and installs the shell itself as the window content rather than nesting it.
			View root = getLayoutInflater().inflate(R.layout.activity_base, null);
			ViewStub stub = (ViewStub) root.findViewById(R.id.vs_activity_base_tb);
			stub.inflate();
			setContentView(root);

			titleBarContainer = root.findViewById(R.id.fl_base_title_bar_container);
			titleBar = root.findViewById(R.id.base_title_bar);
			
			activityRoot = (ViewGroup) root.findViewById(R.id.rl_activity_base);

			tvLeft = (TextView) root.findViewById(R.id.tv_left);
			tvRight = (TextView) root.findViewById(R.id.tv_right);
			tvRightSecond = (TextView) root.findViewById(R.id.tv_right1);
			tvTitle = (TextView) root.findViewById(R.id.tv_title);
            tvTitleBelow = (TextView) root.findViewById(R.id.tv_title_below);
            viewLine = root.findViewById(R.id.view_line);
			tvLeft.setOnClickListener(this);
			tvRight.setOnClickListener(this);
			tvRightSecond.setOnClickListener(this);
			tvTitle.setOnClickListener(this);
			
			// Making the root clickable lets taps on empty areas reach onClick, which hides the
			// soft keyboard.
			activityRoot.setClickable(true);
			activityRoot.setOnClickListener(this);

		}
		// Used as the negative vertical offset for showTip. It is computed whether or not the base
		// layout is enabled.
		mTitleBarHeight = getStatusBarHeight();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The child is inflated with no parent, so its XML root layout params are dropped;
		// setContentView(View) replaces them with MATCH_PARENT in both directions.
		if (baseLayoutEnabled) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View childView = inflater.inflate(layoutResID, null, false);
			setContentView(childView);
		} else {
			super.setContentView(layoutResID);
		}
		applyStatusBarStyle();
	}
	
	@Override
	public void setContentView(View childView) {
		if (activityRoot != null) {
			LinearLayout baseContent = (LinearLayout) activityRoot
					.findViewById(R.id.ll_base_content);
			if (contentView != null) {
				baseContent.removeView(contentView);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			childView.setLayoutParams(params);
			baseContent.addView(childView);
			contentView = childView;
		} else {
			super.setContentView(childView);
		}
		applyStatusBarStyle();
	}

	protected void setLineVisibility(int visibility) {
	    viewLine.setVisibility(visibility);
	}
	protected void applyStatusBarStyle() {
		StatusBarUtils.applyStyle(this);
	}

	/**取当前屏幕并作为反馈发送*/
	public void sendScreenshotFeedback() {
		 // A null path means either there was no decor view or the bitmap could not be saved; the
		 // user gets a toast and no feedback screen opens.
		 String path = captureScreenshot();
		 if (path == null) {
			 ToastUtils.show(this, getString(R.string.tip_screen_shot_fail));
             return;
         }
        FeedBackActivity.start(this, path, 1, null);
	}
	
	protected View getDecorRoot() {
		return getWindow().getDecorView();
	}
	
	protected int getTopOffset(View root) {
		// This value is passed to the capture call as the top offset: the status bar height with
		// the base layout, 0 without it.
		return baseLayoutEnabled ? getStatusBarHeight() : 0;
	}
	
	/**
	 * Hook run after every save attempt, whether or not the save succeeded.
	 */
	protected void onScreenshotCaptured(View root) {
		
	}

	// Lets SensorShakeListener take the screenshot
	static String captureScreenshot(BaseActivity activity) {
		return activity.captureScreenshot();
	}

	/**
	 * Captures the decor view, writes it as JPEG to a temp path from CacheManager, and returns
	 * that path only when saveBitmap reports success.
	 */
	private String captureScreenshot() {
		String path = null;
		View decorRoot = getDecorRoot();
		if (decorRoot != null) {
			Bitmap bmp = JsonUtils.captureView(decorRoot, getTopOffset(decorRoot));
			String filePath = CacheManager.getTempImagePath();
			boolean isSuccess = BitmapUtils.saveBitmap(bmp, filePath, Bitmap.CompressFormat.JPEG, getApplicationContext());
			onScreenshotCaptured(decorRoot);
			if(isSuccess) {
				path = filePath;
			}
		}
		return path;
	}

	/**
	 * 重写父类方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Public flag, true from here until onPause clears it.
		isResumed = true;
		StatisUtil.resume();
		if (needsRefresh) {
			needsRefresh = false;
			FontUtils.applyTypeface(getWindow().getDecorView(), FontManager.getInstance().getTypeface());
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the font listener pairs with addListener in onCreate, so FontManager stops
        // holding this activity once it is destroyed.
        mDestroyed = true;
        FontManager.getInstance().removeListener(this);
    }

	/**
	 * 重写父类方法
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The new screen slides in from the right while this one stays put. The two-argument
		// startActivityForResult goes through the three-argument override below, so it gets the
		// same transition.
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
	}
	@Override
	public void startActivity(Intent intent, Bundle options) {
		super.startActivity(intent, options);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
	}

	/**
	 * 重写父类方法
	 */
	@Override
	public void finish() {
		super.finish();
        if(animateExit) {
            // Plays the slide-out-to-the-right exit unless animateExit is false.
            overridePendingTransition(-1, R.anim.base_slide_right_out);
        }
	}

	protected void onLeftClick() {
		// Default back behaviour for the title bar's left view; subclasses override it to add
		// work.
		finish();
	}
	
	protected void onRightClick() {
		
	}
	
	protected void onTitleClick() {
		
	}
	
	@Override
	public void onClick(View v) {
		// Taps on tv_right1 also arrive here but hit the default branch, so a subclass must
		// override onClick to handle them.
		switch (v.getId()) {
		case R.id.tv_left:
			onLeftClick();
			break;
		case R.id.tv_right:
			onRightClick();
			break;
		case R.id.tv_title:
			onTitleClick();
			break;
        case R.id.rl_activity_base:
            hideSoftInput(v);
            break;

		default:
			break;
		}
	}
	
	protected void onKeyboardVisibilityChanged(boolean isVisible, int keyboardHeight) {
	}
	
	protected int getStatusBarHeight(){
		// DisplayHelper is created lazily on first use and then reused.
		if(screenHelper == null) {
			screenHelper = new DisplayHelper(this);
		}
		return screenHelper.getStatusBarInfo().getHeight();
	}

	/**
	 * If the status bar height is non-zero and the first content child is at least that tall,
	 * returns child height minus status bar height, e.g. 1920 - 72 = 1848. Otherwise returns 48dp
	 * rounded up, e.g. 144 px at density 3. Requires the content view to have a child.
	 */
	protected int getContentHeight() {
		int topHeight = ScreenUtils.getStatusBarHeight(this);
		int titleBarHeight =
				(int)Math.ceil(48 * getResources().getDisplayMetrics().density);
		View contentView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		int contentViewHeight = contentView.getHeight();
		if (topHeight != 0 && contentViewHeight >= topHeight) {
			return contentViewHeight - topHeight;
		}
		return titleBarHeight;
	}

	InputMethodManager inputMethodManager;

	@Deprecated
	public void showSoftInput(View view) {
		if(inputMethodManager != null && view != null) {
			inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	public void delayShowSoftInput(final View view) {
		// Each call creates its own Timer. The task fires after 500 ms on that timer's thread, not
		// on the UI thread.
		Timer timer = new Timer();
		TimerTask task = new InputMethodShowTask(this, view);
		timer.schedule(task, 500);
	}

	public void hideSoftInput(View view) {
		// Uses the given view's window token; hideKeyboard below uses the decor view's token, so
		// it needs no view.
		if(inputMethodManager != null && view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void hideKeyboard() {
		if(inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	
	protected void setBaseLayoutEnabled(boolean enabled) {
		// Has effect only when called before super.onCreate.
		baseLayoutEnabled = enabled;
	}
	
	protected void setTitleBarEnabled(boolean titleBarEnabled) {
		this.titleBarEnabled = titleBarEnabled;
	}
	
	protected void setBackIcon() {
	    Resources res = getResources();
	    Drawable backDrawable = res.getDrawable(R.drawable.base_top_bar_back_ic);
	    setLeftDrawable(backDrawable);
	}

	protected void setLeftDrawable(Drawable drawable) {
		if (tvLeft != null) {
			tvLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}
	
	protected void setRightDrawable(Drawable drawable) {
		// The drawable goes in the left compound slot of tvRight, the same slot setLeftDrawable
		// uses on tvLeft.
		if (tvRight != null) {
			tvRight.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}
	
	private int mTitleBarHeight;
    protected void showTip(String strTip) {
        ToastUtils.show(strTip, titleBar, -mTitleBarHeight);
    }
    
    protected void dismissTip() {
        ToastUtils.cancel();
    }
	/**
	 * 重写父类方法
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		inputVisible = false;
		StatisUtil.stop();
		// Shake detection stops on every pause; callers must call registerSensor again after
		// resuming.
		unregisterSensor();
		dismissTip();
	}
	
	public void registerSensor() {
		// The flag lets unregisterSensor be called any number of times while unregistering only
		// once.
		sensorRegistered = true;
		sensorManager.registerListener(sensorListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void unregisterSensor() {
		if (sensorRegistered) {
			sensorRegistered = false;
			sensorManager.unregisterListener(sensorListener);
		}
	}
	
	public void releaseResources() {
	    LogoutManager.logout();
	}
	
	public void focusAndShowInput(EditText editText) {
		// Moves the cursor to the end of the text and toggles the soft keyboard. Any exception,
		// for example from a null editText, is swallowed.
		try {
			editText.setSelection(editText.getText().length());
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}

	}
	
	protected void redirectToLogin() {
	    // Clears push binding and push config before tracking back to login. The login result
	    // comes back to onActivityResult with request code 1001.
	    PushHelper.getInstance().unbindAccount();
	    PushConfig.getInstance().reset();

	    try {
	        ActivityTracker.getInstance().finishActivity("HomeMainActivity", false);
	        LoginActivity.launchForResult(this, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}

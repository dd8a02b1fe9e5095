/*
 * ImageView that loads images by URL through BitmapCache. setProperty must come first: without its
 * five values the request methods only store the URL. Each request makes a fresh StringBuilder
 * handed to loadImageTagged, and ImageLoadReceiver applies a bitmap only when its key equals that
 * builder's current text. A newer request, or any direct setImage call (which empties the
 * builder), therefore makes older results be ignored. Hiding the view drops the listener and
 * passes the last request id to trimMemory.
 */
package com.netease.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.netease.imagecache.BitmapCache;
import com.netease.snailread.url.ImageUrlHelper;

import java.security.InvalidParameterException;

public class UrlImageView extends ShadowImageView {
	private static final String TAG = UrlImageView.class.getSimpleName();
	private int displayMode;
	private int loadMode;
	private final boolean fixedSize;
	/**
	 * True only after a successful setProperty; every load request checks it.
	 */
	private boolean hasProperties;
	private int reqWidth;
	private int reqHeight;
	private int quality;
	
	/**
	 * 1 and 2 pick the scaling that ImageLoadReceiver applies after a load; other values apply
	 * none.
	 */
	private int imageType = 0;

	private String imageUrl;
	private String targetFile;
	/**
	 * Key holder compared with each callback's key; replaced on each request and emptied by
	 * applyShadowSettings.
	 */
	private StringBuilder imageIdBuilder;
	private BitmapCache.ImageCallback loadListener;
	
	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}

	public interface ImageGetListener{
		void onBitmapLoaded(Bitmap bitmap);
	}
	
	private BitmapCallback bitmapCallback;

	private boolean imageNeedBackground;
	private boolean alphaAnimation;

	/**
	 * -1 until the first request; handed to trimMemory when the view is hidden.
	 */
	private int requestId;
	/**
	 * Passed as the isLayout flag to the skip-layout setters when a loaded image is applied.
	 */
	private boolean needRequest;
	private ImageGetListener imageGetListener;
	
	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fixedSize = false;
		hasProperties = false;
		imageType = 0;
		imageUrl = null;
		targetFile = null;
		imageIdBuilder = null;
		loadListener = null;
		imageNeedBackground = false;
		alphaAnimation = false;
		requestId = -1;
		needRequest = true;
		imageGetListener = null;
		initLoader();
	}

	public UrlImageView(Context context) {
		this(context, null, 0);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initLoader() {
		loadListener = new ImageLoadReceiver();
	}

	/**
	 * Takes positional Integer values in this order: load mode, requested width, requested height,
	 * display mode, quality. Extra values are ignored, fewer than five throw and clear
	 * hasProperties, and a non-Integer throws ClassCastException. It also clears targetFile, so
	 * setTargetFile must be called after it.
	 */
	public void setProperty(Object... params) {
		if (params.length < 5) {
			hasProperties = false;
			throw new InvalidParameterException("params not valid...");
		}
		loadMode = (Integer) params[0];
		reqWidth = (Integer) params[1];
		reqHeight = (Integer) params[2];
		displayMode = (Integer) params[3];
		quality = (Integer) params[4];
		hasProperties = true;
		targetFile = null;
	}
	
	public String getImageUrl(){
		return imageUrl;
	}

	public void setTargetFile(String file) {
		targetFile = file;
	}
	
	/**
	 * Null or empty URLs never match.
	 */
	public boolean isCurrentUrl(String url){
	    
		if(!TextUtils.isEmpty(url) && url.equals(imageUrl)){
			return true;
		}
		return false;
	}

	/**
	 * The URL is stored even when no request is made. The request goes out with the URL rewritten
	 * by ImageUrlHelper.toBoundedUrl for the requested size, and with loadMode unchanged.
	 */
	public void setIconUrlCorpByServer(String iconUrl) {
		initLoader();
		imageUrl = iconUrl;
		if (TextUtils.isEmpty(iconUrl) || !hasProperties) {
			return;
		}
		imageIdBuilder = new StringBuilder();
		requestId = BitmapCache.getInstance().loadImageTagged(imageIdBuilder, loadMode,ImageUrlHelper.toBoundedUrl(imageUrl,reqWidth,reqHeight), loadListener, reqWidth, reqHeight, displayMode, quality,
				targetFile);
	}
	
	public void setImageNeedBackground(boolean imageNeedBackground){
		this.imageNeedBackground = imageNeedBackground;
	}
	
	public void setNeedAlphaAnimation(boolean animation){
		// Only takes effect above API 10; on older versions the previous value stays.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
			alphaAnimation = animation;
		}
	}

	/**
	 * Null before the first request and empty after applyShadowSettings.
	 */
	public String getImageId() {
		return imageIdBuilder != null ? imageIdBuilder.toString()
				: null;
	}

	public void setIconUrl(String url) {
		// Each public loader recreates the listener first, since applyShadowSettings and hiding
		// set it to null.
		initLoader();
		requestImage(url, BitmapCache.withBit9(loadMode,true));
	}
	
	public void setIconUrlIntelligently(String url) {
		loadIconUrl(url,true);
	}

	public void loadIconUrl(String url,boolean doCorp) {
		initLoader();
		requestImage(url, BitmapCache.withBit8(loadMode,doCorp));
	}


	/**
	 * Stores the URL without requesting anything, so isCurrentUrl and getIconUrl see it.
	 */
	public void setOnlyIconUrl(String iconUrl){
		imageUrl = iconUrl;
	}

	public String getIconUrl() {
		return imageUrl;
	}

	private void requestImage(String url, int convMode) {
		imageUrl = url;
		if (TextUtils.isEmpty(imageUrl) || !hasProperties) {
			return;
		}
		imageIdBuilder = new StringBuilder();
		requestId = BitmapCache.getInstance().loadImageTagged(imageIdBuilder, convMode, imageUrl, loadListener,
				reqWidth, reqHeight, displayMode, quality,
				targetFile);
	}
	
	public void setNeedRequest(boolean need){
		this.needRequest = need;
	}

	/**
	 * Empties the key in place rather than replacing it: pending callbacks compare against this
	 * same builder, so their non-empty keys no longer match and they are dropped.
	 */
	public void applyShadowSettings() {
		if (imageIdBuilder != null) {
			imageIdBuilder.setLength(0);
		}
		loadListener = null;
	}
	
	/**
	 * ignoreLayoutRequest is set before the bitmap is applied. setImageBitmap then empties the
	 * key, so once a loaded bitmap is shown, repeat callbacks for it are ignored.
	 */
	@Override
	public void setImageBitmapSkipLayout(Bitmap bitmap,boolean isLayout) {
		ignoreLayoutRequest = isLayout;
		setImageBitmap(bitmap);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		// Every direct image set cancels any URL result still pending.
		applyShadowSettings();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		applyShadowSettings();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);

		applyShadowSettings();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);

		applyShadowSettings();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// GONE and INVISIBLE both drop the listener and pass the last request id to trimMemory;
		// VISIBLE does nothing, so a new load needs a fresh request call.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			loadListener = null;
			BitmapCache.getInstance().trimMemory(requestId);
		}
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		// Exceptions thrown while drawing are swallowed rather than propagated.
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			
		}
	}

	public void setOnGetBitmapCallback(BitmapCallback callback){
		this.bitmapCallback = callback;
	}

	public void setImageGetListener(ImageGetListener imageGetListener){
		this.imageGetListener = imageGetListener;
	}

	public int getType(){
		return imageType;
	}

	public void setType(int type)
	{
		imageType = type;
	}

	public class ImageLoadReceiver implements BitmapCache.ImageCallback {

		@Override
		public void onBitmap(String iconKey, Bitmap bitmap) {
			// The checks run in order: a missing key or builder, a key that is not the current
			// one, or a null bitmap each end the callback with nothing changed.
			if(TextUtils.isEmpty(iconKey)||imageIdBuilder==null){
				return;
			}
			if (!iconKey.equals(imageIdBuilder.toString()))
				return;
			if(null == bitmap){
				return;
			}
			if(alphaAnimation){
				// With alphaAnimation on, the image fades in from transparent over 500 ms.
				TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
						new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(bitmap) });
				setImageDrawableSkipLayout(transitionDrawable,needRequest);
				transitionDrawable.startTransition(500);
			}else{
				setImageBitmapSkipLayout(bitmap,needRequest);
			}

			if(null != imageGetListener){
				imageGetListener.onBitmapLoaded(bitmap);
			}

			// The background is removed unless setImageNeedBackground(true) was called.
			if (!imageNeedBackground) {
				setBackgroundDrawable(null);
			}
			if(null!=bitmapCallback){
				bitmapCallback.onBitmapLoaded(bitmap);
			}

			// Scaling runs after the image is set because ImageScaler returns early when the view
			// has no drawable. Type 1 covers a screen-wide, half-height viewport; type 2 scales to
			// reqWidth.
			if (getType() == 1) {
				ImageScaler.scaleImage(UrlImageView.this, ImageScaler.ImageScaleMode.FIT_HEAD);
			} else if (getType() == 2) {
				ImageScaler.scaleImageToWidth(UrlImageView.this, reqWidth);
			}
		}

		@Override
		public boolean accept(String iconKey, int loadMode) {
			if (imageIdBuilder != null && iconKey.equals(imageIdBuilder.toString())) {
				return true;
			}
			return false;
		}
	}
}

/*
 * Collects the settings for one image load through chained setters, which GlideImageLoader.onImage
 * reads back through getters. Unset ids keep -1, and unset sizes keep 0 or -1; the loader treats
 * these values as off. setUrl also decides whether the load is source-only. validate checks that a
 * context or fragment is present, and an ImageView or target.
 */
package com.netease.snailread.image.options;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.netease.snailread.image.callback.GlideCache;
import com.netease.snailread.image.callback.SilentGlideCache;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.ImageUtil;

public class ImageOptions {

    private Context context = null;
    private Fragment fragment = null;
    private ImageView imageView = null;
    private String url = null;
    /**
     * -1 means unset. The loader only loads a resource id above zero, and it skips placeholder and
     * error drawables equal to -1.
     */
    private int resourceId = -1;
    private int placeholderRes = -1;
    private int errorRes = -1;
    private int maskColor;
    private boolean borderEnabled = false;
    private boolean circleCrop = false;
    private boolean centerCrop = false;
    private boolean sourceOnly = false;
    /**
     * Zero by default, so a border turned on by setBorderEnabled alone still crops to a circle but
     * draws no ring.
     */
    private float borderWidth = 0.0F;
    @ColorInt
    private int borderColor;
    /**
     * Zero means no thumbnail request; the loader only uses a value above zero.
     */
    @FloatRange(from = 0.01, to = 1.0)
    private float thumbnailMultiplier = 0.0F;
    /**
     * -1 means none. When the value is above zero, the loader uses it as the corner radius for
     * RoundedCornersTransformation.
     */
    @IntRange(from = 1)
    private int blurRadius = -1;
    /**
     * Holds the CornerType given to setBlur, which is passed on to RoundedCornersTransformation.
     */
    private jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType diskCacheStrategy;
    private GlideCache listener;
    private Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target;

    public ImageOptions() {
    }

    /**
     * The context becomes the fragment's Activity, which is null while the fragment is not
     * attached.
     */
    public ImageOptions setFragment(Fragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        return this;
    }

    /**
     * Walks the ContextWrapper chain, so a themed wrapper around an Activity still yields the
     * Activity. An application context, a service context or null ends the loop with no match. The
     * earlier context, possibly null, then stays in place.
     */
    public ImageOptions setContext(Context context) {
        // Only an Activity found by unwrapping the given context is kept
        Context wrapContext = context;
        while (wrapContext instanceof ContextWrapper) {
            if (wrapContext instanceof Activity) {
                this.context = wrapContext;
                break;
            } else {
                wrapContext = ((ContextWrapper) wrapContext).getBaseContext();
            }
        }
        return this;
    }

    /**
     * A GIF URL switches on source-only loading, and any other URL switches it off; a later
     * setSourceOnly call overrides this. The setUrlScaled methods store a rewritten URL but leave
     * the flag unchanged.
     */
    public ImageOptions setUrl(String url) {
        this.url = url;
        setSourceOnly(ImageUtil.isGif(url));
        return this;
    }

    public ImageOptions setUrlScaled(String url, @Dimension(unit = Dimension.PX) int sizePx) {
        this.url = ImageUrlHelper.toSizedUrl(url, sizePx);
        return this;
    }

    public ImageOptions setUrlScaled(String url, @Dimension(unit = Dimension.PX) int widthPx, int heightPx) {
        this.url = ImageUrlHelper.toBoundedUrl(url, widthPx, heightPx);
        return this;
    }

    public ImageOptions setResourceId(int resId) {
        this.resourceId = resId;
        return this;
    }

    public ImageOptions setPlaceholderRes(@DrawableRes int resourceId) {
        this.placeholderRes = resourceId;
        return this;
    }

    public Target getTarget() {
        return target;
    }

    public ImageOptions setTarget(Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target) {
        this.target = target;
        return this;
    }

    public ImageOptions setBorderEnabled(boolean borderEnabled) {
        this.borderEnabled = borderEnabled;
        return this;
    }

    /**
     * Also turns the border on, and a negative width is clamped to 0.
     */
    public ImageOptions setBorder(float width, @ColorInt int color) {
        this.borderEnabled = true;
        this.borderWidth = width > 0 ? width : 0;
        this.borderColor = color;
        return this;
    }

    public ImageOptions setSourceOnly(boolean flag) {
        this.sourceOnly = flag;
        return this;
    }

    public ImageOptions setImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    /**
     * Both shorter overloads default to no center crop and to CornerType.ALL.
     */
    public ImageOptions setBlur(@IntRange(from = 1) int radius) {
        return setBlur(radius, false, jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.ALL);
    }

    public ImageOptions setBlur(@IntRange(from = 1) int radius, boolean isCropSquare) {
        return setBlur(radius, isCropSquare, jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.ALL);
    }

    public ImageOptions setBlur(@IntRange(from = 1) int radius, boolean isCropSquare, jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType diskCacheStrategy) {
        this.blurRadius = radius;
        this.centerCrop = isCropSquare;
        this.diskCacheStrategy = diskCacheStrategy;
        return this;
    }

    public ImageOptions setListener(SilentGlideCache listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Throws when neither a context nor a fragment is set, or when neither an ImageView nor a
     * target is set. Otherwise it returns this for chaining.
     */
    public ImageOptions validate() {
        if ((context == null && fragment == null) || (imageView == null && target == null)) {
            throw new RuntimeException("your params <context> or <fragment> or <imageView or target> is illegal");
        }

        return this;
    }

    public Context getContext() {
        return context;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getUrl() {
        return url;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public boolean isBorderEnabled() {
        return borderEnabled;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public boolean isSourceOnly() {
        return sourceOnly;
    }

    public float getThumbnailMultiplier() {
        return thumbnailMultiplier;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public GlideCache getListener() {
        return listener;
    }

    public int getResourceId() {
        return resourceId;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }
}

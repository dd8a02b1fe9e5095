/*
 * Turns an ImageOptions into one Glide request and starts it. onImage picks a request manager, the
 * source to load, the thumbnail, the transformations, the placeholder, the error image and the
 * listener. It then sends the result to a custom target or to the ImageView. buildTransformations
 * turns the crop, mask, border and corner options into an ordered Transformation array. When no
 * context or fragment is set, or no URL or positive resource id, nothing is loaded and no error is
 * raised.
 */
package com.netease.snailread.image.glide;

import android.app.Activity;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.netease.snailread.image.ImageLoadStrategy;
import com.netease.snailread.image.options.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class GlideImageLoader implements ImageLoadStrategy {

    @Override
    public void onImage(ImageOptions imageOptions) {
        // A fragment wins over a context, so Glide ties the request to the fragment's lifecycle;
        // an Activity context ties it to the Activity.
        RequestManager requestManager;
        if (imageOptions.getFragment() != null) {
            requestManager = Glide.with(imageOptions.getFragment());
        } else if (imageOptions.getContext() != null && imageOptions.getContext() instanceof Activity) {
            requestManager = Glide.with((Activity) imageOptions.getContext());
        } else if (imageOptions.getContext() != null) {
            requestManager = Glide.with(imageOptions.getContext());
        } else {
            return;
        }

        DrawableRequestBuilder requestBuilder;
        // A URL wins over a resource id, and the id's default of -1 fails the positive test.
        if (imageOptions.getUrl() != null) {
            requestBuilder = requestManager.load(imageOptions.getUrl());
        } else if (imageOptions.getResourceId() > 0) {
            requestBuilder = requestManager.load(Integer.valueOf(imageOptions.getResourceId()));
        } else {
            return;
        }

        if (imageOptions.getThumbnailMultiplier() > 0) {
            requestBuilder.thumbnail(imageOptions.getThumbnailMultiplier());
        }

        final Transformation<Bitmap>[] transformations = buildTransformations(imageOptions);
        if (transformations != null && transformations.length > 0) {
            requestBuilder.bitmapTransform(transformations);
        }

        // -1 is the unset default in ImageOptions, so in that case no placeholder or error
        // drawable is set.
        if (imageOptions.getPlaceholderRes() != -1) {
            requestBuilder.placeholder(imageOptions.getPlaceholderRes());
        }
        if (imageOptions.getErrorRes() != -1) {
            requestBuilder.error(imageOptions.getErrorRes());
        }

        if (imageOptions.getListener() != null) {
            requestBuilder.listener(imageOptions.getListener().getCache());
        }

        requestBuilder.dontAnimate();

        // Source-only requests cache the original data and skip transformation; setUrl turns this
        // on for GIF URLs. dontTransform comes after bitmapTransform, so it replaces any
        // transformations applied above. Wrapping a bare ImageView in GlideDrawableImageViewTarget
        // lets an animated drawable play.
        if (imageOptions.isSourceOnly()) {
            requestBuilder.dontTransform();
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            if (imageOptions.getTarget() != null) {
                requestBuilder.into(imageOptions.getTarget());
            } else {
                requestBuilder.into(new GlideDrawableImageViewTarget(imageOptions.getImageView()));
            }
        } else {
            if (imageOptions.getTarget() != null) {
                requestBuilder.into(imageOptions.getTarget());
            } else {
                requestBuilder.into(imageOptions.getImageView());
            }
        }
    }

    /**
     * Builds up to three steps in order. First comes a circle crop, or else a mask when the mask
     * color is above zero. Then comes a border circle when borders are on, or else rounded corners
     * when the blur radius is above zero. The array is empty, never null, when no step applies.
     */
    private static Transformation<Bitmap>[] buildTransformations(ImageOptions imageOptions) {
        List<Transformation<Bitmap>> transformations = new ArrayList<>();

        if (imageOptions.isCircleCrop()) {
            transformations.add(new jp.wasabeef.glide.transformations.CropCircleTransformation(imageOptions.getContext()));
        } else if (imageOptions.getMaskColor() > 0) {
            transformations.add(new AlphaColorMaskTransformation(imageOptions.getContext(), imageOptions.getMaskColor()));
        }

        if (imageOptions.isBorderEnabled()) {
            transformations.add(new BorderCircleTransformation(imageOptions.getContext(), imageOptions.getBorderWidth(), imageOptions.getBorderColor()));
        } else if (imageOptions.getBlurRadius() > 0) {
            // Example: setBlur(8, true) with borders off gives [CenterCrop, RoundedCorners with
            // radius 8 and margin 0]. The corners are therefore rounded on the already
            // center-cropped bitmap.
            if (imageOptions.isCenterCrop()) {
                transformations.add(new CenterCrop(imageOptions.getContext()));
                transformations.add(
                        new jp.wasabeef.glide.transformations.RoundedCornersTransformation(
                                imageOptions.getContext(),
                                imageOptions.getBlurRadius(),
                                0,
                                imageOptions.getDiskCacheStrategy()));
            } else {
                transformations.add(
                        new jp.wasabeef.glide.transformations.RoundedCornersTransformation(
                                imageOptions.getContext(),
                                imageOptions.getBlurRadius(),
                                0,
                                imageOptions.getDiskCacheStrategy()));

            }
        }

        Transformation<Bitmap>[] result = new Transformation[transformations.size()];
        transformations.toArray(result);
        return result;
    }
}

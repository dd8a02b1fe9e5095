/*
 * Sets an ImageView's matrix from its drawable's intrinsic size and switches the view to MATRIX
 * scale type; views without a drawable are left untouched. scaleImage works against a viewport as
 * wide as the screen and half as high, kept in static fields that the private padding helpers
 * read, so those helpers depend on scaleImage having set them first. FIT_HEAD covers that
 * viewport, centred horizontally; STRETCH_TOP and scaleImageToWidth scale to a width with the
 * image pinned top-left.
 */
package com.netease.view;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.netease.snailread.SrApp;
import com.netease.snailread.util.ScreenUtils;

public class ImageScaler {
	static int viewportWidth, viewportHeight;

	public static enum ImageScaleMode {
		FIT_HEAD, STRETCH_TOP
	}

	public static void scaleImage(ImageView imageView, ImageScaleMode scaleMode) {
		if (imageView.getDrawable() == null)
			return;

		viewportWidth = ScreenUtils.getScreenWidth(SrApp.getInstance());
		viewportHeight = viewportWidth / 2;
		Drawable drawable = imageView.getDrawable();
		float availableWidth = availableWidth(imageView);
		float availableHeight = availableHeight(imageView);
		// 图片实际尺寸
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();

		// 图片拉伸比例
		float scaleWidth = availableWidth / imageWidth;
		Matrix matrix = new Matrix();

		float scale;
		switch (scaleMode) {
		case FIT_HEAD:
			// 图片拉伸比例
			float scaleHeight = availableHeight / imageHeight;
			// Cover fit: with a 1080x540 viewport and no padding, a 1600x400 image gives
			// scaleWidth 0.675 and scaleHeight 1.35, so scale is 1.35 and the width overflows.
			scale = Math.max(scaleWidth, scaleHeight);
			// 计算居中平移偏移量
			if (scaleWidth != scale && scale > 0)
				matrix.setTranslate((scaleWidth - scale) * imageWidth / 2 / scale, 0);
			// Non-positive scales, such as those from the -1 intrinsic size of drawables that have
			// none, are not applied.
			if (scale > 0)
				matrix.postScale(scale, scale);
			if (imageView.getScaleType() != ImageView.ScaleType.MATRIX)
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView.setImageMatrix(matrix);
			break;
		case STRETCH_TOP:
			scale = scaleWidth;
			if (scale > 0)
				matrix.postScale(scale, scale);
			if (imageView.getScaleType() != ImageView.ScaleType.MATRIX)
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
			imageView.setImageMatrix(matrix);
			break;
		}
	}

	public static void scaleImageToWidth(ImageView imageView, int pageWidth) {
		if (imageView.getDrawable() == null)
			return;

		Drawable drawable = imageView.getDrawable();
		// 图片实际尺寸
		int imageWidth = drawable.getIntrinsicWidth();

		// 图片拉伸比例
		float scaleWidth = (float) pageWidth / imageWidth;
		Matrix matrix = new Matrix();

		float scale;
		scale = scaleWidth;
		if (scale > 0)
			matrix.postScale(scale, scale);
		if (imageView.getScaleType() != ImageView.ScaleType.MATRIX)
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageMatrix(matrix);
	}

	private static int availableWidth(ImageView imageView) {
		return imageView == null ? 0 : viewportWidth - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private static int availableHeight(ImageView imageView) {
		return imageView == null ? 0 : viewportHeight - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}
}

package com.netease.snailread.view.book.imageex.multitouch;

/**
 * Applies one pinch step on the main thread: it multiplies the view's current scale by targetScale
 * around the owner's midPoint, then notifies the owner's end listener. midPoint is read when the
 * runnable runs, not when it is posted.
 */
class ZoomRunnable implements Runnable {

	final float targetScale;
	final ScaleGestureHandler owner;

	ZoomRunnable(ScaleGestureHandler scaleGestureDetector,
			float targetScale) {
		this.owner = scaleGestureDetector;
		this.targetScale = targetScale;
	}

	@Override
	public void run() {
		owner.imageView.zoomTo(owner.imageView.getScale() * targetScale,
				owner.midPoint.x, owner.midPoint.y);
		if (owner.scaleEndListener != null) {
			owner.scaleEndListener.onScaleEnd();
		}
	}
}

/*
 * Reports whether MotionEvent declares both getPointerCount and getPointerId, by scanning its
 * declared methods through reflection.
 */
package com.netease.commonreader.cache;

import android.view.MotionEvent;

import java.lang.reflect.Method;

public class MultiTouchChecker {

	public static boolean hasMultiTouchApi() {
		final boolean hasPointerCount, hasPointerId;
		hasPointerCount = hasPointerId = true;
		Method[] declaredMethods = MotionEvent.class.getDeclaredMethods();
		boolean methodPointerCount = false;
		boolean methodPointerId = false;
		for (final Method method : declaredMethods) {
			if (method.getName().equals("getPointerCount")) {
				methodPointerCount = true;
			}
			if (method.getName().equals("getPointerId")) {
				methodPointerId = true;
			}
		}
		// Both flags are true, so the method returns false when either method name was not found.
		if (methodPointerCount == !hasPointerCount || 
				methodPointerId == !hasPointerId) {
			return false;
		}
		return true;
	}

}

/*
 * Shows a short toast whose text is the given string resource.
 */
package com.netease.commonreader.cache;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper { 
    public static void showToast(Context context, int resourceId) {
        Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
    }   
}

package com.netease.nimlib.sdk.avchat.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 显示视频画面的 View。
 */
public class AVChatVideoRender extends SurfaceView {
    public AVChatVideoRender(Context context) {
        super(context);
    }

    public AVChatVideoRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.netease.wm.sharekit;

/**
 * One callback for each outcome of a share (success, error or cancel), each given that share's
 * transitionId and platformType.
 */
public interface ShareListener {
    /**
     * 分享成功时回调该方法
     *
     * @param transitionId 交易ID
     * @param platformType 平台类型
     */
    void onShareSuccess(String transitionId, int platformType);

    /**
     * 分享失败时回调该方法
     *
     * @param transitionId 交易ID
     * @param platformType 平台类型
     * @param msg          错误信息
     */
    void onShareError(String transitionId, int platformType, String msg);

    /**
     * 分享被取消时回调该方法
     *
     * @param transitionId 交易ID
     * @param platformType 平台类型
     */
    void onShareCancel(String transitionId, int platformType);

}

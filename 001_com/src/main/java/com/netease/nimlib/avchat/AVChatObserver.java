/*
 * Declares the registration points for call-signalling events: callee acknowledgements, control
 * commands, hang-ups, online acknowledgements and account-to-uid mappings. In each method the
 * register flag chooses between adding and removing the given observer.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.observer.ObserverInterface;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;

import java.util.Map;

@ObserverInterface
public interface AVChatObserver {
    void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register);

    void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register);

    void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register);

    void observeOnlineAckNotification(Observer<AVChatOnlineAckEvent> observer, boolean register);

    /**
     * Delivers a map keyed by account string with numeric uid values, the same shape that
     * ChatData.getAccountUidMap holds.
     */
    void observeUserAccountUidMappingNotification(Observer<Map<String, Long>> observer, boolean register);
}

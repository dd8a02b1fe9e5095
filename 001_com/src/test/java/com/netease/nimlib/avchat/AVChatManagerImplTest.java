package com.netease.nimlib.avchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nim.server.ImServer;
import com.netease.nim.server.RecordingClient;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatOptionalConfig;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Audio calls through AVChatManagerImpl against the IM server stand-in and the NRTC engine stand-in:
 * a call placed, answered, ended and recorded; and the rules for a busy callee, a second incoming
 * call, the outgoing timeout, the local phone ringing, and observer registration.
 */
@RunWith(RobolectricTestRunner.class)
public class AVChatManagerImplTest {
    private RecordingClient bob;
    private AVChatManager manager;

    private static final class Callback<T> implements AVChatCallback<T> {
        T result;
        int code;
        boolean success;

        @Override
        public void onSuccess(T t) {
            success = true;
            result = t;
        }

        @Override
        public void onFailed(int failCode) {
            code = failCode;
        }

        @Override
        public void onException(Throwable exception) {
            throw new AssertionError(exception);
        }
    }

    private static final class Recorder<T> implements Observer<T> {
        final List<T> events = new ArrayList<>();

        @Override
        public void onEvent(T t) {
            events.add(t);
        }
    }

    @Before
    public void setUp() {
        ImServer.getInstance().reset();
        NIMClient.init(RuntimeEnvironment.getApplication(), null, new SDKOptions());
        NIMClient.getService(AuthService.class).login(new LoginInfo("alice", "ta"));
        bob = new RecordingClient();
        ImServer.getInstance().login("bob", "tb", bob);
        manager = AVChatManager.getInstance();
    }

    @After
    public void tearDown() {
        manager.hangUp(null);
        AVChatManagerImpl.InstanceHolder.instance.notifyPhoneState(PhoneStateMonitor.PhoneState.IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        NIMClient.getService(AuthService.class).logout();
    }

    private AVChatData callBob() {
        Callback<AVChatData> callback = new Callback<>();
        manager.call("bob", AVChatType.AUDIO, new AVChatOptionalConfig(), new AVChatNotifyOption(), callback);
        assertTrue(callback.success);
        return callback.result;
    }

    @Test
    public void audioCallIsPlacedAnsweredEndedAndItsRecordKept() {
        Recorder<AVChatCalleeAckEvent> acks = new Recorder<>();
        manager.observeCalleeAckNotification(acks, true);

        AVChatData data = callBob();
        assertEquals(1, bob.incomingCalls.size());
        assertEquals(data.getChatId(), bob.incomingCalls.get(0).chatId);

        ImServer.getInstance().answer(data.getChatId(), "bob", true);
        assertEquals(1, acks.events.size());
        assertEquals(AVChatEventType.CALLEE_ACK_AGREE, acks.events.get(0).getEvent());
        assertTrue(acks.events.get(0).isDeviceReady());

        Callback<Void> hangUp = new Callback<>();
        manager.hangUp(hangUp);
        assertTrue(hangUp.success);
        assertEquals(Arrays.asList(data.getChatId()), bob.hangUps);
        manager.observeCalleeAckNotification(acks, false);

        CallRecord record = RecordDao.queryRecord(data.getChatId());
        assertNotNull(record);
        assertEquals(AVChatRecordState.Success, record.getState());
        assertEquals(AVChatType.AUDIO, record.getType());
        assertTrue(record.isPeerToPeer());
        List<RecentContact> recents = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        assertEquals("bob", recents.get(0).getContactId());
        assertEquals(MsgTypeEnum.avchat, recents.get(0).getMsgType());
    }

    @Test
    public void busyCalleeEndsTheCallWithABusyAck() {
        Recorder<AVChatCalleeAckEvent> acks = new Recorder<>();
        manager.observeCalleeAckNotification(acks, true);
        AVChatData data = callBob();

        ImServer.getInstance().control(data.getChatId(), "bob", AVChatControlCommand.BUSY.getValue());
        manager.observeCalleeAckNotification(acks, false);

        assertEquals(AVChatEventType.CALLEE_ACK_BUSY, acks.events.get(0).getEvent());
        Callback<Void> hangUp = new Callback<>();
        manager.hangUp(hangUp);
        assertEquals(-1, hangUp.code);
    }

    @Test
    public void secondIncomingCallIsRefusedAsBusy() {
        callBob();
        RecordingClient carol = new RecordingClient();
        ImServer.getInstance().login("carol", "tc", carol);

        ImServer.Channel second = ImServer.getInstance().call("carol", "alice", AVChatType.AUDIO.getValue());

        assertEquals(Arrays.asList(AVChatControlCommand.BUSY.getValue()), carol.controls);
        assertTrue(second.isEnded());
    }

    @Test
    public void unansweredCallTimesOutAfter45SecondsAndIsRecordedMissed() {
        Recorder<AVChatTimeOutEvent> timeouts = new Recorder<>();
        manager.observeTimeoutNotification(timeouts, true);
        AVChatData data = callBob();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertTrue(timeouts.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        manager.observeTimeoutNotification(timeouts, false);

        assertEquals(Arrays.asList(AVChatTimeOutEvent.OUTGOING_TIMEOUT), timeouts.events);
        assertEquals(AVChatRecordState.Missed, RecordDao.queryRecord(data.getChatId()).getState());
    }

    @Test
    public void localPhoneRingingHangsUpAnUnansweredOutgoingCall() {
        Recorder<Integer> autoHangUps = new Recorder<>();
        manager.observeAutoHangUpForLocalPhone(autoHangUps, true);
        callBob();

        AVChatManagerImpl.InstanceHolder.instance.notifyPhoneState(PhoneStateMonitor.PhoneState.INCOMING_CALL);
        manager.observeAutoHangUpForLocalPhone(autoHangUps, false);

        assertEquals(Arrays.asList(2), autoHangUps.events);
        assertEquals(1, bob.hangUps.size());
    }

    @Test
    public void hangUpObserverRegisteredTwiceFiresTwiceUntilRemovedTwice() {
        Recorder<AVChatCommonEvent> hangUps = new Recorder<>();
        manager.observeHangUpNotification(hangUps, true);
        manager.observeHangUpNotification(hangUps, true);
        AVChatData data = callBob();
        ImServer.getInstance().answer(data.getChatId(), "bob", true);

        ImServer.getInstance().hangUp(data.getChatId(), "bob");
        assertEquals(2, hangUps.events.size());

        manager.observeHangUpNotification(hangUps, false);
        AVChatData next = callBob();
        ImServer.getInstance().answer(next.getChatId(), "bob", true);
        ImServer.getInstance().hangUp(next.getChatId(), "bob");
        assertEquals(3, hangUps.events.size());
        manager.observeHangUpNotification(hangUps, false);
    }
}

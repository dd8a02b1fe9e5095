package com.netease.nimlib.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import com.netease.nim.server.ImServer;
import com.netease.nim.server.RecordingClient;
import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The IM client's login against the IM server stand-in: the statuses observers see, the history
 * sync, a wrong token, a kick-out, and observer registration. (SrApp, which registers
 * LoginStatusObserver in the app, is not in the build yet; these observers stand where it does.)
 */
@RunWith(RobolectricTestRunner.class)
public class AuthServiceImplTest {
    private final List<StatusCode> statuses = new ArrayList<>();
    private final List<LoginSyncStatus> syncs = new ArrayList<>();
    private final Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            statuses.add(code);
        }
    };
    private final Observer<LoginSyncStatus> syncObserver = new Observer<LoginSyncStatus>() {
        @Override
        public void onEvent(LoginSyncStatus status) {
            syncs.add(status);
        }
    };

    @Before
    public void setUp() {
        ImServer.getInstance().reset();
        NIMClient.init(RuntimeEnvironment.getApplication(), null, new SDKOptions());
        NIMClient.getService(AuthService.class).logout();
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(syncObserver, true);
    }

    @After
    public void tearDown() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(syncObserver, false);
        NIMClient.getService(AuthService.class).logout();
    }

    private static final class Result implements RequestCallback<LoginInfo> {
        LoginInfo info;
        int code;

        @Override
        public void onSuccess(LoginInfo param) {
            info = param;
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

    @Test
    public void loginReachesStatusObserversAndSyncsMessagesSentWhileOffline() {
        RecordingClient bob = new RecordingClient();
        ImServer.getInstance().login("bob", "tb", bob);
        ImServer.getInstance().send(RecordingClient.text("bob", "alice", "hello"));
        statuses.clear();

        Result result = new Result();
        NIMClient.getService(AuthService.class).login(new LoginInfo("alice", "ta")).setCallback(result);

        assertEquals("alice", result.info.getAccount());
        assertEquals(Arrays.asList(StatusCode.CONNECTING, StatusCode.LOGINING, StatusCode.LOGINED), statuses);
        assertEquals(Arrays.asList(LoginSyncStatus.BEGIN_SYNC, LoginSyncStatus.SYNC_COMPLETED), syncs);
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals(1, NIMClient.getService(MsgService.class).getTotalUnreadCount());
    }

    @Test
    public void wrongTokenFailsWithPasswordError() {
        ImServer.getInstance().registerAccount("alice", "right");
        Result result = new Result();
        NIMClient.getService(AuthService.class).login(new LoginInfo("alice", "wrong")).setCallback(result);

        assertEquals(ImServer.PASSWORD_ERROR, result.code);
        assertNull(result.info);
        assertEquals(StatusCode.PWD_ERROR, statuses.get(statuses.size() - 1));
        assertNull(SdkRuntime.getAccount());
    }

    @Test
    public void loginElsewhereKicksThisClientOut() {
        NIMClient.getService(AuthService.class).login(new LoginInfo("alice", "ta"));
        RecordingClient other = new RecordingClient();
        ImServer.getInstance().login("alice", "ta", other);

        assertEquals(StatusCode.KICK_BY_OTHER_CLIENT, statuses.get(statuses.size() - 1));
        assertNull(SdkRuntime.getAccount());
        assertTrue(StatusCode.KICK_BY_OTHER_CLIENT.wontAutoLogin());
    }

    @Test
    public void observerRegisteredTwiceFiresOnceAndStopsWhenRemoved() {
        final List<StatusCode> seen = new ArrayList<>();
        Observer<StatusCode> observer = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                seen.add(code);
            }
        };
        AuthServiceObserver service = NIMClient.getService(AuthServiceObserver.class);
        service.observeOnlineStatus(observer, true);
        service.observeOnlineStatus(observer, true);
        NIMClient.getService(AuthService.class).logout();
        assertEquals(Arrays.asList(StatusCode.UNLOGIN), seen);

        service.observeOnlineStatus(observer, false);
        NIMClient.getService(AuthService.class).login(new LoginInfo("alice", "ta"));
        assertEquals(1, seen.size());
    }
}

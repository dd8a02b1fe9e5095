package com.netease.snailread.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.netease.nim.server.ImServer;
import com.netease.nim.server.RecordingClient;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.snailread.listener.IntListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's private-message state: nothing counts before the IM data is synced; the sync that
 * follows the sign-in marks it (through the observer SrApp registers), then each new message reaches the unread listeners with the new total, and a removed listener hears
 * nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class ImManagerTest {
    private RecordingClient bob;
    private final List<Integer> counts = new ArrayList<>();
    private final IntListener listener = new IntListener() {
        @Override
        public void onChanged(int count) {
            counts.add(count);
        }
    };

    @Before
    public void setUp() {
        ImServer.getInstance().reset();
        // SrApp has set up the IM SDK and registered its sync-status observer; an earlier test's
        // sync state is dropped
        ImManager.unregister();
        bob = new RecordingClient();
        ImServer.getInstance().login("bob", "tb", bob);
    }

    @After
    public void tearDown() {
        ImManager.removeListener(listener);
        ImManager.setOnNimSyncCompletedListener(null);
        ImManager.unregister();
        NIMClient.getService(AuthService.class).logout();
    }

    @Test
    public void unreadCountReachesListenersOnlyAfterSync() {
        ImManager.addListener(listener);
        final boolean[] completed = new boolean[1];
        ImManager.setOnNimSyncCompletedListener(new ImManager.OnNimSyncCompletedListener() {
            @Override
            public void onSyncCompleted() {
                completed[0] = true;
            }
        });
        // alice is not signed in yet: the message waits on the server
        ImServer.getInstance().send(RecordingClient.text("bob", "alice", "one"));
        assertFalse(ImManager.isSynced());
        assertEquals(0, ImManager.getUnreadCount());
        assertTrue(counts.isEmpty());

        // her sign-in syncs the history; the app's observer (registered by SrApp) marks the sync
        NIMClient.getService(AuthService.class).login(new LoginInfo("alice", "ta"));
        assertTrue(completed[0]);
        assertTrue(ImManager.isSynced());
        assertEquals(Arrays.asList(1), counts);

        ImServer.getInstance().send(RecordingClient.text("bob", "alice", "two"));
        assertEquals(Arrays.asList(1, 2), counts);

        ImManager.removeListener(listener);
        ImServer.getInstance().send(RecordingClient.text("bob", "alice", "three"));
        assertEquals(Arrays.asList(1, 2), counts);
        assertEquals(3, ImManager.getUnreadCount());
    }
}

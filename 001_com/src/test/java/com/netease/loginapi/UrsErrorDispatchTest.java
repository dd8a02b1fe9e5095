package com.netease.loginapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Order of error dispatch: the catch-all handler (type 7), then the handler of the error's type,
 * then the call's callback; a handler that takes the error stops it, unless the call disallows
 * interception. No request is sent: an empty field fails before one.
 */
@RunWith(RobolectricTestRunner.class)
public class UrsErrorDispatchTest {

    static class Handler implements URSErrorHandler {
        final int type;
        final boolean takes;
        int calls;
        int lastCode;

        Handler(int type, boolean takes) {
            this.type = type;
            this.takes = takes;
        }

        @Override
        public int getErrorType() {
            return type;
        }

        @Override
        public boolean handle(Context context, URSAPI api, int errorType, int errorCode, Object response) {
            calls++;
            lastCode = errorCode;
            return takes;
        }
    }

    static class Callback implements URSAPICallback {
        int errors;

        @Override
        public void onSuccess(URSAPI api, Object result, Object tag) {
        }

        @Override
        public void onError(URSAPI api, int errorType, int errorCode, Object response, Object tag) {
            errors++;
        }
    }

    private Handler any;
    private Handler io;

    @Before
    public void setUp() {
        // SrApp.onCreate has set up the SDK with the app's own keys; a second set of keys would not
        // open the key it stored under the first
        assertTrue(URSdk.getContext() == RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        URSdk.removeGlobalErrorHandler(any);
        URSdk.removeGlobalErrorHandler(io);
    }

    private static void failLogin(Callback callback, boolean disallow) {
        com.netease.loginapi.expose.URSAPIBuilder builder = URSdk.customize(callback);
        if (disallow) {
            builder.disallowInterceptError();
        }
        builder.build().requestURSLogin("", "secret");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handlersRunInOrderAndATakenErrorSkipsTheCallback() {
        any = new Handler(7, false);
        io = new Handler(URSException.IO_EXCEPTION, true);
        URSdk.addGlobalErrorHandler(any);
        URSdk.addGlobalErrorHandler(io);

        Callback callback = new Callback();
        failLogin(callback, false);
        assertEquals(1, any.calls);
        assertEquals(1, io.calls);
        assertEquals(1007, io.lastCode);
        assertEquals(0, callback.errors);

        // the catch-all handler takes it: the type's handler is not asked
        URSdk.addGlobalErrorHandler(any = new Handler(7, true));
        failLogin(callback, false);
        assertEquals(1, io.calls);
        assertEquals(0, callback.errors);

        // a call that disallows interception gets its error whatever the handlers would do
        failLogin(callback, true);
        assertEquals(1, callback.errors);
        assertEquals(1, any.calls);
    }

    @Test
    public void aHandlerForAnUnknownTypeIsRefused() {
        try {
            URSdk.addGlobalErrorHandler(new Handler(12345, true));
            fail("unknown type accepted");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().length() > 0);
        }
        assertFalse(URSdk.getGlobalErrorHandler(12345) != null);
    }
}

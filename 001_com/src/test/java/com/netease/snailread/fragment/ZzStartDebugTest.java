package com.netease.snailread.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.netease.common.AppContext;
import com.netease.snailread.activity.HomeMainActivity;
import com.netease.snailread.activity.SplashActivity;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Temporary diagnostic (jobsfrag); removed before the report. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ZzStartDebugTest {
    static void save(android.app.Activity activity, String path) throws Exception {
        android.view.View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void signedIn() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        BackendStub stub = BackendStub.start();
        try {
            stub.store().signIn(2001);
            UserSession.getInstance().setLoginInfo(new com.netease.snailread.entity.Account("u-ansel", new com.netease.snailread.entity.UserInfo(stub.store().user(2001))));
            HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeMainActivity.class)).setup().get();
            for (int i = 0; i < 150; i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
            }
            save(home, "/tmp/jf-signed.png");
        } finally {
            UserSession.getInstance().setLoginInfo(null);
            stub.stop();
        }
    }

    @Test
    public void start() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        BackendStub stub = BackendStub.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("LOGGEDIN@splash " + UserSession.getInstance().isLoggedIn());
            HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class, next).setup().get();
            for (int i = 0; i < 100; i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
            }
            BookDeskFragment desk = null;
            for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof BookDeskFragment) desk = (BookDeskFragment) f;
            }
            System.out.println("LOGGEDIN " + UserSession.getInstance().isLoggedIn() + " info " + UserSession.getInstance().getUserInfo());
            save(home, "/tmp/jf-start.png");
            System.out.println("DESK " + desk + " states " + (desk == null ? -1 : desk.bookStates.size()));
        } finally {
            for (org.json.JSONObject r : stub.store().received("requests")) System.out.println("REQ " + r.optString("method") + " " + r.optString("url"));
            stub.stop();
        }
    }
}

package com.netease.snailread.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.skin.callback.SkinCallback;
import com.netease.snailread.skin.tag.SkinTagParser;
import com.netease.snailread.skin.tag.SkinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: the skin manager loads the golden plug-in package shipped in the app's assets and
 * re-applies skin attributes to the views registered with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    static class Result implements SkinCallback {
        boolean started, succeeded;
        Exception error;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }

        @Override
        public void onSuccess() {
            succeeded = true;
        }
    }

    private static void waitFor(Result r) throws InterruptedException {
        for (int i = 0; i < 100 && !r.succeeded && r.error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void goldenPluginLoadsAndRegisteredViewsTakeItsColours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SkinManager.hasGoldenSkin(app));

        SkinManager manager = SkinManager.getInstance();
        manager.init(app);
        FrameLayout root = new FrameLayout(app);
        TextView title = new TextView(app);
        title.setTag("skin:book_menu_item_text_color:textColor:plugin");
        root.addView(title);
        manager.registerView(root);

        Result result = new Result();
        manager.loadSkin("golden", result);
        waitFor(result);

        assertTrue(result.started);
        assertNull(result.error);
        assertTrue(result.succeeded);
        assertEquals("golden", manager.getSkinName());
        assertEquals(0xFF8A6420, title.getCurrentTextColor());
        // the spec moved from the plain tag to the skin tag id
        assertNull(title.getTag());
        assertEquals("skin:book_menu_item_text_color:textColor:plugin", title.getTag(R.id.skin_tag_id));

        manager.unregisterView(root);
        manager.applyDefaultSkin();
    }

    @Test
    public void aSkinThatIsNotInstalledFailsWithoutChangingTheSkin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SkinManager manager = SkinManager.getInstance();
        manager.init(app);
        Result result = new Result();
        manager.loadSkin("no-such-skin", result);
        assertTrue(result.started);
        assertFalse(result.succeeded);
        assertTrue(result.error instanceof RuntimeException);
    }

    @Test
    public void tagSpecsParseEachSegmentWithAppAsTheDefaultSource() {
        Application app = RuntimeEnvironment.getApplication();
        TextView view = new TextView(app);
        view.setTag("skin:a:textColor|skin:b:background:plugin|skin:c:unknown|x:d:src|skin:e");
        SkinView skinView = SkinTagParser.createSkinView(view);
        List<SkinView> collected = new ArrayList<>();
        SkinTagParser.collectViews(view, collected);
        assertEquals(1, collected.size());
        assertEquals(2, skinView.attrs.size());
        assertEquals(1, skinView.attrs.get(0).source);
        assertEquals(2, skinView.attrs.get(1).source);

        TextView plain = new TextView(app);
        plain.setTag("just a tag");
        assertNull(SkinTagParser.createSkinView(plain));
        assertEquals("just a tag", plain.getTag());
    }
}

package com.netease.snailread.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.skin.callback.SkinCallback;
import com.netease.snailread.skin.tag.SkinTagParser;
import com.netease.snailread.skin.tag.SkinView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the skin jobs rest on (the jobs themselves: activity/SkinChoiceJobsTest): a plug-in file
 * that is missing, holds another package or is no package is refused through the callback's
 * error; skin tags parse into attributes.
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

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aMissingOrForeignPackageFileIsRefusedThroughTheCallbackError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SkinManager manager = SkinManager.getInstance();
        manager.init(app);
        assertTrue(SkinManager.hasGoldenSkin(app));
        FileOutputStream out = new FileOutputStream(CacheManager.getSkinPath() + "sr_broken.skin");
        out.write("not a package".getBytes("UTF-8"));
        out.close();

        Result missing = new Result();
        manager.loadSkin("no-such-skin", missing);
        // the golden file holds the plug-in package, not the one asked for
        Result foreign = new Result();
        manager.loadSkinFromPackage("golden", "com.netease.snailread", foreign);
        Result broken = new Result();
        manager.loadSkin("broken", broken);
        for (Result r : new Result[] {missing, foreign, broken}) {
            assertTrue(r.started);
            assertFalse(r.succeeded);
            assertTrue(r.error instanceof RuntimeException);
        }
        assertEquals("red", manager.getSkinName());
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

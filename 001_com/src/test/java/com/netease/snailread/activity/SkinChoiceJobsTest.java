package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.skin.store.SkinStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

/**
 * Jobs of the skin plug-in, from the settings screen: choosing "golden" in the skin screen copies
 * the bundled plug-in and loads it, its colours reach the open screens' views that carry skin
 * attributes and the screens opened later; the choice is kept across a restart (SkinStore), and
 * choosing the default skin again brings back the app's own colours.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinChoiceJobsTest {
    private static final int GOLDEN_NEUTRAL = 0xFF9C8A68;
    private static final int GOLDEN_MAIN_TEXT = 0xFFB8862B;
    private BackendStub stub;

    @Before
    public void setUp() {
        // this test's background tasks (AsyncTask) run on a thread of their own: a task that an
        // earlier test left behind cannot hold them up, nor can this test's hold up a later one
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        SkinManager.getInstance().applyDefaultSkin();
        stub.stop();
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Settings, its skin row, then the skin at that place in the skin screen's list. */
    private static SkinConfigActivity chooseSkin(int position) {
        SettingsActivity settings = open(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings.findViewById(R.id.relativelayout_skin_setting).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SkinConfigActivity.class.getName(), next.getComponent().getClassName());
        SkinConfigActivity config = open(SkinConfigActivity.class, next);
        RecyclerView skins = config.findViewById(R.id.rv_skins);
        skins.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        skins.layout(0, 0, 1080, 1920);
        skins.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(config.isFinishing());
        return config;
    }

    @Test
    public void goldenIsLoadedAppliedKeptAcrossARestartAndUndoneByTheDefault() throws Exception {
        Intent shelfIntent = new Intent(RuntimeEnvironment.getApplication(), BookShelfActivity.class);
        BookShelfActivity shelf = open(BookShelfActivity.class, shelfIntent);
        final TextView title = shelf.findViewById(R.id.tv_title);
        title.setTag("skin:new_text_color_main:textColor:plugin");
        int appMainText = RuntimeEnvironment.getApplication().getResources().getColor(R.color.new_text_color_main);
        int appNeutral = RuntimeEnvironment.getApplication().getResources().getColor(R.color.new_neutralcolor);
        assertEquals(appNeutral, ((TextView) shelf.findViewById(R.id.tv_right)).getCurrentTextColor());

        chooseSkin(1);
        waitFor(() -> title.getCurrentTextColor() == GOLDEN_MAIN_TEXT);
        assertEquals("golden", SkinManager.getInstance().getSkinName());
        assertEquals("golden", new SkinStore(RuntimeEnvironment.getApplication()).getName());
        // a screen opened now takes the skin's colours as well
        BookShelfActivity later = open(BookShelfActivity.class, shelfIntent);
        assertEquals(GOLDEN_NEUTRAL, ((TextView) later.findViewById(R.id.tv_right)).getCurrentTextColor());

        // a restart: a fresh skin manager, initialised as SrApp does, loads the stored skin
        Constructor<SkinManager> make = SkinManager.class.getDeclaredConstructor();
        make.setAccessible(true);
        final SkinManager restarted = make.newInstance();
        restarted.init(RuntimeEnvironment.getApplication());
        assertEquals("golden", restarted.getSkinName());
        waitFor(() -> restarted.getColor("new_neutralcolor") == GOLDEN_NEUTRAL);

        chooseSkin(0);
        assertEquals(appMainText, title.getCurrentTextColor());
        assertEquals("red", SkinManager.getInstance().getSkinName());
        assertNull(new SkinStore(RuntimeEnvironment.getApplication()).getName());
        assertEquals(appNeutral, SkinManager.getInstance().getColor("new_neutralcolor"));
        assertNotNull(SkinManager.getSkinResources().getDrawable("common_btn_bg_h80"));
    }
}

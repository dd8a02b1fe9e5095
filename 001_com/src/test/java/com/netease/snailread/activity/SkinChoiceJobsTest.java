package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.skin.store.SkinStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /** The home screen drawn as on the device. */
    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        return screen;
    }

    /** The drawn pixels of the part of each view that shows on the screen (none shown fails). */
    private static List<Integer> onScreen(Bitmap screen, List<View> views) {
        List<Integer> all = new ArrayList<>();
        for (View view : views) {
            Rect shown = new Rect();
            assertTrue(view.getResources().getResourceEntryName(view.getId()) + " shows on the screen",
                    view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty());
            int[] px = new int[shown.width() * shown.height()];
            screen.getPixels(px, 0, shown.width(), shown.left, shown.top, shown.width(), shown.height());
            for (int p : px) {
                all.add(p);
            }
        }
        return all;
    }

    /**
     * With the home screen open as the app opens it, choosing "golden" in the skin screen repaints
     * its tab titles, its top bar and its main button on the screen; choosing the default "red"
     * brings the first colours back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void choosingASkinRepaintsTheOpenHomeScreen() throws Exception {
        // a user who has been here before, so the first start's book tips do not lie over it
        AppPreferences.clearFirstOpen();
        HomeMainActivity home = open(HomeMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeMainActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup tabs = home.findViewById(R.id.page_indicator);
        List<View> tabTitles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabTitles.add(tabs.getChildAt(i).findViewById(R.id.tab_title));
        }
        // the book desk, the tab the home screen opens on: its top bar
        List<View> topBar = Arrays.asList(home.findViewById(R.id.tv_bookshelf),
                home.findViewById(R.id.iv_down_arrow), home.findViewById(R.id.tv_count_down_unit));
        List<View> mainButton = Arrays.asList(home.findViewById(R.id.bt_write_bookreview));
        Bitmap red = draw(home);

        chooseSkin(1);
        waitFor(() -> "golden".equals(SkinManager.getInstance().getSkinName()));
        Bitmap golden = draw(home);
        assertFalse("the tab titles change", onScreen(red, tabTitles).equals(onScreen(golden, tabTitles)));
        assertFalse("the top bar changes", onScreen(red, topBar).equals(onScreen(golden, topBar)));

        // the user's tab, where the main button is
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap goldenUser = draw(home);
        chooseSkin(0);
        Bitmap redUser = draw(home);
        assertFalse("the main button changes", onScreen(goldenUser, mainButton).equals(onScreen(redUser, mainButton)));
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap redAgain = draw(home);
        assertTrue("the tab titles come back", onScreen(red, tabTitles).equals(onScreen(redAgain, tabTitles)));
        assertTrue("the top bar comes back", onScreen(red, topBar).equals(onScreen(redAgain, topBar)));
    }
}

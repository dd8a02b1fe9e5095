package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.view.PullToRefreshRecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Jobs: the guide that offers hot read leaders to follow, the crash report dialog, and the desk
 * theme screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAndDialogScreensTest {
    private BackendStub stub;
    private Activity launcher;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // the app keeps answers (the hot read leaders with their follow state among them) in a
        // cache folder fixed once per JVM: earlier test classes leave theirs there, which the guide
        // would show first
        deleteCachedAnswers(new File(CacheManager.getCacheFolderPath()));
        stub = BackendStub.start();
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        deleteCachedAnswers(new File(CacheManager.getCacheFolderPath()));
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    /** Deletes the answers the app stored (EncryptedCacheStore's .pca files) under the folder. */
    private static void deleteCachedAnswers(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteCachedAnswers(child);
                } else if (child.getName().endsWith(".pca")) {
                    child.delete();
                }
            }
        }
    }

    private boolean sent(String path) {
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void followingAHotReadLeaderEnablesTheNextStep() throws Exception {
        // every seeded reader follows Ansel, the one read leader: Pell unfollows him first and then
        // follows him again through the guide
        stub.store().signIn(2003);
        UserInfo me = new UserInfo();
        me.setUuid("u-pell-0000000000000000000002003");
        UserSession.getInstance().setLoginInfo(new Account("u-pell-0000000000000000000002003", me));
        final HotReadLeaderGuideActivity guide = Robolectric.buildActivity(HotReadLeaderGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotReadLeaderGuideActivity.class)).setup().get();
        final TextView next = guide.findViewById(R.id.tv_next_step);
        assertFalse(next.isEnabled());
        final RecyclerView list = ((PullToRefreshRecyclerView) guide.findViewById(R.id.pull_to_refresh_recycle_view)).getRecyclerView();
        // the first row is Ansel's once the leaders are in (before, it is the loading row)
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_follow_action) != null);

        // followed already: a tap unfollows
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_follow_action).performClick();
        final String follow = guide.getResources().getStringArray(R.array.follow_types)[0];
        waitFor(() -> sent("/follow/cancel.json") && follow.equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.layout_follow_action)).getText().toString()));
        assertFalse(next.isEnabled());

        // not followed: a tap offers to follow
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_follow_action).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        ViewGroup options = menu.getContentView().findViewById(R.id.layout_options);
        View followItem = null;
        for (int i = 0; i < options.getChildCount(); i++) {
            if (Integer.valueOf(1).equals(options.getChildAt(i).getTag())) {
                followItem = options.getChildAt(i);
            }
        }
        followItem.performClick();
        waitFor(next::isEnabled);
        assertTrue(sent("/follow/build.json"));
        assertEquals(String.format(guide.getString(R.string.activity_hot_readleader_guide_next_step_enabled), 1), next.getText().toString());
        next.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theCrashDialogShowsTheAppAndClosesTheScreen() {
        Intent intent = com.netease.snailread.activity.CrashInfoDialogActivity.createIntent(RuntimeEnvironment.getApplication(), null, null);
        CrashInfoDialogActivity activity = Robolectric.buildActivity(CrashInfoDialogActivity.class, intent).create().start().resume().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.activity_crash_prompt_uninstall_old), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDeskThemeScreenOpensUnderItsTitleAndGoesBack() {
        DeskThemeActivity desk = Robolectric.buildActivity(DeskThemeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeskThemeActivity.class)).setup().get();
        TextView title = desk.findViewById(R.id.tv_title);
        assertEquals(desk.getString(R.string.user_item_text_desk_theme), title.getText().toString());
        desk.findViewById(R.id.tv_left).performClick();
        assertTrue(desk.isFinishing());
    }
}

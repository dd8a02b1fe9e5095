package com.netease.snailread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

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
        stub = BackendStub.start();
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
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

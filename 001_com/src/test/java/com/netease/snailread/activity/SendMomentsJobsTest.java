package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.var.ReaderSettings;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.fragment.MomentsAddBookFragment;
import com.netease.snailread.fragment.MomentsAddImageFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Sending a moment from where the app offers it, with the back-end stand-in serving: the reading
 * screen's share menu puts the open book in a moment, and the image menu's camera item attaches
 * the shot picture to a moment.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMomentsJobsTest {
    private BackendStub stub;
    private Application app;
    private int turnPage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        stub = BackendStub.start();
        stub.store().signIn(2001);
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", new UserInfo(stub.store().user(2001))));
        turnPage = ReaderSettings.getTurnPage();
    }

    @After
    public void tearDown() {
        ReaderSettings.setTurnPage(turnPage);
        // the reading screens left open stop ticking into later tests (their timer, with the manager)
        com.netease.snailread.bitmap.ReadTimeManager.getInstance().stopTimer();
        com.netease.snailread.bitmap.ReadTimeManager.getInstance().release();
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private boolean received(String path, String text) {
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains(path) && r.toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theReadingScreensShareMenuSendsTheBookAsAMoment() throws Exception {
        // as the app's start does: the personal key that opens the chapters' archives
        if (android.text.TextUtils.isEmpty(com.netease.snailread.prefs.AppPreferences.getSecurityKey())) {
            com.netease.snailread.callback.DataRepository.getInstance().queryRevision();
            waitFor(() -> !android.text.TextUtils.isEmpty(com.netease.snailread.prefs.AppPreferences.getSecurityKey()));
        }
        ReaderSettings.setTurnPage(0);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ReadBookNewActivity.startReadingById(launcher, "1001", null);
        ReadBookNewActivity reader = Robolectric.buildActivity(ReadBookNewActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> reader.bookView.isLoaded() && reader.getCurrentChapterId() != null);

        // menu, the top bar's more button, then the first share target: moments
        reader.onToggleMenu();
        reader.findViewById(R.id.iv_top_bar_more).performClick();
        GridView targets = reader.findViewById(R.id.gridview_share_target);
        targets.performItemClick(null, 0, 0);
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertNotNull("no moment screen", next);
        assertEquals(SendMomentsActivity.class.getName(), next.getComponent().getClassName());

        SendMomentsActivity send = Robolectric.buildActivity(SendMomentsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MomentsAddBookFragment book = (MomentsAddBookFragment) send.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertEquals("1001", book.getBookId());
        ((TextView) send.findViewById(R.id.edit_text_content)).setText("Read this one.");
        send.findViewById(R.id.tv_send).performClick();
        waitFor(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertTrue(received("/recommend/add.json", "1001"));

        // the reading screen tells the result
        shadowOf(reader).receiveResult(next, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        assertEquals(reader.getString(R.string.book_detail_recommend_succeed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stands in for the device's media provider, which the system asks to index a camera intent's
     * file output (apps aiming below Android 11): it answers with the file's own Uri.
     */
    public static class MediaScannerStandIn extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theCameraItemAttachesTheShotPictureToTheMoment() throws Exception {
        Robolectric.setupContentProvider(MediaScannerStandIn.class, MediaStore.AUTHORITY);
        SendMomentsActivity send = Robolectric.buildActivity(SendMomentsActivity.class,
                new Intent(app, SendMomentsActivity.class).putExtra("key_moments_type", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MomentsAddImageFragment images = (MomentsAddImageFragment) send.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        RecyclerView grid = send.findViewById(R.id.recycler_add_image);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 400);
        // the add tile opens the image menu; its first item is the camera
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_image).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.ppw_three_one).performClick();
        Intent camera = shadowOf(send).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera stand-in writes its shot where the app asked and answers OK without data
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shot.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(out.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> images.getSelectedPaths().size() == 1);
        assertEquals(2, grid.getAdapter().getItemCount());
        String picture = images.getSelectedPaths().get(0);
        assertTrue(new File(picture).length() > 0);

        ((TextView) send.findViewById(R.id.edit_text_content)).setText("The lamp at dusk.");
        send.findViewById(R.id.tv_send).performClick();
        waitFor(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        // the moment reaches the back end with the text and the picture itself
        JSONObject moment = null;
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains("/recommend/add/image.json")) {
                moment = r;
            }
        }
        assertNotNull("no moment sent", moment);
        assertEquals("The lamp at dusk.", moment.getJSONObject("params").getString("content"));
        assertEquals(1, moment.getJSONArray("files").length());
        assertEquals(new File(picture).length(), moment.getJSONArray("files").getJSONObject(0).getLong("size"));
    }
}

package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;

import org.json.JSONArray;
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
import java.io.FileOutputStream;
import java.util.List;

/**
 * Jobs: feedback as text (from the settings) and feedback on a screenshot (from a shake or a
 * report); an empty text is refused with its message and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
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
        stub.stop();
    }

    private FeedBackActivity started() {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(FeedBackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
    }

    @Test
    public void textFeedbackIsSentAndTheScreenCloses() throws Exception {
        FeedBackActivity.startWithoutScreenshot(launcher, FeedBackActivity.VIEW_TYPE_SUGGEST, null);
        final FeedBackActivity activity = started();
        ((EditText) activity.findViewById(R.id.edittext_content)).setText("The night theme is too dark.");
        ((EditText) activity.findViewById(R.id.edittext_contact)).setText("reader@mail.example");
        activity.findViewById(R.id.textview_commit).performClick();
        waitFor(() -> stub.store().received("feedback").size() == 1);
        waitFor(activity::isFinishing);
        List<JSONObject> got = stub.store().received("feedback");
        JSONObject params = got.get(0).getJSONObject("params");
        assertEquals("4", params.getString("type"));
        assertEquals("The night theme is too dark.", params.getString("content"));
        assertEquals("reader@mail.example", params.getString("contactInfo"));
    }

    @Test
    public void screenshotFeedbackSendsTheImage() throws Exception {
        // The screenshot is decoded after the screen is laid out (the file is a pipe that the test
        // fills once the screen is up).
        final File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        assertEquals(0, new ProcessBuilder("mkfifo", shot.getPath()).start().waitFor());
        FeedBackActivity.start(launcher, shot.getPath(), FeedBackActivity.VIEW_TYPE_BUG, null);
        final FeedBackActivity activity = started();
        final com.netease.snailread.view.DrawLineGraphView board = activity.findViewById(R.id.drawLineGraphView_bitmap);

        assertTrue(board.getHeight() > 0);
        Bitmap bmp = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        waitFor(() -> board.getBitmap() != null);
        activity.findViewById(R.id.textview_commit).performClick();
        waitFor(() -> stub.store().received("feedback").size() == 1);
        JSONObject got = stub.store().received("feedback").get(0);
        assertEquals("3", got.getJSONObject("params").getString("type"));
        JSONArray files = got.getJSONArray("files");
        boolean image = false;
        for (int i = 0; i < files.length(); i++) {
            image |= "image".equals(files.getJSONObject(i).optString("name")) && files.getJSONObject(i).optInt("size") > 0;
        }
        assertTrue("no image part: " + files, image);
        waitFor(activity::isFinishing);
    }

    @Test
    public void emptyTextFeedbackShowsItsMessageAndSendsNothing() throws Exception {
        FeedBackActivity.startWithoutScreenshot(launcher, FeedBackActivity.VIEW_TYPE_SUGGEST, null);
        FeedBackActivity activity = started();
        ((EditText) activity.findViewById(R.id.edittext_content)).setText("   ");
        activity.findViewById(R.id.textview_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.feed_back_content_empty_prompt), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertTrue(stub.store().received("feedback").isEmpty());
        assertTrue(!activity.isFinishing());
    }
}

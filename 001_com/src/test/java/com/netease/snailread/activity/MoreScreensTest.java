package com.netease.snailread.activity;

import static com.netease.snailread.TestViews.findRecycler;
import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import com.netease.common.AppContext;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Jobs of the remaining screens, opened from the intents the app uses with the back-end stand-in
 * serving: read leaders, buying reading time (answered unpaid) and its purchase records, a chapter's
 * questions and a question left in the ask box kept as its draft, the user's notes, read history,
 * sending a moment (text, book) and the recognition of a shot page.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        stub.store().signIn(2001);
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", new UserInfo(stub.store().user(2001))));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
        com.netease.net.client.NetClient.getOkHttpClient().connectionPool().evictAll();
    }

    private <T extends Activity> T open(Class<T> c, Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
        if (extras != null) {
            intent.putExtras(extras);
        }
        T a = Robolectric.buildActivity(c, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    private static void layout(android.view.View v) {
        v.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void readLeaderListsTheReadingLeaders() throws Exception {
        final ReadLeaderActivity activity = open(ReadLeaderActivity.class, null);
        final com.netease.snailread.fragment.ReadLeaderFragment fragment = (com.netease.snailread.fragment.ReadLeaderFragment)
                activity.getSupportFragmentManager().getFragments().get(0);
        final RecyclerView list = findRecycler(fragment.getView());
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void readTimeBuyChoosesAnItemAndPaysUnpaid() throws Exception {
        final ReadTimeBuyActivity activity = open(ReadTimeBuyActivity.class, new Intent().putExtra("is_from_my_pager", true));
        waitFor(() -> activity.goodsRecycler.getAdapter() != null && activity.goodsRecycler.getAdapter().getItemCount() == 2);
        layout(activity.goodsRecycler);
        activity.goodsRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, activity.goodsInfo.getGoodId());
        // pay through a channel: WeChat
        android.app.Dialog pay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.relativelayout_wechat).performClick();
        pay.findViewById(R.id.bt_pay).performClick();
        // the pay order goes to the server, which answers unpaid: no reading time is bought
        waitFor(() -> {
            for (JSONObject r : stub.store().received("requests")) {
                if (r.optString("url").contains("/pay/params.json")) {
                    return true;
                }
            }
            return false;
        });
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(com.netease.snailread.bitmap.ReadTimeManager.getInstance().isCurrentActive());
    }

    @Test
    public void purchaseRecordsShowNoPurchases() throws Exception {
        final ReadTimeBuyRecordActivity activity = open(ReadTimeBuyRecordActivity.class, null);
        waitFor(() -> activity.failEmptyLayout.getVisibility() == View.VISIBLE);
        assertTrue(activity.records.isEmpty());
        assertEquals(activity.getString(R.string.activity_read_time_buy_pay_empty),
                ((TextView) activity.findViewById(R.id.tv_fail_text)).getText().toString());
    }

    @Test
    public void questionListShowsTheBooksQuestions() throws Exception {
        final QuestionListActivity activity = open(QuestionListActivity.class, new Intent().putExtra("book_id", "1001")
                .putExtra("mark_text", "with a stranger sitting among the crates").putExtra("chapter_id", "100102")
                .putExtra("chapter_off_set", 0).putExtra("position_info", ""));
        waitFor(() -> !activity.questions.isEmpty());
        assertEquals(1, activity.questions.size());
    }

    @Test
    public void questionLeftInTheAskBoxComesBackOnANewQuestionScreen() throws Exception {
        new java.io.File(com.netease.http.cache.CacheManager.getUserDraftFile(4)).delete();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionListActivity.start(reader, "1001", "100102", 0, null);
        Intent chapter = shadowOf(reader).getNextStartedActivity();
        QuestionListActivity left = open(QuestionListActivity.class, chapter);
        left.findViewById(R.id.fl_comment_bar).performClick();
        TextView box = left.replyView.findViewById(R.id.et_ask_question);
        box.setText("Who lit the lamp on the night of the storm?");
        box.dispatchKeyEventPreIme(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        QuestionListActivity again = open(QuestionListActivity.class, chapter);
        again.findViewById(R.id.fl_comment_bar).performClick();
        final TextView reopened = again.replyView.findViewById(R.id.et_ask_question);
        waitFor(() -> "Who lit the lamp on the night of the storm?".equals(reopened.getText().toString()));
    }

    @Test
    public void userNotesShowsTheNotesScreen() throws Exception {
        org.robolectric.android.controller.ActivityController<UserNotesActivity> screen = Robolectric.buildActivity(UserNotesActivity.class).setup();
        final Object notes = screen.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(notes instanceof com.netease.snailread.fragment.NotesFragment);
        // the screen closes once its check of the notes has answered: left open, it kept listening
        // and synced all the notes anew on each note a later test saved, on into the next tests
        java.lang.reflect.Field check = notes.getClass().getDeclaredField("noteCheckRequestId");
        check.setAccessible(true);
        waitFor(() -> check.getInt(notes) == -1);
        screen.pause().stop().destroy();
    }

    @Test
    public void readHistoryListsTheReadBooks() throws Exception {
        ReadHistoryActivity activity = open(ReadHistoryActivity.class, null);
        java.lang.reflect.Field f = ReadHistoryActivity.class.getDeclaredField("selectStates");
        f.setAccessible(true);
        waitFor(() -> f.get(activity) != null);
    }

    @Test
    public void clearedReadHistoryStaysEmptyOnReopening() throws Exception {
        BookState read = new BookState();
        read.bookId = stub.store().bookIds().get(0);
        DataRepository.getInstance().requestAddBooks(1, Collections.singletonList(read));
        waitFor(() -> received("/bookshelf/book/history/add.json"));
        syncHistory();
        ReadHistoryActivity activity = open(ReadHistoryActivity.class, null);
        assertEquals(1, historyShown(activity).size());
        activity.findViewById(R.id.tv_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ppw_three_two).performClick();
        waitFor(() -> shadowOf(activity).getResultCode() == 11);
        // back on the desk, the history is fetched again before the screen reopens
        syncHistory();
        assertTrue(historyShown(open(ReadHistoryActivity.class, null)).isEmpty());
    }

    private static List<?> historyShown(ReadHistoryActivity activity) throws Exception {
        java.lang.reflect.Field f = ReadHistoryActivity.class.getDeclaredField("selectStates");
        f.setAccessible(true);
        return (List<?>) f.get(activity);
    }

    /** The desk's fetch of the reading history from the cloud into the local states. */
    private static void syncHistory() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        ResponseCallback l = new ResponseCallback() {
            @Override
            public void onGetBookShelfBook(int requestId, int version, BookShelf shelf, boolean write) {
                done.set(true);
            }
        };
        DataRepository.getInstance().addListener(l);
        DataRepository.getInstance().requestShelf(1, false, true);
        waitFor(done::get);
        DataRepository.getInstance().removeListener(l);
    }

    private boolean received(String path) {
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void textMomentIsSent() throws Exception {
        final SendMomentsActivity activity = open(SendMomentsActivity.class, new Intent().putExtra("key_moments_type", 0));
        ((TextView) activity.findViewById(R.id.edit_text_content)).setText("Finished the almanac tonight.");
        activity.findViewById(R.id.tv_send).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(received("/recommend/add"));
    }

    @Test
    public void bookMomentRecommendsTheBook() throws Exception {
        com.netease.snailread.book.model.BookState book = new com.netease.snailread.book.model.BookState();
        book.bookId = "1001";
        book.title = "The Lighthouse Keeper's Almanac";
        final SendMomentsActivity activity = open(SendMomentsActivity.class, new Intent().putExtra("key_moments_type", 2)
                .putExtra("key_moments_is_share", true).putExtra("key_moments_data", book));
        ((TextView) activity.findViewById(R.id.edit_text_content)).setText("Read this one.");
        activity.findViewById(R.id.tv_send).performClick();
        waitFor(activity::isFinishing);
        boolean sent = false;
        for (JSONObject r : stub.store().received("requests")) {
            sent |= r.optString("url").contains("/recommend/add.json") && r.toString().contains("1001");
        }
        assertTrue(sent);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ocrSendsTheShotPageAndShowsTheRecognizedText() throws Exception {
        java.io.File shot = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "page.jpg");
        android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(600, 800, android.graphics.Bitmap.Config.ARGB_8888);
        page.eraseColor(android.graphics.Color.WHITE);
        // a printed line across the middle of the page
        android.graphics.Paint ink = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        ink.setTextSize(90);
        new android.graphics.Canvas(page).drawText("LAMP LIT", 60, 430, ink);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            page.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        final OCRActivity activity = open(OCRActivity.class, new Intent().putExtra("file_path", shot.getAbsolutePath())
                .putExtra("is_from_album", false));
        waitFor(() -> activity.sourceBitmap != null);
        // the screen's first frame: the shot fills the image and the crop box is drawn over it
        activity.findViewById(R.id.iv_ocr_image).layout(0, 0, 1080, 1440);
        View box = activity.findViewById(R.id.tailorview_ocr);
        box.layout(0, 0, 1080, 1440);
        box.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1440, android.graphics.Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.tv_ocr).performClick();
        waitFor(() -> activity.requestId == -1 && activity.editLayout.getVisibility() == View.VISIBLE);
        assertEquals(1, stub.store().received("ocr").size());
        assertEquals("LAMP LIT", activity.resultEdit.getText().toString());
        // the result panel lies over the shot: its own background hides the photographed lines
        android.graphics.Bitmap panel = android.graphics.Bitmap.createBitmap(activity.editLayout.getWidth(), activity.editLayout.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        activity.editLayout.draw(new android.graphics.Canvas(panel));
        assertEquals(255, android.graphics.Color.alpha(panel.getPixel(0, panel.getHeight() - 1)));
    }

    private static com.netease.snailread.book.model.BookTag paperNote() {
        com.netease.snailread.book.model.BookTag tag = new com.netease.snailread.book.model.BookTag();
        tag.bookId = "1001";
        tag.beginTitle = "The Lighthouse Keeper's Almanac";
        return tag;
    }

    @Test
    public void paperBookCatalogChoosesTheChapterOfTheNote() throws Exception {
        final SelectPaperBookCatalogActivity activity = open(SelectPaperBookCatalogActivity.class,
                new Intent().putExtra("book_note", paperNote()));
        waitFor(() -> !activity.catalogItems.isEmpty());
        android.widget.ListView list = activity.findViewById(R.id.lv_catalog);
        // position 0 is the header
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteEditActivity.class.getName(), next.getComponent().getClassName());
        com.netease.snailread.book.model.BookTag chosen = next.getParcelableExtra("book_note");
        assertEquals(activity.catalogItems.get(0).chapterId, chosen.beginChapterId);
        assertEquals(activity.catalogItems.get(0).title, chosen.beginTitle);
    }

    @Test
    public void shotOfAPaperBookGoesToRecognition() throws Exception {
        final ShootPaperBookActivity activity = open(ShootPaperBookActivity.class,
                new Intent().putExtra("book_tag", paperNote()));
        layout(activity.getWindow().getDecorView());
        activity.surfaceCreated(activity.cameraView.getHolder());
        assertTrue(activity.camera != null);
        // the camera stand-in hands over the JPEG of the shot page, as the shutter button's camera does
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // a landscape sensor picture of the preview's shape
        android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(activity.cameraView.getHeight() / 8,
                activity.cameraView.getWidth() / 8, android.graphics.Bitmap.Config.ARGB_8888);
        page.eraseColor(android.graphics.Color.WHITE);
        page.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        activity.pictureCallback.onPictureTaken(jpeg.toByteArray(), activity.camera);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OCRActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new java.io.File(next.getStringExtra("file_path")).length() > 0);
    }

    @Test
    public void sharePreviewSwitchesTemplateAndOffersTheTargets() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SharePreviewActivity.startPreview(host, "The Lighthouse Keeper's Almanac", "Mara Vell", "The lamp was lit at dusk.", 0);
        SharePreviewActivity activity = Robolectric.buildActivity(SharePreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("The lamp was lit at dusk.",
                ((TextView) activity.findViewById(R.id.tv_note_editor_selection)).getText().toString());
        RecyclerView templates = activity.findViewById(R.id.recycler_view_style_template);
        templates.scrollToPosition(1);
        layout(templates);
        templates.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, activity.selectedTemplate);
        assertEquals("The lamp was lit at dusk.",
                ((TextView) activity.findViewById(R.id.tv_note_editor_selection)).getText().toString());
        activity.findViewById(R.id.tv_share_do).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
    }
}

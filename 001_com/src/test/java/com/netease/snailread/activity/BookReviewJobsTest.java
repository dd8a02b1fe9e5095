package com.netease.snailread.activity;

import static com.netease.snailread.activity.BookDetailJobsTest.sent;
import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.viewmodel.SelectBookState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Jobs: writing a book review (title, text, a book, the private switch, publish) and the review
 * manager's two tabs with their counts, a like on a review raising its shown count, with the
 * back-end stand-in serving; a review without a title is refused with a message and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReviewJobsTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private void signIn(long userId, String uuid) {
        stub.store().signIn(userId);
        UserInfo info = new UserInfo();
        info.setUuid(uuid);
        UserSession.getInstance().setLoginInfo(new Account(uuid, info));
    }

    private static JSONObject reviewSent(BackendStub stub) {
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains("/bookreview/add.json")) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void publishPrivateReviewWithABookSendsItAndCloses() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewEditActivity.class);
        final BookReviewEditActivity activity = Robolectric.buildActivity(BookReviewEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edttxt_title)).setText("Winter light");
        ((EditText) activity.findViewById(R.id.edttxt_container)).setText("A quiet book for long nights.");
        ArrayList<SelectBookState> books = new ArrayList<>();
        books.add(SelectBookState.fromBook(new BookWrapper(new JSONObject(
                "{\"book\":{\"bookId\":\"1001\",\"title\":\"The Lighthouse Keeper's Almanac\"}}"))));
        activity.onActivityResult(4106, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_books", books));
        activity.findViewById(R.id.ll_set_private).performClick();
        assertTrue(activity.privateSwitch.isChecked());
        activity.findViewById(R.id.tv_send).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(reviewSent(stub) != null);
        com.netease.snailread.entity.BookReviewWrapper published = shadowOf(activity).getResultIntent().getParcelableExtra("bookreview_data");
        assertEquals("Winter light", published.getReview().getTitle());
        assertTrue(published.getReview().isPrivacy());
        assertTrue(published.toJson().toString().contains("A quiet book for long nights."));
    }

    @Test
    public void reviewLeftInTheEditorComesBackAsItsDraft() throws Exception {
        signIn(2001, stub.store().user(2001).optString("uuid"));
        final java.io.File draft = new java.io.File(com.netease.http.cache.CacheManager.getUserDraftFile(1));
        draft.delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewEditActivity.class);
        ActivityController<BookReviewEditActivity> left = Robolectric.buildActivity(BookReviewEditActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) left.get().findViewById(R.id.edttxt_title)).setText("Half a thought");
        ((EditText) left.get().findViewById(R.id.edttxt_container)).setText("To be finished tomorrow.");
        left.pause().stop().destroy();
        waitFor(() -> draft.length() > 0);
        BookReviewEditActivity again = Robolectric.buildActivity(BookReviewEditActivity.class, intent).setup().get();
        final EditText title = again.findViewById(R.id.edttxt_title);
        waitFor(() -> "Half a thought".equals(title.getText().toString()));
        assertEquals("To be finished tomorrow.", ((EditText) again.findViewById(R.id.edttxt_container)).getText().toString());
    }

    @Test
    public void reviewWithoutATitleOrTooLongIsRefusedAndNothingSent() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewEditActivity.class);
        BookReviewEditActivity activity = Robolectric.buildActivity(BookReviewEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edttxt_container)).setText("Text without a title.");
        activity.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.activity_bookreview_edit_title_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(null, reviewSent(stub));
        // a text past the longest a review may be is refused as well
        ((EditText) activity.findViewById(R.id.edttxt_title)).setText("Too much");
        ((EditText) activity.findViewById(R.id.edttxt_container)).setText(new String(new char[activity.maxTextLength + 1]).replace('\0', 'a'));
        activity.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, activity.submitRequestId);
        assertFalse(activity.submitting);
    }

    @Test
    public void reviewDetailDeletesOwnReviewAndReportsAnothers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewDetailActivity.class).putExtra("bookreview_id", 4001L);
        // Ilse reads Ansel's review 4001: her footer action reports it
        signIn(2002, "u-ilse-0000000000000000000002002");
        final BookReviewDetailActivity other = Robolectric.buildActivity(BookReviewDetailActivity.class, intent).setup().get();
        waitFor(() -> ((android.widget.TextView) footerReport(other)).getText().toString()
                .equals(other.getString(R.string.activity_bookreview_detail_report)));
        footerReport(other).performClick();
        clickTagged(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.string.report_type_advertise);
        waitFor(() -> stub.store().received("feedback").size() == 1);
        assertEquals(other.getString(R.string.activity_bookreview_detail_do_report_success), ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
        // Ansel wrote it: his footer action deletes it after a confirmation
        signIn(2001, "u-ansel-000000000000000000002001");
        final BookReviewDetailActivity own = Robolectric.buildActivity(BookReviewDetailActivity.class, intent).setup().get();
        waitFor(() -> own.isOwner);
        footerReport(own).performClick();
        clickTagged(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 1);
        assertTrue(own.isFinishing());
        waitFor(() -> sent(stub, "/bookreview/del.json"));
    }

    @Test
    public void reviewDetailReloadsTheReviewItsOwnerEdited() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewDetailActivity.class).putExtra("bookreview_id", 4001L);
        final BookReviewDetailActivity own = Robolectric.buildActivity(BookReviewDetailActivity.class, intent).setup().get();
        waitFor(() -> own.isOwner && own.detailRequestId == -1);
        own.editReview();
        Intent edit = shadowOf(own).getNextStartedActivityForResult().intent;
        assertEquals(BookReviewEditActivity.class.getName(), edit.getComponent().getClassName());
        shadowOf(own).receiveResult(edit, Activity.RESULT_OK, new Intent());
        assertTrue(own.detailRequestId != -1);
        waitFor(() -> own.detailRequestId == -1);
    }

    @Test
    public void aLikeRaisesTheReviewsShownLikeCount() throws Exception {
        // Ilse liked review 4001; Pell likes it too
        signIn(2003, "u-pell-0000000000000000000002003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewDetailActivity.class).putExtra("bookreview_id", 4001L);
        final BookReviewDetailActivity activity = Robolectric.buildActivity(BookReviewDetailActivity.class, intent).setup().get();
        final android.widget.TextView count = footer(activity).findViewById(R.id.tv_like_count);
        final String one = String.format(activity.getString(R.string.activity_bookreview_detail_like_count), 1);
        waitFor(() -> one.equals(count.getText().toString()) && activity.bookReviewWrapper != null);
        footer(activity).findViewById(R.id.bt_like).performClick();
        assertEquals(String.format(activity.getString(R.string.activity_bookreview_detail_like_count), 2), count.getText().toString());
        waitFor(() -> sent(stub, "/like/add.json"));
    }

    private static android.view.View footer(BookReviewDetailActivity activity) {
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.recyclerview_bookreview);
        return ((com.netease.snailread.adapter.BookReviewDetailAdapter) list.getAdapter()).getFooterView();
    }

    private static android.view.View footerReport(BookReviewDetailActivity activity) {
        return footer(activity).findViewById(R.id.tv_report);
    }

    static boolean clickTagged(android.view.View view, Object tag) {
        if (tag.equals(view.getTag())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickTagged(group.getChildAt(i), tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void reviewEditorImageMenuInsertsPickedImages() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewEditActivity.class);
        final BookReviewEditActivity activity = Robolectric.buildActivity(BookReviewEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        checkImageMenu(activity, BookReviewEditActivity.class);
        EditText content = activity.findViewById(R.id.edttxt_container);
        waitFor(() -> sent(stub, "/tool/uploadimg.json"));
        assertEquals(1, content.getText().getSpans(0, content.length(), com.netease.snailread.view.richeditor.ImageSpan2.class).length);
    }

    @Test
    public void aPickedImageStaysInTheReviewWhenThePickedFileGoes() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewEditActivity.class);
        final BookReviewEditActivity activity = Robolectric.buildActivity(BookReviewEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        checkImageMenu(activity, BookReviewEditActivity.class);
        waitFor(() -> sent(stub, "/tool/uploadimg.json"));
        assertTrue(new java.io.File(activity.getCacheDir(), "picked.png").delete());
        EditText content = activity.findViewById(R.id.edttxt_container);
        String kept = content.getText().getSpans(0, content.length(), com.netease.snailread.view.richeditor.ImageSpan2.class)[0].getLocalPath();
        assertTrue(kept, new java.io.File(kept).isFile());
    }

    @Test
    public void typingAfterABookIsTakenOutEditsTheShownText() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewEditActivity.class);
        final BookReviewEditActivity activity = Robolectric.buildActivity(BookReviewEditActivity.class, intent).setup().get();
        waitFor(() -> activity.draftRequestId == -1);
        ArrayList<SelectBookState> books = new ArrayList<>();
        books.add(SelectBookState.fromBook(new BookWrapper(new JSONObject("{\"book\":{\"bookId\":\"1001\",\"title\":\"Almanac\"}}"))));
        activity.onActivityResult(4106, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_books", books));
        EditText content = activity.findViewById(R.id.edttxt_container);
        content.getText().clear();
        // the next keystroke goes into the shown text, not into a copy the editor puts in its place
        android.text.Editable shown = content.getText();
        shown.append("a");
        assertTrue(shown == content.getText());
    }

    /** The image menu opens from the add-image bar; cancel closes it, the choose item the picker, whose images come back. */
    static void checkImageMenu(Activity activity, Class<?> host) throws Exception {
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        activity.findViewById(R.id.ll_add_img).performClick();
        android.widget.PopupWindow menu = app.getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals(activity.getString(R.string.activity_booklist_edit_ppw_choice),
                ((android.widget.TextView) menu.getContentView().findViewById(R.id.ppw_three_text_two)).getText().toString());
        menu.getContentView().findViewById(R.id.ppw_three_three).performClick();
        assertFalse(menu.isShowing());
        activity.findViewById(R.id.ll_add_img).performClick();
        app.getLatestPopupWindow().getContentView().findViewById(R.id.ppw_three_two).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertTrue(pick.getComponent().getClassName().endsWith(".PickImageActivity"));
        java.io.File png = new java.io.File(activity.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.netease.nim.uikit.common.media.picker.model.PhotoInfo photo = new com.netease.nim.uikit.common.media.picker.model.PhotoInfo();
        photo.setAbsolutePath(png.getAbsolutePath());
        ArrayList<com.netease.nim.uikit.common.media.picker.model.PhotoInfo> photos = new ArrayList<>();
        photos.add(photo);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_list", photos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reviewManagerCountsStoredAndOwnReviews() throws Exception {
        // Ilse wrote review 4002 and follows review 4001
        signIn(2002, "u-ilse-0000000000000000000002002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewManagerActivity.class);
        final BookReviewManagerActivity activity = Robolectric.buildActivity(BookReviewManagerActivity.class, intent).setup().get();
        waitFor(() -> activity.tabCounts[0] == 1 && activity.tabCounts[1] == 1);
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.tv_mine)).getText().toString().contains("1"));
        activity.findViewById(R.id.tv_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.tv_mine)).isSelected());
    }
}

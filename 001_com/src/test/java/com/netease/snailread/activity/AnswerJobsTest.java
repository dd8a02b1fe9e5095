package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;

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

/**
 * Jobs: a question's answers (question 6001, answered once by Ansel) and writing an answer, with
 * the back-end stand-in serving; an empty or over-long answer shows its message and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerJobsTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        stub.store().signIn(2003);
        UserInfo info = new UserInfo();
        info.setUuid("u-pell-0000000000000000000002003");
        UserSession.getInstance().setLoginInfo(new Account("u-pell-0000000000000000000002003", info));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private static boolean answerSent(BackendStub stub) {
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains("/answer/add.json")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void answerListShowsTheQuestionsAnswers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerListActivity.class).putExtra("extra_question_id", 6001L);
        final AnswerListActivity activity = Robolectric.buildActivity(AnswerListActivity.class, intent).setup().get();
        waitFor(() -> activity.answers.size() == 1);
        assertEquals(7001L, activity.answers.get(0).getAnswer().getId());
    }

    @Test
    public void writtenAnswerIsSentAndTheEditorCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerEditActivity.class).putExtra("extra_quesiont_id", 6001L);
        final AnswerEditActivity activity = Robolectric.buildActivity(AnswerEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edttxt_container)).setText("The stranger was the keeper's sister.");
        activity.findViewById(R.id.tv_send).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(answerSent(stub));
    }

    @Test
    public void answerEditorImageMenuInsertsPickedImages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerEditActivity.class).putExtra("extra_quesiont_id", 6001L);
        final AnswerEditActivity activity = Robolectric.buildActivity(AnswerEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BookReviewJobsTest.checkImageMenu(activity, AnswerEditActivity.class);
        EditText content = activity.findViewById(R.id.edttxt_container);
        waitFor(() -> BookDetailJobsTest.sent(stub, "/tool/uploadimg.json"));
        assertEquals(1, content.getText().getSpans(0, content.length(), com.netease.snailread.view.richeditor.ImageSpan2.class).length);
    }

    @Test
    public void emptyOrOverLongAnswerShowsItsMessageAndSendsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerEditActivity.class).putExtra("extra_quesiont_id", 6001L);
        AnswerEditActivity activity = Robolectric.buildActivity(AnswerEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.activity_answer_edit_content_empty), ShadowToast.getTextOfLatestToast());
        // one character past the limit: the limit is shown and no send is started
        ((EditText) activity.findViewById(R.id.edttxt_container)).setText(new String(new char[activity.maxLength + 1]).replace('\0', 'a'));
        activity.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(String.valueOf(activity.maxLength)));
        assertEquals(-1, activity.submitId);
        assertFalse(activity.isFinishing());
        assertFalse(answerSent(stub));
    }

    @Test
    public void answerLeftInTheEditorComesBackAfterTheScreenIsRestored() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerEditActivity.class).putExtra("extra_quesiont_id", 6001L);
        ActivityController<AnswerEditActivity> first = Robolectric.buildActivity(AnswerEditActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) first.get().findViewById(R.id.edttxt_container)).setText("The keeper kept the light.");
        Bundle state = new Bundle();
        first.pause().saveInstanceState(state).stop();
        // the system keeps the saved state as a parcel
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        state = Bundle.CREATOR.createFromParcel(parcel);
        AnswerEditActivity activity = Robolectric.buildActivity(AnswerEditActivity.class, intent).setup(state).get();
        assertTrue(((EditText) activity.findViewById(R.id.edttxt_container)).getText().toString().contains("The keeper kept the light."));
    }
}

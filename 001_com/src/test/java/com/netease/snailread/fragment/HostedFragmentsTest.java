package com.netease.snailread.fragment;

import static com.netease.snailread.TestWaits.waitForWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.activity.AddBookToListActivity;
import com.netease.snailread.activity.BookMomentsActivity;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.activity.BookListCommentActivity;
import com.netease.snailread.activity.MessageManagerActivity;
import com.netease.snailread.activity.ReadLeaderActivity;
import com.netease.snailread.activity.UserNotesActivity;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.database.AccountDao;
import com.netease.snailread.database.BookNoteTable;
import com.netease.snailread.database.DatabaseHelper;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs: the fragments other screens host, each opened in its host as the app opens it, with the
 * back-end stand-in serving and u-ansel signed in: reminders and notices (a reply to a comment on
 * the answer list among them), notes, read leaders, a book's moments (its readers with their
 * progress), adding shelf books to a list.
 */
@RunWith(RobolectricTestRunner.class)
public class HostedFragmentsTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        stub.store().signIn(2001);
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", new UserInfo(stub.store().user(2001))));
        // the app's database outlives each test in this JVM: start from no local notes and no sync
        DatabaseHelper.getInstance().delete(BookNoteTable.TABLE_NAME, null, null);
        AccountDao.setLastSyncNote("u-ansel-000000000000000000002001", 0);
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(Class<? extends Activity> host, Intent extras, Class<T> fragmentClass) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), host);
        if (extras != null) {
            intent.putExtras(extras);
        }
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(host, intent).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(f)) {
                assertNotNull(f.getView());
                return (T) f;
            }
        }
        throw new AssertionError(fragmentClass.getSimpleName() + " not in " + host.getSimpleName());
    }

    /** Sends a request to the stand-in as the app's HTTP stack would, through its proxy. */
    private static void post(String url, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        c.getOutputStream().close();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void remindersListTheActionsOnTheUsersWorkAndATapOnTheQuotedBoxOpensIt() throws Exception {
        // Ilse comments on Ansel's book list 3001 from its comment screen, then on and likes his answer 7001;
        // Ansel's reminders show each comment as a reply to him (the first one quoting nothing), the like
        // quotes the answer, and its quoted box opens it
        stub.store().signIn(2002);
        Intent comments = new Intent(RuntimeEnvironment.getApplication(), BookListCommentActivity.class).putExtra("book_list_id", "3001");
        Activity screen = Robolectric.buildActivity(BookListCommentActivity.class, comments).setup().get();
        ((EditText) screen.findViewById(R.id.et_search_input)).setText("Lovely picks for the coast.");
        screen.findViewById(R.id.tv_cancel).performClick();
        final String sent = screen.getString(R.string.book_detail_comment_commit_succeed);
        waitForWithClock(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        post("https://api.example/comment/add.json?resourceType=Answer&resourceId=7001", "content=A+bird+counter+would+explain+the+crates+of+seed.");
        post("https://api.example/like/add.json?resourceType=Answer&resourceId=7001", "");
        stub.store().signIn(2001);
        final RemindFragment remind = open(MessageManagerActivity.class, new Intent().putExtra("init_tab_index", 0), RemindFragment.class);
        waitForWithClock(() -> !remind.items.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Replied to your answer: A bird counter would explain the crates of seed.", ((android.widget.TextView) remind.listView.getRecyclerView()
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_msg_content)).getText().toString());
        assertEquals("Your answer: A bird counter; the book names her only in March.", ((android.widget.TextView) remind.listView.getRecyclerView()
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_action_target)).getText().toString());
        assertEquals("Your answer: A bird counter; the book names her only in March.", ((android.widget.TextView) remind.listView.getRecyclerView()
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_action_target)).getText().toString());
        remind.listView.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_orig_target).performClick();
        Intent started = shadowOf(remind.getActivity()).getNextStartedActivity();
        assertEquals(AnswerListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7001L, started.getLongExtra("extra_stick_answer_id", 0));
        remind.listView.getRecyclerView().scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        View row = remind.listView.getRecyclerView().findViewHolderForAdapterPosition(2).itemView;
        assertEquals(screen.getString(R.string.fragment_remind_reply_text, "Lovely picks for the coast."),
                ((android.widget.TextView) row.findViewById(R.id.tv_msg_content)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tv_action_target).getVisibility());
    }

    /** The text of the comment rows under the first answer on the answer list. */
    private static List<String> answerComments(Activity list) {
        List<String> out = new ArrayList<>();
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.rv_reply);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            out.add(((ExpandableTextView) rows.getChildAt(i).findViewById(R.id.tv_expandable)).getTextView().getText().toString());
        }
        return out;
    }

    @Test
    public void aReplyToACommentOnTheAnswerIsKeptAndReachesTheCommenter() throws Exception {
        // Pell comments on Ansel's answer 7001; Ansel taps her comment on the answer list and replies
        stub.store().signIn(2003);
        post("https://api.example/comment/add.json?resourceType=Answer&resourceId=7001", "content=Was+she+counting+terns+or+gannets%3F");
        stub.store().signIn(2001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerListActivity.class).putExtra("extra_question_id", 6001L);
        final Activity list = Robolectric.buildActivity(AnswerListActivity.class, intent).setup().get();
        waitForWithClock(() -> answerComments(list).size() == 1);
        ((ExpandableTextView) list.findViewById(R.id.tv_expandable)).getTextView().performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.et_comment)).setText("Terns, Pell: the ledger counts them weekly.");
        box.findViewById(R.id.btn_reply).performClick();
        final String sent = list.getString(R.string.activity_answer_add_comment_reply_succeed);
        waitForWithClock(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // reopened, the list shows it as Ansel's reply to Pell
        final Activity reopened = Robolectric.buildActivity(AnswerListActivity.class, intent).setup().get();
        waitForWithClock(() -> answerComments(reopened).size() == 2);
        final String reply = "Ansel" + list.getString(R.string.book_detail_comment_reply) + "Pell" + list.getString(R.string.comment_reply_colon_full_width)
                + "Terns, Pell: the ledger counts them weekly.";
        assertTrue(answerComments(reopened).toString(), answerComments(reopened).contains(reply));
        // Pell's reminders show it as a reply to her comment
        stub.store().signIn(2003);
        UserSession.getInstance().setLoginInfo(new Account("u-pell-0000000000000000000002003", new UserInfo(stub.store().user(2003))));
        final RemindFragment remind = open(MessageManagerActivity.class, new Intent().putExtra("init_tab_index", 0), RemindFragment.class);
        waitForWithClock(() -> !remind.items.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        View row = remind.listView.getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
        assertEquals(list.getString(R.string.fragment_remind_reply_text, "Terns, Pell: the ledger counts them weekly."),
                ((android.widget.TextView) row.findViewById(R.id.tv_msg_content)).getText().toString());
        assertEquals("Your comment: Was she counting terns or gannets?", ((android.widget.TextView) row.findViewById(R.id.tv_action_target)).getText().toString());
        // Pell taps Ansel's reply on the answer list and replies to it; Ansel's reminder quotes his reply, not her comment
        final Activity pells = Robolectric.buildActivity(AnswerListActivity.class, intent).setup().get();
        waitForWithClock(() -> answerComments(pells).size() == 2);
        ((ExpandableTextView) ((android.support.v7.widget.RecyclerView) pells.findViewById(R.id.rv_reply)).getChildAt(answerComments(pells).indexOf(reply))
                .findViewById(R.id.tv_expandable)).getTextView().performClick();
        box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.et_comment)).setText("Weekly! I missed that line.");
        ShadowToast.reset();
        box.findViewById(R.id.btn_reply).performClick();
        waitForWithClock(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        stub.store().signIn(2001);
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", new UserInfo(stub.store().user(2001))));
        final RemindFragment ansels = open(MessageManagerActivity.class, new Intent().putExtra("init_tab_index", 0), RemindFragment.class);
        waitForWithClock(() -> !ansels.items.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        row = ansels.listView.getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
        assertEquals(list.getString(R.string.fragment_remind_reply_text, "Weekly! I missed that line."),
                ((android.widget.TextView) row.findViewById(R.id.tv_msg_content)).getText().toString());
        assertEquals("Your comment: Terns, Pell: the ledger counts them weekly.", ((android.widget.TextView) row.findViewById(R.id.tv_action_target)).getText().toString());
    }

    @Test
    public void noticesAskOnceForTheEmptyListAndShowItsEmptyView() throws Exception {
        // the stand-in holds no notices for Ansel: the empty list replaces the loading view, and
        // the answer, with no next page, is the last request the open tab sends
        final NoticeFragment notice = open(MessageManagerActivity.class, new Intent().putExtra("init_tab_index", 1), NoticeFragment.class);
        final int asked = notice.listRequestId;
        waitForWithClock(() -> notice.loadingView.getVisibility() == View.GONE);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(asked, notice.listRequestId);
        int requests = 0;
        for (org.json.JSONObject r : stub.store().received("requests")) {
            requests += r.optString("url").contains("/message/notice.json") ? 1 : 0;
        }
        assertEquals(1, requests);
        assertEquals(View.VISIBLE, notice.refreshView.getVisibility());
        assertEquals(View.GONE, notice.errorView.getVisibility());
    }

    /** The items of the first list found in the view. */
    private static int listItems(View v) {
        if (v instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView.Adapter<?> a = ((android.support.v7.widget.RecyclerView) v).getAdapter();
            return a == null ? 0 : a.getItemCount();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                int c = listItems(((android.view.ViewGroup) v).getChildAt(i));
                if (c > 0) {
                    return c;
                }
            }
        }
        return 0;
    }

    @Test
    public void notesSyncFromTheServerAndShowByBook() throws Exception {
        // Ansel's one note (on 1001) is synced down and listed under its book
        final NotesFragment notes = open(UserNotesActivity.class, null, NotesFragment.class);
        final int before = listItems(notes.noteGrid);
        final String synced = RuntimeEnvironment.getApplication().getString(com.netease.snailread.R.string.note_manage_sync_success);
        waitForWithClock(() -> listItems(notes.noteGrid) > before && synced.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(synced, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readLeadersLoad() throws Exception {
        final ReadLeaderFragment leaders = open(ReadLeaderActivity.class, null, ReadLeaderFragment.class);
        waitForWithClock(() -> !leaders.users.isEmpty());
    }

    @Test
    public void bookMomentsWithNoReadersShowTheEmptyView() throws Exception {
        // nobody has 1002 in the reading history the stand-in holds
        final BookMomentsFragment moments = open(BookMomentsActivity.class,
                new Intent().putExtra("bookId", "1002").putExtra("shelfBookType", 3), BookMomentsFragment.class);
        final View empty = moments.getView().findViewById(com.netease.snailread.R.id.linearLayout_empty);
        waitForWithClock(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(moments.moments == null);
    }

    @Test
    public void bookMomentsListTheBooksReadersWithTheirProgress() throws Exception {
        // Ilse reads 1001 and her reading log, 40% of the book, goes up
        stub.store().signIn(2002);
        post("https://api.example/readlog/progress/upload.json",
                "[{\"bookId\":\"1001\",\"articleId\":\"100102\",\"percent\":0.5,\"updateTime\":1500000600000,\"totalPercent\":0.4}]");
        stub.store().signIn(2001);
        final BookMomentsFragment moments = open(BookMomentsActivity.class,
                new Intent().putExtra("bookId", "1001").putExtra("shelfBookType", 3), BookMomentsFragment.class);
        final android.support.v7.widget.RecyclerView list = com.netease.snailread.TestViews.findRecycler(moments.getView());
        final View[] row = new View[1];
        // Ilse's row (Ansel may read the book too, from what the app's earlier runs sent up)
        waitForWithClock(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.TextView name = list.getChildAt(i).findViewById(com.netease.snailread.R.id.tv_user_name);
                row[0] = name != null && "Ilse".contentEquals(name.getText()) ? list.getChildAt(i) : row[0];
            }
            return row[0] != null;
        });
        assertEquals("40%", ((android.widget.TextView) row[0].findViewById(com.netease.snailread.R.id.tv_user_process)).getText().toString());
    }

    @Test
    public void addToListOffersTheShelfBooks() throws Exception {
        final AddOnShelfBooksFragment shelf = open(AddBookToListActivity.class, null, AddOnShelfBooksFragment.class);
        waitForWithClock(() -> shelf.groups != null && !shelf.groups.isEmpty());
    }
}

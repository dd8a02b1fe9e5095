package com.netease.snailread.activity;

import static com.netease.snailread.activity.BookDetailJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.viewmodel.SelectBookState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Jobs: the about page (version, the three agreement links, the update row that starts the
 * download), the account manager listing the bound accounts, and picking a desk book to add to a
 * book list, with the back-end stand-in serving.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndAccountJobsTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        stub.store().signIn(2001);
        UserInfo info = new UserInfo();
        info.setUuid("u-ansel");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel", info));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    @Test
    public void aboutShowsTheVersionLinksAndStartsTheUpdateDownload() {
        AppPreferences.setUpAppVersion("99.0");
        AppPreferences.setUpAppUrl("https://reader.example/app.apk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        TextView content = activity.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().startsWith("Version "));
        TextView protocol = activity.findViewById(R.id.tv_protocol);
        Spanned links = (Spanned) protocol.getText();
        assertEquals(3, links.getSpans(0, links.length(), ClickableSpan.class).length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_version_iv).getVisibility());
        activity.findViewById(R.id.new_version_layout).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        while (service != null && (service.getComponent() == null || !service.getComponent().getClassName().endsWith(".DownLoadService"))) {
            service = shadowOf(activity).getNextStartedService();
        }
        assertNotNull(service);
        assertEquals("https://reader.example/app.apk", service.getStringExtra("download_url"));
    }

    @Test
    public void accountManagerListsTheBoundAccounts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountManagerActivity.class);
        final AccountManagerActivity activity = Robolectric.buildActivity(AccountManagerActivity.class, intent).setup().get();
        waitFor(() -> !activity.initialBindTypes.isEmpty());
        assertEquals(View.VISIBLE, activity.listContainer.getVisibility());
    }

    @Test
    public void pickedDeskBookIsReturnedToTheBookList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBookToListActivity.class)
                .putParcelableArrayListExtra("selected_books", new ArrayList<SelectBookState>());
        final AddBookToListActivity activity = Robolectric.buildActivity(AddBookToListActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerview_booklist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2 && bookRow(list) != null);
        bookRow(list).performClick();
        activity.onRightClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<SelectBookState> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selected_books");
        assertEquals(1, picked.size());
    }

    private static View bookRow(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_book_title) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}

package com.netease.snailread.activity;

import static com.netease.snailread.TestViews.findRecycler;
import static com.netease.snailread.activity.BookDetailJobsTest.sent;
import static com.netease.snailread.TestWaits.waitFor;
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
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.Span;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.viewmodel.SelectBookState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
        info.setUuid("u-ansel-000000000000000000002001");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", info));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        // the stored key outlives the test: back to a fresh install's state, which fetches it
        AppPreferences.setNeedUpdatePrivateKey(true);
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
    public void accountManagerBindsTwoTypesAndUnbindsOne() throws Exception {
        AppPreferences.setAccountType(LoginType.URS);
        // the personal key the app fetched at start encrypts the bind request
        AppPreferences.setSecurityKey(stub.store().securityKey());
        ActivityController<AccountManagerActivity> screen = openAccounts(null);
        AccountManagerActivity activity = screen.get();
        String bound = activity.getString(R.string.ui_account_manager_activity_button_bound);
        for (LoginType type : new LoginType[]{LoginType.SINA, LoginType.WECHAT}) {
            // an unbound type: binding goes through a login with that type
            final Button button = bindButton(activity, type);
            button.performClick();
            assertEquals(type, shadowOf(activity).getNextStartedActivity().getSerializableExtra("login_type"));
            activity.onActivityResult(1000, Activity.RESULT_OK, null);
            waitFor(() -> bound.equals(button.getText().toString()));
        }
        // reopened, both are bound; a bound type opens the menu, unbind asks, then sends
        screen = openAccounts(screen);
        final AccountManagerActivity reopened = screen.get();
        assertEquals(bound, bindButton(reopened, LoginType.WECHAT).getText().toString());
        Button sinaButton = bindButton(reopened, LoginType.SINA);
        assertEquals(bound, sinaButton.getText().toString());
        sinaButton.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ppw_three_two).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sr_right).performClick();
        waitFor(() -> !reopened.isAccountBound(LoginType.SINA));
        AccountManagerActivity third = openAccounts(screen).get();
        assertEquals(bound, bindButton(third, LoginType.WECHAT).getText().toString());
        assertEquals(activity.getString(R.string.ui_account_manager_activity_button_bind), bindButton(third, LoginType.SINA).getText().toString());
    }

    /** Leaves the screen open before, if any, and opens it again. */
    private static ActivityController<AccountManagerActivity> openAccounts(ActivityController<AccountManagerActivity> before) throws Exception {
        if (before != null) {
            before.pause().stop().destroy();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountManagerActivity.class);
        ActivityController<AccountManagerActivity> screen = Robolectric.buildActivity(AccountManagerActivity.class, intent).setup();
        waitFor(() -> !screen.get().initialBindTypes.isEmpty());
        return screen;
    }

    /** The bind button of the list row of that type. */
    private static Button bindButton(AccountManagerActivity activity, LoginType type) {
        String name = null;
        for (Span item : activity.accountItems) {
            name = item.length == type.value() ? activity.getString(item.start) : name;
        }
        for (int i = 0; i < activity.listContainer.getChildCount(); i++) {
            View row = activity.listContainer.getChildAt(i);
            TextView category = row.findViewById(R.id.tv_account_category);
            if (category != null && category.getText().toString().equals(name)) {
                return row.findViewById(R.id.bt_account_bind);
            }
        }
        return null;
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

    @Test
    public void searchedBookIsAddedToTheBookList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBookToListActivity.class)
                .putParcelableArrayListExtra("selected_books", new ArrayList<SelectBookState>());
        final AddBookToListActivity activity = Robolectric.buildActivity(AddBookToListActivity.class, intent).setup().get();
        final RecyclerView shelf = activity.findViewById(R.id.recyclerview_booklist);
        waitFor(() -> shelf.getAdapter() != null && childWith(shelf, R.id.fl_search_bar) != null);
        childWith(shelf, R.id.fl_search_bar).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("search_for_add_list", false));
        // the search screen hands back the key it was given
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("search_key", "Lighthouse"));
        shadowOf(Looper.getMainLooper()).idle();
        final View results = activity.getSupportFragmentManager().findFragmentByTag("searchbooks").getView();
        final RecyclerView list = findRecycler(results);
        waitFor(() -> list.getAdapter() != null && bookRow(list) != null);
        assertTrue(sent(stub, "Lighthouse"));
        bookRow(list).performClick();
        activity.onRightClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<SelectBookState> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selected_books");
        assertEquals(1, picked.size());
        assertEquals("1001", picked.get(0).getBook().bookId);
    }

    private static View childWith(RecyclerView list, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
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

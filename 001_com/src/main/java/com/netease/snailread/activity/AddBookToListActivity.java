/*
 * Lets the user pick books, keeping two ordered maps keyed by bookId: selectedBooks, which holds
 * the books passed in by the caller, and toSelectBooks, which holds the books picked in this
 * session. The shelf fragment is shown first, and a search fragment replaces it when a screen
 * started with request code 200 returns a keyword. Each fragment receives the same two map
 * objects, the same listener and the same 100-book flag. Both maps survive recreation through the
 * saved bundle. Pressing done returns only toSelectBooks.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.netease.snailread.R;
import com.netease.snailread.adapter.AddBooksOnShelfAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.fragment.AddOnShelfBooksFragment;
import com.netease.snailread.fragment.AddSearchBooksFragment;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.viewmodel.SelectBookState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class AddBookToListActivity extends BaseActivity {

    private RelativeLayout mainLayout;
    /**
     * Keyed by bookId, so a duplicate id in an incoming list keeps only its last state, while
     * insertion order is preserved for display.
     */
    private LinkedHashMap<String, SelectBookState> selectedBooks = new LinkedHashMap<String, SelectBookState>();
    /**
     * Its values alone become the "selected_books" result in finishWithSelection; selectedBooks is
     * never returned.
     */
    LinkedHashMap<String, SelectBookState> toSelectBooks = new LinkedHashMap<String, SelectBookState>();
    private Fragment currentFragment;
    /**
     * Read from the launching intent on every creation, including recreation, because it is not
     * written to the saved bundle.
     */
    private boolean addToMoments=false;

    private AddBooksOnShelfAdapter.OnActionListener listener  = new AddBookSelectListener(this);
    private AddBooksOnShelfAdapter.OnActionListener momentsListener = new AddBookResultListener(this) ;

    /**
     * A null list adds no extra, so onCreate leaves selectedBooks empty.
     */
    public static void start(Activity context, int requestCode, ArrayList<SelectBookState> selectBookStates) {
        Intent intent = new Intent(context, AddBookToListActivity.class);
        if (selectBookStates != null)
            intent.putParcelableArrayListExtra("selected_books", selectBookStates);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity restores both maps from the bundle, while a fresh launch can only
        // fill selectedBooks, from the intent.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selected_books")) {
                ArrayList<SelectBookState> list = savedInstanceState.getParcelableArrayList("selected_books");
                if (list != null && list.size() > 0) {
                    for (SelectBookState state : list)
                        selectedBooks.put(state.getBook().bookId, state);
                }
            }
            toSelectBooks.clear();
            if (savedInstanceState.containsKey("to_select_books")) {
                ArrayList<SelectBookState> list = savedInstanceState.getParcelableArrayList("to_select_books");
                if (list != null && list.size() > 0) {
                    for (SelectBookState state : list)
                        toSelectBooks.put(state.getBook().bookId, state);
                }
            }
        } else {
            if (getIntent().hasExtra("selected_books")) {
                ArrayList<SelectBookState> list = getIntent().getParcelableArrayListExtra("selected_books");
                if (list != null && list.size() > 0) {
                    for (SelectBookState state : list)
                        selectedBooks.put(state.getBook().bookId, state);
                }
            }
        }
        addToMoments  = getIntent().getBooleanExtra("key_add_book_to_moments", false) ;

        setContentView(R.layout.activity_add_book_to_list);
        findViews();
        initTitleBar();

        // The flag passed to setSelectable is true once both maps together hold 100 or more books.
        AddOnShelfBooksFragment fragment = AddOnShelfBooksFragment.newInstance();
        if (addToMoments){
            fragment.setActionListener(momentsListener);
        }else {
            fragment.setActionListener(listener);
        }
        fragment.setSelectedStates(selectedBooks);
        fragment.setBookStates(toSelectBooks);
        fragment.setShowHeader(addToMoments);
        // at most 100 books can be selected
        fragment.setSelectable((selectedBooks.size() + toSelectBooks.size()) >= 100);
        replaceFragment(fragment, "shelfbook");
    }

    /**
     * The transaction is committed asynchronously, but currentFragment is set at once, so
     * updateSelectedCount can reach the new fragment before it is attached; no back stack entry is
     * added.
     */
    private void replaceFragment(Fragment frag, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_container, frag, tag);
        ft.commit();
        currentFragment = frag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * An empty map is saved as an empty list, which onCreate then skips because of its size check.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ArrayList<SelectBookState> selectedList = new ArrayList<SelectBookState>();
        if (selectedBooks.size() > 0) {
            selectedList.addAll(selectedBooks.values());
        }
        outState.putParcelableArrayList("selected_books", selectedList);

        ArrayList<SelectBookState> toSelectList = new ArrayList<SelectBookState>();
        if (toSelectBooks.size() > 0) {
            toSelectList.addAll(toSelectBooks.values());
        }
        outState.putParcelableArrayList("to_select_books", toSelectList);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing or empty "search_key" leaves the current fragment unchanged.
        if (resultCode == RESULT_OK && requestCode == 200) {
            String searchKey = null;
            if (data != null) {
                searchKey = data.getStringExtra("search_key");
            }
            if (!TextUtils.isEmpty(searchKey)) {
                this.showSearchResults(searchKey);
            }

        }
    }

    private void initTitleBar() {
        setBackIcon();
        tvTitle.setText(R.string.activity_addbook_tolist_title);
        tvTitleBelow.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.activity_addbook_tolist_done);
        tvRight.setTextColor(SkinManager.getSkinResources().getColorList("new_neutralcolor_colorlist"));
        if (addToMoments){
            tvRight.setVisibility(View.GONE);
            tvTitle.setText(R.string.activity_add_book_to_moments_title);
            tvTitleBelow.setVisibility(View.GONE);
        }

        updateSelectedCount();
    }

    @Override
    protected void onRightClick() {
        EventTracker.logEvent("", new String[0]);
        finishWithSelection();
    }

    @Override
    protected void onLeftClick() {
        EventTracker.logEvent("", new String[0]);
        super.onLeftClick();
    }

    @Override
    public void onBackPressed() {
        EventTracker.logEvent("", new String[0]);
        super.onBackPressed();
    }

    private void findViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.activity_layout_main);
    }


    /**
     * Called from initTitleBar before any fragment exists; both instanceof checks then fail and
     * only the subtitle is set. For example, 3 preselected plus 97 newly picked books show 100 and
     * pass true to setSelectable.
     */
    final void updateSelectedCount() {
        int selected = selectedBooks.size();
        int selectedSize = selected + toSelectBooks.size();
        String prompt = String.format(getString(R.string.activity_addbook_tolist_title_below), selectedSize);
        tvTitleBelow.setText(prompt);

        if (currentFragment instanceof AddOnShelfBooksFragment) {
            ((AddOnShelfBooksFragment) currentFragment).setSelectable(selectedSize >= 100);
        } else if (currentFragment instanceof AddSearchBooksFragment) {
            ((AddSearchBooksFragment) currentFragment).setSelectable(selectedSize >= 100);
        }
    }

    private void showSearchResults(String keyword) {
        // An existing search fragment just runs the new query; otherwise a new one is set up like
        // the shelf fragment and replaces it, dropping the shelf view.
        if (currentFragment != null && currentFragment instanceof AddSearchBooksFragment) {
            ((AddSearchBooksFragment) currentFragment).search(keyword);
        } else {
            AddSearchBooksFragment fragment = AddSearchBooksFragment.newInstance(keyword);
            if (addToMoments){
                fragment.setActionListener(momentsListener);
            }else {
                fragment.setActionListener(listener);
            }
            fragment.setSelectedStates(selectedBooks);
            fragment.setBookStates(toSelectBooks);
            fragment.setShowHeader(addToMoments);
            fragment.setSelectable(selectedBooks.size() + toSelectBooks.size() >= 100);
            replaceFragment(fragment, "searchbooks");
        }
    }

    /**
     * The result is RESULT_OK even when toSelectBooks is empty, in which case an empty list is
     * returned.
     */
    private void finishWithSelection() {
        Intent data = new Intent();

        ArrayList<SelectBookState> list = new ArrayList<SelectBookState>();
        if (toSelectBooks.size() > 0) {
            Collection<SelectBookState> values = toSelectBooks.values();
            for (SelectBookState state : values) {
                list.add(state);
            }
        }

        data.putParcelableArrayListExtra("selected_books", list);
        this.setResult(Activity.RESULT_OK, data);

        finish();
    }
}

/*
 * Hosts the book-list management screen: it turns off the base layout, sets its own content view
 * and puts a BookListManagerFragment into R.id.fragment_container.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.netease.snailread.R;
import com.netease.snailread.fragment.BookListManagerFragment;

public class BookListManageActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BookListManageActivity.class);
        context.startActivity(intent);
    }

    private Fragment managerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_manager);
        initViews();
        // A new fragment is created on each onCreate, and replace leaves only it in the container.
        managerFragment = new BookListManagerFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, managerFragment);
        fragmentTransaction.commit();
    }

    private void initViews() {
    }
}

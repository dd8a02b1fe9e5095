/*
 * Popup menu subclass that shows a vertical RecyclerView of the owner's book-list items. The
 * hosting context must implement BookListNavigationListener: onContentInflated checks this and
 * throws otherwise, and the constructor casts the context to that type for the adapter. Clicks on
 * the close icon go to the owning BookListMenu.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.adapter.BookListMenuNavigationAdapter;
import com.netease.snailread.listener.BookListNavigationListener;

class BookListNavigationMenu extends PopupMenu {

    final BookListMenu owner;

    BookListNavigationMenu(BookListMenu owner, Context context, int layoutRes, int gravity) {
        super(context, layoutRes, gravity);
        this.owner = owner;
        // the content was inflated by the super constructor, before owner was set
        RecyclerView recycleView = (RecyclerView) menuContainer.findViewById(R.id.recycler_view_book_list_menu_navigation);
        // The adapter gets owner.items, which BookListMenu sets in its constructor before it
        // creates this menu.
        BookListMenuNavigationAdapter adapter = new BookListMenuNavigationAdapter(context, owner.items, (BookListNavigationListener) context);
        recycleView.setAdapter(adapter);
        menuContainer.findViewById(R.id.iv_close).setOnClickListener(owner);
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.AnimationPopup;
    }

    @Override
    protected void onContentInflated(View view) {
        if (!(context instanceof BookListNavigationListener)) {
            throw new RuntimeException("mContext is an illegal params");
        }
        RecyclerView recycleView = (RecyclerView) view.findViewById(R.id.recycler_view_book_list_menu_navigation);

        // Sets a vertical list layout only. The adapter needs owner, so it is attached in the
        // constructor.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recycleView.setLayoutManager(layoutManager);
    }
}

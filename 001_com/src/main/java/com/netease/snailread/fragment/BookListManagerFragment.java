/*
 * Lets the logged-in user manage their own book lists: a grouped list of book lists whose header
 * holds a horizontal strip of recently read books, plus top-bar buttons to leave or to create a
 * new list. onCreate builds the history lists and their adapter and registers a
 * BookListManagerCallback with DataRepository, and onCreateView then builds the views. refreshData
 * runs from onResume and when the fragment becomes visible; it sends shelf and book list requests
 * and keeps the returned request ids in fields. Helper classes such as BookStateClickListener,
 * BookListItemListener and BookListSelectCallback are given this fragment. onDestroy cancels the
 * loading dialog, unregisters the callback and drops the view and list references.
 */
package com.netease.snailread.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.BookListEditActivity;
import com.netease.snailread.activity.BookListManageActivity;
import com.netease.snailread.activity.LoginActivity;
import com.netease.snailread.adapter.BookListInCategoryAdapter;
import com.netease.snailread.adapter.base.GroupWrapRecyclerViewBaseAdapter.BookGroup;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.LoadingDialog;
import com.netease.snailread.view.ThreeItemPopup;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书单管理
 */
public class BookListManagerFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private RecyclerView readHistoryList;
    private RecyclerView bookListRecycler;
    /**
     * Displays readHistory, the same list object passed to it in initData.
     */
    private BookStateAdapter readHistoryAdapter;
    BookListInCategoryAdapter categoryAdapter;
    private TextView readHistoryTitle;
    private TextView readHistoryEmpty;
    List<BookState> readHistory;

    BookShelf bookShelf;
    List<BookState> pendingHistory;

    private LoadingDialog loadingDialog;
    private ThreeItemPopup deleteDialog;

    /**
     * -1 until refreshData stores the shelf sync request id here, which happens when the cache has
     * no normal states.
     */
    int syncRequestId = -1;
    int shelfRequestId;
    int historyRequestId;
    int quickViewRequestId = -1;
    /**
     * reloadBookLists sends these wrappers to DataRepository for book state sync.
     */
    List<BLWrapper> bookListWrappers = new ArrayList<>();
    Map<Integer, Long> pendingDeletes = new HashMap<>();
    BookState selectedBook;

    /**
     * requestOwnerBookLists sends a request only while this is -1, so later refreshes send none
     * until it is set back to -1.
     */
    int requestId = -1;
    int pendingRequestId = -1;
    private Map<Integer, BLWrapper> positionWrappers = new HashMap<>();

    BookGroup<BLWrapper, String> defaultGroup;
    BookGroup<BLWrapper, String> pinnedGroup;
    List<BookGroup<BLWrapper, String>> groups;

    /**
     * Built at field initialisation with this fragment, before onCreate runs.
     */
    private OnBookStateClickListener bookStateClickListener = new BookStateClickListener(this);
    private ResponseCallback dataChangeListener = new BookListManagerCallback(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booklist_manager, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible with the views in place triggers a remote refresh. onResume also
        // refreshes, so one appearance can refresh twice.
        if (isVisibleToUser && getView() != null) {
            refreshData(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume when the visibility hint is set, and always when hosted by
        // BookListManageActivity.
        if (getUserVisibleHint() || getActivity() instanceof BookListManageActivity) {
            refreshData(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // References are cleared before super.onDestroy, so code that reaches readHistory,
        // readHistoryList or categoryAdapter after this point finds null.
        readHistoryList = null;
        readHistoryAdapter = null;
        readHistory = null;
        pendingHistory = null;
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        categoryAdapter = null;
        // Matches the addListener in initData, so the repository stops calling back into this
        // fragment once it is destroyed.
        DataRepository.getInstance().removeListener(dataChangeListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                getActivity().finish();
                break;
            case R.id.tv_right:
                if (!UserSession.getInstance().isLoggedIn()) {
                    // A user who is not logged in gets the login screen, started for a result with
                    // request code 0, instead of the editor.
                    LoginActivity.launchForResult(getActivity(), 0);
                } else {
                    BookListEditActivity.start(getActivity());
                }
                break;
        }
    }

    /**
     * Runs from onCreate, when the fragment is attached; BookStateAdapter's constructor calls
     * getResources, which needs that.
     */
    private void initData() {
        pendingHistory = new ArrayList<>();
        readHistory = new ArrayList<>();
        readHistoryAdapter = new BookStateAdapter(getActivity(), readHistory, 1);
        DataRepository.getInstance().addListener(dataChangeListener);
    }

    private void initViews(View rootView) {
        this.rootView = rootView;
        TextView top_left = (TextView) rootView.findViewById(R.id.tv_left);
        top_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.base_top_bar_back_ic), null, null, null);
        top_left.setOnClickListener(this);
        TextView top_right = (TextView) rootView.findViewById(R.id.tv_right);
        top_right.setText(R.string.booklist_manager_create_new);
        top_right.setTextColor(getResources().getColor(R.color.booklist_manager_new_booklist_text_color));
        top_right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.create_new_booklist), null, null, null);
        top_right.setCompoundDrawablePadding(JsonUtils.dpToPx(getActivity(), 5.0F));
        top_right.setOnClickListener(this);
        // The header is inflated without a parent and handed to categoryAdapter as a header view,
        // not placed in the fragment layout.
        View topHeader = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_booklist_manager, null);
        readHistoryTitle = (TextView) topHeader.findViewById(R.id.tv_read_history);
        readHistoryEmpty = (TextView) topHeader.findViewById(R.id.tv_read_history_null);
        readHistoryList = (RecyclerView) topHeader.findViewById(R.id.recycler_view_read_history);
        readHistoryList.setLayoutManager(createHorizontalLayoutManager());
        readHistoryList.setHasFixedSize(true);
        readHistoryList.setAdapter(readHistoryAdapter);
        readHistoryAdapter.setClickListener(bookStateClickListener);
        categoryAdapter = new BookListInCategoryAdapter(getContext(), R.layout.list_item_booklist_manager, R.layout.list_item_group_title_book_shelf);
        categoryAdapter.addHeaderView(topHeader);
        categoryAdapter.setOnActionListener(new BookListItemListener(this));
        // groups survives view recreation, so a rebuilt adapter receives the existing list rather
        // than a new empty one.
        if (groups == null) {
            groups = new ArrayList<>();
        }
        categoryAdapter.setGroups(groups);
        bookListRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerview_booklist);

        // A grid with span count 1 lays items out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        bookListRecycler.setLayoutManager(layoutManager);
        bookListRecycler.setAdapter(categoryAdapter);
    }

    /**
     * Expects the views to exist, since a logged-out call goes straight to
     * updateHistoryVisibility, which touches the history views.
     */
    public void refreshData(boolean needRemote) {
        if (UserSession.getInstance().isLoggedIn()) {
            shelfRequestId = DataRepository.getInstance().requestShelf(2);
            historyRequestId = DataRepository.getInstance().requestShelf(1);
            // With needRemote, each of the two cached state kinds is queued when already present
            // or fetched when absent: normal states use enqueueBooks(2) or a shelf sync whose id
            // goes to syncRequestId, and timed states use enqueueBooks(1) or prepareBatch(1).
            if (needRemote){
                if(BookStateCache.getInstance().hasNormalStates()){
                    BookStateCache.getInstance().enqueueBooks(2);
                } else {
                    syncRequestId = BookStateCache.getInstance().requestShelfSync();
                }
                if(BookStateCache.getInstance().hasTimedStates()){
                    BookStateCache.getInstance().enqueueBooks(1);
                } else {
                    BookStateCache.getInstance().prepareBatch(1);
                }
            }
        } else {
            updateHistoryVisibility();
        }
        // Runs whether or not a user is logged in.
        requestOwnerBookLists();
    }

    private void requestOwnerBookLists() {
        if (UserSession.getInstance().isLoggedIn()) {
            if (requestId == -1) {
                showLoading(true);
                // Shows the loading dialog before the request; showLoading(false) in
                // reloadBookLists is the matching hide in this class.
                requestId = DataRepository.getInstance().requestCachedBookListsOfScope(UserSession.getInstance().getToken(), VisibilityScope.OWNER);
            }
        } else {
            // With no user logged in, the groups are emptied in place and redrawn, so no book
            // lists remain on screen.
            if(groups != null){
                groups.clear();
            }
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A horizontal layout makes the history strip scroll sideways.
     */
    public RecyclerView.LayoutManager createHorizontalLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return layoutManager;
    }

    /**
     * Both branches call updateHistoryVisibility, so the outcome depends only on whether
     * readHistory is empty.
     */
    final void refreshReadHistoryView() {
        if (pendingHistory == null || pendingHistory.size() == 0 || readHistory == null || readHistory.size() == 0) {
            updateHistoryVisibility();
        } else {
            updateHistoryVisibility();
        }
    }

    private void updateHistoryVisibility() {
        // Requires readHistory and the header views to be non-null, so it must not run after
        // onDestroy.
        if (readHistory.size() > 0) {
            readHistoryEmpty.setVisibility(View.GONE);
            readHistoryList.setVisibility(View.VISIBLE);
            // Only the visible case notifies the adapter; the hidden strip is not rebound.
            readHistoryAdapter.notifyDataSetChanged();
        } else {
            readHistoryEmpty.setVisibility(View.VISIBLE);
            readHistoryList.setVisibility(View.GONE);
        }
    }

    final void showDeleteDialog(BLWrapper wrapper) {
        if (wrapper == null) {
            return;
        }

        // Book lists of type 1 or 2 get no delete dialog.
        int type = wrapper.getBookList().getType();
        if (type == 1 || type == 2) {
            return;
        }
        deleteDialog = ThreeItemPopup.create(getContext())
                .setTitle(R.string.booklist_manager_delete_prompt)
                .setConfirmText(R.string.book_shelf_edit_remove)
                .setCancelText(R.string.book_shelf_edit_cancel)
                .setOnItemClickListener(new BookListSelectCallback(this, wrapper)).show();

        // Anchored at rootView, which initViews set.
        deleteDialog.showAt(rootView);
    }

    // An empty history also counts as changed
    final boolean hasHistoryChanged(List<BookState> states, BookShelf shelf) {
        // Returns true when either input or the shelf's books are null, when the sizes differ, or
        // at the first index whose bookIds differ; for example [a,b] against [a,c] returns true at
        // index 1, while [a,b] against [a,b] returns false.
        boolean changed = true;
        List<BookState> books;
        if (states != null && shelf != null && (books = shelf.getBooks()) != null && states.size() == books.size()) {
            int count = states.size();
            for (int i = 0; i < count; i++) {
                BookState myState = states.get(i);
                BookState itemState = books.get(i);
                // Each bookId in states must be non-null for equals to be called on it.
                if (!myState.bookId.equals(itemState.bookId)) {
                    return true;
                }
                changed = false;
            }
        }
        return changed;
    }

    final void showLoading(boolean show) {
        if (show) {
            // A new dialog is created when none exists or the old one is not showing; a dialog
            // already on screen is reused, so show does not stack a second one.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = LoadingDialog.create(getContext());
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                // cancel hides the dialog but keeps the reference, so the next show request
                // creates a fresh one.
                loadingDialog.cancel();
            }
        }
    }

    final void reloadBookLists() {
        // Redraws, hides the loading dialog and, for a logged-in user, asks DataRepository to sync
        // book states for every wrapper in bookListWrappers.
        categoryAdapter.notifyDataSetChanged();
        showLoading(false);
        if (UserSession.getInstance().isLoggedIn()){
            DataRepository.getInstance().requestBookStateSync(bookListWrappers, UserSession.getInstance().getToken());
        }
    }

    interface OnBookStateClickListener {
        void onBookStateClick(View view, int position, int listType, BookState state);
    }

    /**
     * Adapter for the horizontal history strip; it binds each BookState to a cover image and title
     * and reports taps through a BookListItemClickListener.
     */
    class BookStateAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<BookState> states;
        int listType;
        private int coverWidth;

        OnBookStateClickListener clickListener;

        public BookStateAdapter(Context context, List<BookState> states, int listType) {
            this.context = context;
            this.states = states;
            this.listType = listType;
            // Cover width in pixels, read once from dimens and used to request covers at that
            // size.
            this.coverWidth = BookListManagerFragment.this.getResources().getDimensionPixelSize(R.dimen.book_shelf_cover_width);
        }

        public void setClickListener(OnBookStateClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public BookStateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_booklist_item_horizontal, null);
            return new BookStateViewHolder(view);
        }

        public void bindItem(BookStateViewHolder holder, int position) {
            BookState state = states.get(position);
            if (state != null) {
                // The cover is reloaded only when the URL changed or no drawable is present, so
                // rebinding a row for the same book keeps its image.
                if (!holder.cover.isCurrentUrl(state.coverPath) || holder.cover.getDrawable() == null) {
                    holder.cover.setImageBitmapSkipLayout(null, true);
                    holder.cover.setIconUrl(ImageUrlHelper.toSizedUrl(state.coverPath, coverWidth));
                }
                holder.nameView.setText(state.title);
                // A new listener on each bind captures the current position and state.
                holder.itemView.setOnClickListener(new BookListItemClickListener(this, position, state));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BookStateViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (states != null) {
                count = states.size();
            }
            // At most 20 books are shown; for example, 35 states give 20 items.
            if (count > 20) {
                count = 20;
            }
            return count;
        }

        class BookStateViewHolder extends RecyclerView.ViewHolder {

            UrlImageView cover;
            TextView nameView;

            public BookStateViewHolder(View view) {
                super(view);
                cover = (UrlImageView) view.findViewById(R.id.iv_book_cover);
                // FIT_XY stretches the cover to the view's bounds.
                cover.setScaleType(ImageView.ScaleType.FIT_XY);
                cover.setImageNeedBackground(true);
                cover.setProperty(2, -1, -1, 2, 0);

                nameView = (TextView) view.findViewById(R.id.tv_book_name);
            }

        }
    }


}

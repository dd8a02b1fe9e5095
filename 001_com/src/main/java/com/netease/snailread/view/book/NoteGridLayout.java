/*
 * Shows notes grouped into sections as a pull-to-refresh grid, with an optional header row per
 * group and a floating copy of that header laid over the top of the list. setNotes takes the group
 * list, and rebuildItems turns it into a flat adapter index: a placeholder at 0 when headers are
 * on, then, for each group whose tags list is non-null, a header row followed by the group's
 * notes. The adapter's lookup methods walk the groups again to map a position back to its group,
 * note or row. updateHeaderOnScroll rebinds the floating header from the topmost visible row and
 * slides it up as a group's last row leaves. Cell binding loads thumbnails through the shared
 * dispatcher, or, while paused, queues the position for notifyPendingPositions to replay.
 */
package com.netease.snailread.view.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.snailread.R;
import com.netease.snailread.bitmap.loader.TaskDispatcher;
import com.netease.snailread.bitmap.loader.TaskCallback;
import com.netease.snailread.bitmap.loader.TaskManager;
import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.template.BitmapCache;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.AutoWrapLayout;
import com.netease.snailread.view.NoPreAnimGridLayoutManager;
import com.netease.view.PullToRefreshRecyclerView;
import com.netease.view.RecyclerViewWrapper;
import com.netease.view.ShadowImageView;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The inner adapter reads this class's flags and lists directly at bind time, so a flag change
 * reaches rows that are already bound only after they are bound again.
 */
public class NoteGridLayout extends RelativeLayout {

    public interface OnItemClickListener {
        void onItemClick(View v, int position, TagGroup group, BookTag note, int column);
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(View v);
    }

    public interface OnLabelClickListener {
        void onLabelClick(View v, String label);
    }

    public interface OnPullToRefreshListener {
        void onRefresh();
    }

    private Context context;

    /**
     * Group list shown by the grid. setNotes keeps the caller's list by reference and empties the
     * one it held before, and release sets it to null.
     */
    private List<TagGroup> notes = new ArrayList<TagGroup>();

    PullToRefreshRecyclerView refreshLayout;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;

    NoteAdapter adapter;

    /**
     * Number of columns; it also sets the item spacing, the view cache size and the fill count for
     * a group's last row.
     */
    private int spanCount = 2;
    private boolean useStaggered = false;

    // positions whose binding was deferred while paused
    private Stack<Integer> pendingPositions = new Stack<Integer>();

    /**
     * Receives finished thumbnails from TaskManager; cell holders register their callbacks on it
     * when they bind.
     */
    TaskDispatcher bitmapLoader;
    /**
     * While true, cells skip thumbnail work and their positions are queued in pendingPositions;
     * notifyPendingPositions replays them once it is false again.
     */
    boolean paused = false;

    /**
     * Turns on the placeholder at position 0 and one header row per group. Every index computation
     * in the adapter adds these offsets, so a change needs rebuildItems before the list is
     * notified.
     */
    private boolean showHeaders = false;
    private boolean categoryMode = false;
    private boolean showYear = false;
    boolean showCover = false;
    private boolean showRightCount = false;
    boolean showLabels = false;

    /**
     * Checked by requestLoadMore: while false, a request is only recorded in pendingLoadMore
     * instead of starting the refresh.
     */
    boolean loaded = false;
    boolean pendingLoadMore = false;

    OnItemClickListener itemClickListener;
    OnHeaderClickListener headerClickListener;
    OnLabelClickListener labelClickListener;
    OnPullToRefreshListener pullToRefreshListener;

    private View headerView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView rightTitleView;
    private TextView noteCountView;
    private TextView noteRightCountView;
    private TextView subNoteCountView;
    private AutoWrapLayout labelLayout;
    private UrlImageView coverView;

    /**
     * Pixel width passed to ImageUrlHelper for cover images, read once from resources in init.
     */
    private int coverWidth;

    /**
     * Width from the last onSizeChanged, or 0 before the first one; getItemWidth divides it among
     * the columns.
     */
    private int viewWidth;

    /**
     * Sum of the list's left and right margins, subtracted from viewWidth before the width is
     * split into columns.
     */
    private int horizontalPadding;

    /**
     * Passed to the bitmap cache and to TaskManager with every thumbnail request.
     */
    private int screenWidth;

    /**
     * Shared by the floating header's title view and cover view.
     */
    private View.OnClickListener clickListener = new HeaderClickHandler(this);

    /**
     * Ids of every note in setNotes order, without repeats. getNoteIdsInOrder returns this same
     * list object, and setNotes clears and refills it in place, so later calls change what callers
     * hold.
     */
    private ArrayList<Long> noteIds;

    public NoteGridLayout(Context context) {
        super(context);
        init(context);
    }

    public NoteGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoteGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Empties the groups in place and resets the adapter's index. The position map must be cleared
     * before rebuildItems, because rebuildItems only adds entries. The count must be rebuilt
     * before notifyDataSetChanged so the list reads the new size.
     */
    public void clearNotes() {
        if (notes != null) {
            notes.clear();
        }
        pendingPositions.clear();
        adapter.clearPositionMap();
        adapter.rebuildItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Detaches the scroll and bitmap listeners and drops the loader and the list. Nothing may be
     * done after this: binding a cell or calling the adapter lookups would reach the nulled loader
     * or list.
     */
    public void release() {
        recyclerView.clearOnScrollListeners();
        bitmapLoader.clearListeners();
        bitmapLoader = null;
        notes.clear();
        notes = null;
        pendingPositions.clear();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    public void setOnLabelClickLitener(OnLabelClickListener listener) {
        this.labelClickListener = listener;
    }

    public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
        this.pullToRefreshListener = listener;
    }

    /**
     * Starts the pull-to-refresh spinner only once the view is loaded; an earlier call sets
     * pendingLoadMore instead. A call made while already refreshing is dropped.
     */
    public void requestLoadMore() {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            if (loaded) {
                refreshLayout.setRefreshing();
            } else {
                pendingLoadMore = true;
            }
        }
    }

    public void completeRefresh() {
        if (refreshLayout != null) {
            refreshLayout.onRefreshComplete();
        }
    }

    public boolean isRefreshing() {
        if (refreshLayout != null) {
            return refreshLayout.isRefreshing();
        } else {
            return false;
        }
    }

    public void setEmptyViewVisible(boolean visible) {
        if (refreshLayout != null) {
            RecyclerViewWrapper wrapper = (RecyclerViewWrapper) refreshLayout.getRefreshableView();
            wrapper.setEmptyViewVisibility(visible);
        }
    }

    /**
     * Enabling allows pulling from the top only; disabling turns the gesture off entirely.
     */
    public void setPullToRefreshEnable(boolean enable) {
        if (refreshLayout != null) {
            refreshLayout.setMode(enable ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Runs from every constructor. The cover width, loader and screen width are set before
     * initRecyclerView, which builds the list and the floating header that the later setters
     * touch.
     */
    void init(Context context) {
        this.context = context;
        coverWidth = getResources().getDimensionPixelSize(R.dimen.note_manage_title_cover_width);

        bitmapLoader = new TaskDispatcher();
        screenWidth = DeviceNetworkUtil.getScreenWidth(context);
        pendingPositions.clear();

        initRecyclerView();
    }

    /**
     * Builds the list inside the pull-to-refresh wrapper with an empty-state layout. The list is
     * added before the floating header, so the header is drawn above it.
     */
    void initRecyclerView() {
        refreshLayout = new PullToRefreshRecyclerView(context);
        refreshLayout.setOnRefreshListener(new RefreshHandler(this));
        RecyclerViewWrapper wrapper = (RecyclerViewWrapper) refreshLayout.getRefreshableView();
        wrapper.setEmptyView(R.layout.layout_note_empty);
        recyclerView = wrapper.getRecyclerView();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.note_manage_layout_padding_left);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.note_manage_layout_padding_right);
        // Stored so getItemWidth can subtract the margins from the full view width.
        horizontalPadding = params.leftMargin + params.rightMargin;
        addView(refreshLayout, params);

        adapter = new NoteAdapter();
        recyclerView.setAdapter(adapter);
        // Removing the listener first keeps it registered only once if this runs again.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);

        initHeader();
        refreshLayout.setOnViewLoadedListener(new ViewLoadedHandler(this));
    }

    // floating section header drawn above the list
    private void initHeader() {
        // Uses the same layout as the in-list header rows, so the overlay looks like the row it
        // covers.
        headerView = LayoutInflater.from(context).inflate(R.layout.book_note_grid_header, null);
        headerView.setBackgroundColor(getResources().getColor(R.color.app_main_bg_color));
        headerView.setClickable(true);
        titleView = (TextView) headerView.findViewById(R.id.tv_header);
        titleView.setOnClickListener(clickListener);
        rightTitleView = (TextView) headerView.findViewById(R.id.tv_header_right);
        subTitleView = (TextView) headerView.findViewById(R.id.tv_sub_title);
        labelLayout = (AutoWrapLayout) headerView.findViewById(R.id.lv_labels);
        labelLayout.setVisibility(View.GONE);
        labelLayout.setOnExtendStateChangedListener(new ExpandStateHandler(this));
        coverView = (UrlImageView) headerView.findViewById(R.id.iv_book_cover);
        coverView.setImageNeedBackground(true);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Same cover settings that NoteViewHolder applies to the in-list header rows.
        coverView.setProperty(2, -1, -1, 2, 0);
        coverView.setOnClickListener(clickListener);
        noteCountView = (TextView) headerView.findViewById(R.id.tv_note_count);
        noteRightCountView = (TextView) headerView.findViewById(R.id.tv_note_right_count);
        subNoteCountView = (TextView) headerView.findViewById(R.id.tv_sub_note_count);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.note_manage_layout_padding_left);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.note_manage_layout_padding_right);
        // The header as a whole takes no clicks or focus; only the title and cover react, through
        // clickListener.
        headerView.setClickable(false);
        headerView.setFocusable(false);
        // Starts invisible; updateHeaderOnScroll raises the alpha once a group has scrolled under
        // the top edge.
        headerView.setAlpha(0);
        addView(headerView, params);
    }

    /**
     * Group currently shown in the floating header. Every bindHeader call updates it, and setNotes
     * resets it to null through bindHeader.
     */
    TagGroup selectedNoteGroup = null;

    /**
     * Fills the floating header for a group. A null group blanks the texts and shows a count of 0.
     * In category mode the chapter title goes in the title and the group label in the subtitle;
     * otherwise the label is the title.
     */
    private void bindHeader(String chapterTitle, TagGroup group) {
        selectedNoteGroup = group;
        if (categoryMode) {
            titleView.setText(chapterTitle == null ? "" : chapterTitle);
            subTitleView.setText(group != null ? group.getLabel() : "");
            subTitleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(group != null ? group.getLabel() : "");
            subTitleView.setText("");
            subTitleView.setVisibility(View.GONE);
        }

        // Exactly one count view stays visible: the sub count when there is a cover in category
        // mode, the right-hand count when there is a cover otherwise, and the main count when
        // there is no cover.
        if (showCover) {
            if (categoryMode) {
                noteCountView.setVisibility(View.GONE);
                noteRightCountView.setVisibility(View.GONE);
                subNoteCountView.setVisibility(View.VISIBLE);
                subNoteCountView.setText(String.format(getResources().getString(R.string.note_category_item_count),
                        (group != null ? group.getTagCount() : 0)));
            } else {
                noteCountView.setVisibility(View.GONE);
                noteRightCountView.setVisibility(View.VISIBLE);
                subNoteCountView.setVisibility(View.GONE);
                noteRightCountView.setText(String.format(getResources().getString(R.string.note_category_item_count),
                        (group != null ? group.getTagCount() : 0)));
            }
        } else {
            noteCountView.setVisibility(View.VISIBLE);
            noteRightCountView.setVisibility(View.GONE);
            subNoteCountView.setVisibility(View.GONE);
            noteCountView.setText(String.format(getResources().getString(R.string.note_category_item_count),
                    (group != null ? group.getTagCount() : 0)));
        }

        if (showYear) {
            // Appends a fixed suffix character to the group's year.
            rightTitleView.setText(group == null ? "" : (group.year + "\u5e74"));
            rightTitleView.setVisibility(View.VISIBLE);
        } else {
            rightTitleView.setText("");
            rightTitleView.setVisibility(View.GONE);
        }

        if (showCover) {
            // Clears the previous bitmap first, so a group without stateText shows no stale cover.
            coverView.setImageBitmapSkipLayout(null, true);
            if (group != null && !TextUtils.isEmpty(group.stateText)) {
                coverView.setIconUrl(ImageUrlHelper.toSizedUrl(group.stateText, coverWidth));
            }
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setIconUrl(null);
            coverView.setVisibility(View.GONE);
        }

        labelLayout.removeAllViews();
        // Labels are rebuilt from tagNames each time and the group's own expand state is restored.
        // The in-list header rows differ: they always start collapsed.
        if (group != null && group.tagNames != null && group.tagNames.size() > 0) {
            for (String label : group.tagNames) {
                View labelView = createLabelView(label);
                labelLayout.addView(labelView);
            }
            labelLayout.setVisibility(View.VISIBLE);
            labelLayout.setExpand(group.isExpanded());
        } else {
            labelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width is kept; it sets the size of cells bound after this.
        viewWidth = w;
    }

    /**
     * Stores the column count and the header flag, then applies them to the layout manager. A
     * changed header flag moves adapter positions only after the next rebuildItems, for example
     * from setNotes or clearNotes.
     */
    public void setColumns(int columns, boolean staggerMode, boolean showHeaders) {
        this.spanCount = columns;
        this.useStaggered = false;
        this.showHeaders = showHeaders;
        updateLayoutManager();
    }

    /**
     * Affects the floating header and header rows bound after the call. headerHeight is reset
     * because the options change which header views are visible, and so the header's measured
     * height.
     */
    public void setDisplayOptions(boolean categoryMode, boolean showYear, boolean showRightCount, boolean showCover,
            boolean showLabel) {
        this.categoryMode = categoryMode;
        this.showYear = showYear;
        this.showRightCount = showRightCount;
        this.showCover = showCover;
        this.showLabels = showLabel;
        subTitleView.setVisibility(categoryMode ? View.VISIBLE : View.GONE);
        rightTitleView.setVisibility(showYear ? View.VISIBLE : View.GONE);
        headerHeight = 0;
    }

    /**
     * Replaces the data and resets all derived state: the floating header is hidden and blanked,
     * deferred positions are dropped, the position map and item count are rebuilt, and noteIds is
     * refilled. When a different list is passed, the previous one is emptied, so callers must not
     * keep using it. A negative scrollTo skips scrolling; otherwise the scroll is posted to the
     * list's queue instead of running now.
     */
    public void setNotes(List<TagGroup> notes, int scrollTo) {
        if (this.notes != null && this.notes != notes) {
            this.notes.clear();
        }
        if (headerView != null) {
            headerView.setAlpha(0.0f);
            bindHeader("", null);
        }
        pendingPositions.clear();
        this.notes = notes;
        adapter.clearPositionMap();
        adapter.rebuildItems();
        adapter.notifyDataSetChanged();
        if (scrollTo >= 0) {
            recyclerView.post(new ScrollToPositionTask(this, scrollTo));
        }

        if (noteIds == null) {
            noteIds = new ArrayList<Long>();
        }
        noteIds.clear();
        // The contains check keeps only the first occurrence of an id that appears in several
        // groups, so the ids stay in first-seen order.
        if (notes != null && notes.size() > 0) {
            for (TagGroup group : notes) {
                if (group.tags != null) {
                    for (BookTag tag : group.tags) {
                        if (!noteIds.contains(tag.tagId)) {
                            noteIds.add(tag.tagId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scrolls to the top when the id is not found, because findNotePosition then returns 0.
     */
    public void scrollToNote(long noteId) {
        int position = findNotePosition(noteId);
        recyclerView.scrollToPosition(position);
    }

    /**
     * Rebuilds the flat position by walking the groups in the same order as rebuildItems. Example
     * with headers on, group A of 3 notes and group B of 2: start at 1 for the placeholder; A's
     * header (position 1) bumps the counter to 2, so A's notes are 2, 3 and 4; B's header at 5
     * bumps it to 6, and B's second note is 7.
     */
    private int findNotePosition(long noteId) {
        synchronized (notes) {
            if (notes != null && notes.size() > 0) {
                int position = showHeaders ? 1 : 0;
                for (TagGroup group : notes) {
                    // Groups with a null tags list are skipped, because rebuildItems gives them no
                    // rows and no header.
                    if (group.tags != null) {
                        if (showHeaders) {
                            position++;
                        }
                        for (BookTag tag : group.tags) {
                            if (tag.tagId == noteId) {
                                return position;
                            }
                            position++;
                        }
                    }
                }
            }
        }
        return 0;
    }

    public ArrayList<Long> getNoteIdsInOrder() {
        return noteIds;
    }

    /**
     * Reuses the current manager when it is already the wanted kind and only updates its span
     * count. A new grid manager gets the span size lookup before it is set on the list. The view
     * cache grows with the column count, for example 12 views for 2 columns.
     */
    void updateLayoutManager() {
        if (useStaggered) {
            if (layoutManager == null || !(layoutManager instanceof StaggeredGridLayoutManager)) {
                layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
            } else {
                ((StaggeredGridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
            ((StaggeredGridLayoutManager) layoutManager).setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        } else {
            if (layoutManager == null || !(layoutManager instanceof GridLayoutManager)) {
                NoPreAnimGridLayoutManager manager = new NoPreAnimGridLayoutManager(context, spanCount);
                manager.setSpanSizeLookup(new SpanSizeHandler(this));
                layoutManager = manager;
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
            } else {
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        }
        recyclerView.setItemViewCacheSize(6 * spanCount);
    }

    /**
     * Builds one tappable label chip, capped at 90dp wide and one line with an ellipsis; each chip
     * passes its own label text to the click handler.
     */
    private View createLabelView(String labelName) {
        TextView labelView = new TextView(context);
        labelView.setMaxWidth(JsonUtils.dpToPx(context, 90));
        labelView.setMaxLines(1);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setText(labelName);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = JsonUtils.dpToPx(context, 3);
        int paddingV = JsonUtils.dpToPx(context, 1);
        labelView.setPadding(padding, paddingV, padding, paddingV);
        labelView.setTextColor(getResources().getColor(R.color.label_fg_color_1));
        labelView.setBackgroundResource(R.drawable.note_label_bg);
        labelView.setClickable(true);
        labelView.setOnClickListener(new LabelClickHandler(this, labelName));
        return labelView;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init registers it.
     */
    private RecyclerView.OnScrollListener scrollListener = new ScrollHandler(this);

    /**
     * Measured height of the floating header, read lazily on scroll; 0 means measure it again.
     */
    private int headerHeight = 0;

    /**
     * Replays deferred cell bindings newest first, since the stack pops the last position pushed,
     * and stops early if paused is set. Each notifyItemChanged makes the list bind the cell again,
     * this time loading its thumbnail.
     */
    final void notifyPendingPositions() {
        while (!pendingPositions.empty() && !paused) {
            int position = pendingPositions.pop();
            adapter.notifyItemChanged(position);
        }
    }

    // keeps the floating header in sync with the first visible group and pushes it up
    // while the last row of that group scrolls out
    final void updateHeaderOnScroll() {
        // Measured here rather than in initHeader because the header has no measured height until
        // it has been laid out.
        if (headerHeight <= 0) {
            headerHeight = headerView.getMeasuredHeight();
        }
        // The list's first child is its topmost visible row.
        View child = recyclerView.getChildAt(0);
        if (child != null) {
            int position = recyclerView.getChildAdapterPosition(child);
            // The placeholder row is at the top, so no group has scrolled under the edge and the
            // overlay stays hidden.
            if (position == 0) {
                headerView.setAlpha(0.0f);
            } else if (adapter.getItemViewType(position) == NoteAdapter.TYPE_HEADER) {
                // When the first group's header row sits at the top, within 2px, the real row is
                // visible and the overlay would duplicate it.
                if (position == 1 && child.getTop() >= -2) {
                    headerView.setAlpha(0.0f);
                } else {
                    headerView.setAlpha(1.0f);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
                // A header row at the top means no push-up is in progress, so any offset left from
                // an earlier scroll is undone.
                params.topMargin = 0;
                headerView.setLayoutParams(params);
                TagGroup group = adapter.getNoteGroupAt(position);
                if (group != null && group.getTagCount() > 0) {
                    BookTag tag = group.tags.get(0);
                    bindHeader(tag.beginTitle != null ? tag.beginTitle : "", group);
                }
            } else if (adapter.getItemViewType(position) == NoteAdapter.TYPE_CELL) {
                // Acts only once the top cell's bottom edge has moved above the header's height,
                // where the overlay would cover part of that row.
                if (child.getBottom() < headerHeight) {
                    TagGroup group = adapter.getNoteGroupAt(position);
                    if (group != null && group.getTagCount() > 0) {
                        BookTag tag = group.tags.get(0);
                        bindHeader(tag.beginTitle != null ? tag.beginTitle : "", group);
                    }
                    // In a group's last row the overlay follows the row out. With headerHeight 120
                    // and the row's bottom at 60, alpha becomes 0.5 and topMargin becomes -60, so
                    // the header slides up and fades as the next group's header row approaches.
                    if (adapter.isLastRowItem(position)) {
                        float fraction = child.getBottom() * 1.0f / headerHeight;
                        headerView.setAlpha(fraction);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
                        if (child.getHeight() > headerHeight) {
                            params.topMargin = child.getBottom() - headerHeight;
                        } else {
                            params.topMargin = child.getBottom() - headerHeight;
                        }
                        headerView.setLayoutParams(params);
                    } else {
                        headerView.setAlpha(1.0f);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
                        params.topMargin = 0;
                        headerView.setLayoutParams(params);
                    }
                }
            }
        }
    }

    /**
     * Returns the adapter position and top offset of the topmost visible row, or null when the
     * list has no children.
     */
    private Pair<Integer, Integer> getCurrentLevelPosition() {
        View view = recyclerView.getChildAt(0);
        if (view == null)
            return null;
        int position = recyclerView.getChildAdapterPosition(view);
        return new Pair<Integer, Integer>(position, view.getTop());
    }

    /**
     * On a header row getNoteAt returns null, so the group's first note is used instead. The
     * placeholder has no group and yields null.
     */
    public BookTag getCurrentFirstVisibleNote() {
        if (recyclerView != null && adapter != null) {
            View view = recyclerView.getChildAt(0);
            if (view != null) {
                int position = recyclerView.getChildAdapterPosition(view);
                BookTag tag = adapter.getNoteAt(position);
                if (tag == null && position >= 0) {
                    TagGroup group = adapter.getNoteGroupAt(position);
                    if (group != null && group.getTagCount() > 0) {
                        tag = group.tags.get(0);
                    }
                }
                return tag;
            }
        }
        return null;
    }

    /**
     * Keeps no copy of the data. The item count and header positions are precomputed by
     * rebuildItems, while group and note lookups walk notes on each call. Every change to notes or
     * showHeaders must therefore be followed by clearPositionMap, rebuildItems and a notify.
     */
    class NoteAdapter extends RecyclerView.Adapter {

        public static final int TYPE_CELL = 1;
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_HEADER_OUT = 2;

        final NoteGridLayout noteGridLayout = NoteGridLayout.this;

        /**
         * Cached size from rebuildItems; it is not recomputed from notes.
         */
        private int itemCount;

        // adapter position of a group header -> group index
        Map<Integer, Integer> positionMap = new HashMap<Integer, Integer>();

        public void clearPositionMap() {
            if (positionMap != null) {
                positionMap.clear();
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so an id follows the slot, not the note.
            return position;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

            // Lets header and placeholder rows span every column when a staggered manager is used.
            setFullSpan((NoteViewHolder) holder);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createNoteViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindViewHolder((NoteViewHolder) viewHolder, position);

        }

        /**
         * Counts rows and records header positions. Example with headers: groups of 3 and 2 notes
         * give the placeholder at 0, header 1 mapped to group 0, notes 2 to 4, header 5 mapped to
         * group 1, notes 6 and 7, and itemCount 8. Without headers the count is just 5. Existing
         * map entries are not removed here.
         */
        public void rebuildItems() {
            int count = showHeaders ? 1 : 0;
            if (notes != null) {
                for (int i = 0; i < notes.size(); i++) {
                    TagGroup group = notes.get(i);
                    List<BookTag> groupTags = group.tags;
                    if (groupTags != null) {
                        if (showHeaders) {
                            positionMap.put(count, i);
                            count++;
                        }
                        count += groupTags.size();
                    }
                }
            }
            itemCount = count;
        }

        /**
         * The placeholder is a bare View; headers and cells are inflated against the parent so
         * their layout params apply.
         */
        public NoteViewHolder createNoteViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER_OUT) {
                View view = new View(context);
                return new NoteViewHolder(view, TYPE_HEADER_OUT);
            } else if (viewType == TYPE_HEADER) {
                View view = LayoutInflater.from(context).inflate(R.layout.book_note_grid_header, parent, false);
                return new NoteViewHolder(view, viewType);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.book_note_grid_item, parent, false);
                return new NoteViewHolder(view, viewType);
            }
        }

        /**
         * Chooses the binding by the type at this position rather than by the holder's stored
         * type.
         */
        public void bindViewHolder(NoteViewHolder viewHolder, int position) {
            final int itemType = getItemViewType(position);
            if (itemType == TYPE_HEADER_OUT) {
                // The click handler is wired only if a header listener is already set when the row
                // binds.
                if (headerClickListener != null) {
                    viewHolder.itemView.setOnClickListener(new ItemClickHandler(this, viewHolder));
                }

            } else if (itemType == TYPE_HEADER) {
                TagGroup group = getNoteGroupAt(position);
                if (group != null) {
                    if (categoryMode) {
                        // The chapter title comes from the group's first note.
                        if (group.getTagCount() > 0) {
                            BookTag tag = group.tags.get(0);
                            String chapterTitle = tag.beginTitle != null ? tag.beginTitle : "";
                            viewHolder.titleView.setText(chapterTitle);
                        }
                        viewHolder.subTitleView.setText(group.getLabel());
                        viewHolder.subTitleView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.titleView.setText(group.getLabel());
                        viewHolder.subTitleView.setText("");
                        viewHolder.subTitleView.setVisibility(View.GONE);
                    }
                    if (showCover) {
                        viewHolder.setCoverUrl(group.stateText);
                        viewHolder.coverView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.setCoverUrl(null);
                        viewHolder.coverView.setVisibility(View.GONE);
                    }
                    if (showYear) {
                        viewHolder.rightTitleView.setText(group.year + "\u5e74");
                        viewHolder.rightTitleView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.rightTitleView.setText("");
                        viewHolder.rightTitleView.setVisibility(View.GONE);
                    }
                    viewHolder.setNoteCount(group.getTagCount());
                    viewHolder.setLabels(group.tagNames, group.getTagCount());
                }
                // Unlike the floating header, rows here always start collapsed.
                if (group != null && viewHolder.labelLayout != null) {
                    group.bindLayout(viewHolder.labelLayout);
                    viewHolder.labelLayout.setExpand(false);
                }
            } else {
                BookTag tag = getNoteAt(position);
                if (tag != null) {
                    // Cells are square in the grid, because width and height both come from
                    // getItemWidth. The spacing is split into equal top and bottom margins.
                    int itemSpacing = getItemSpacing(spanCount);
                    int width = getItemWidth();
                    int height = getItemHeight();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.topMargin = itemSpacing / 2;
                    params.bottomMargin = itemSpacing / 2;
                    viewHolder.thumbView.setMinimumHeight(width);
                    viewHolder.container.setLayoutParams(params);

                    // INVISIBLE keeps the cell's space while the thumbnail is missing; setThumb
                    // shows it again.
                    viewHolder.thumbView.setVisibility(View.INVISIBLE);
                    if (!paused) {
                        // A cached bitmap is used directly only when isCacheEnabled is false for
                        // this note. Otherwise the bitmap is requested through TaskManager and
                        // delivered to this holder's callback through bitmapLoader.
                        Bitmap bitmap = BitmapCache.getInstance().getCachedBitmap(tag, height, height);
                        if (bitmap != null && !BitmapCache.getInstance().isCacheEnabled(tag, screenWidth)) {
                            viewHolder.setThumb(bitmap);
                        } else {
                            TaskManager.getInstance().executeBitmap(tag.tagId, screenWidth, height, height,
                                    bitmapLoader);
                            bitmapLoader.addListener(viewHolder.imageCallback);
                        }
                        // Holders are recycled, so this tag is set on each bind to name the note
                        // the holder now shows.
                        viewHolder.thumbView.setTag(tag.tagId);
                        if (itemClickListener != null) {
                            viewHolder.itemView.setOnClickListener(new ItemClickWrapper(this, viewHolder));
                            viewHolder.container.setOnClickListener(new NoteGridClickListener(this, viewHolder));
                        }
                    } else if (!pendingPositions.contains(position)) {
                        pendingPositions.push(position);
                    }
                }
            }
        }

        /**
         * Called from onViewAttachedToWindow and forwards to the base implementation first. It
         * uses the holder's layout position, and only staggered layout params carry a full-span
         * flag.
         */
        public void setFullSpan(NoteViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            int viewType = getItemViewType(holder.getLayoutPosition());

            if (lp != null && (viewType == TYPE_HEADER || viewType == TYPE_HEADER_OUT)
                    && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }

        /**
         * Looks up only the views of its own type, so the fields for other types stay null. For
         * example, thumbView is null for headers, which setThumb checks.
         */
        class NoteViewHolder extends RecyclerView.ViewHolder {
            int viewType;
            RelativeLayout container;
            ShadowImageView thumbView;
            TextView titleView;
            TextView subTitleView;
            TextView rightTitleView;
            TextView noteCountView;
            TextView noteRightCountView;
            TextView subNoteCountView;
            AutoWrapLayout labelLayout;
            UrlImageView coverView;
            final NoteAdapter noteAdapter = NoteAdapter.this;
            /**
             * Each holder owns one callback, which is added to bitmapLoader whenever the cell has
             * to load its thumbnail.
             */
            public TaskCallback imageCallback = new ThumbnailLoadListener(this);

            public NoteViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                if (viewType == TYPE_HEADER_OUT) {
                    // placeholder view, nothing to look up
                } else if (viewType == TYPE_HEADER) {
                    coverView = (UrlImageView) itemView.findViewById(R.id.iv_book_cover);
                    coverView.setImageNeedBackground(true);
                    coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                    coverView.setProperty(2, -1, -1, 2, 0);
                    titleView = (TextView) itemView.findViewById(R.id.tv_header);
                    rightTitleView = (TextView) itemView.findViewById(R.id.tv_header_right);
                    subTitleView = (TextView) itemView.findViewById(R.id.tv_sub_title);
                    labelLayout = (AutoWrapLayout) itemView.findViewById(R.id.lv_labels);
                    noteCountView = (TextView) itemView.findViewById(R.id.tv_note_count);
                    noteRightCountView = (TextView) itemView.findViewById(R.id.tv_note_right_count);
                    subNoteCountView = (TextView) itemView.findViewById(R.id.tv_sub_note_count);
                } else if (viewType == TYPE_CELL) {
                    container = (RelativeLayout) itemView.findViewById(R.id.layout_container);
                    thumbView = (ShadowImageView) itemView.findViewById(R.id.iv_thumb);
                }
            }

            /**
             * Ignores a null bitmap, which leaves the thumb invisible.
             */
            public void setThumb(Bitmap bitmap) {
                if (bitmap != null && thumbView != null) {
                    thumbView.setImageBitmap(bitmap);
                    thumbView.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Clears the old image first, because a recycled header row can still hold an earlier
             * group's cover; an empty url leaves the cover blank.
             */
            public void setCoverUrl(String url) {
                coverView.setImageBitmapSkipLayout(null, true);
                if (!TextUtils.isEmpty(url)) {
                    coverView.setIconUrl(ImageUrlHelper.toSizedUrl(url, coverWidth));
                }
            }

            /**
             * Keeps exactly one of the three count views visible. With a cover, category mode uses
             * the sub count and otherwise the right count. Without a cover, category mode still
             * picks the sub count, then showRightCount picks the right count, and otherwise the
             * main count is used.
             */
            public void setNoteCount(int count) {
                if (showCover) {
                    if (categoryMode) {
                        noteCountView.setVisibility(View.GONE);
                        noteRightCountView.setVisibility(View.GONE);
                        subNoteCountView.setVisibility(View.VISIBLE);
                        subNoteCountView.setText(String.format(
                                getResources().getString(R.string.note_category_item_count), count));
                    } else {
                        noteCountView.setVisibility(View.GONE);
                        noteRightCountView.setVisibility(View.VISIBLE);
                        subNoteCountView.setVisibility(View.GONE);
                        noteRightCountView.setText(String.format(
                                getResources().getString(R.string.note_category_item_count), count));
                    }
                } else {
                    if (categoryMode) {
                        noteCountView.setVisibility(View.GONE);
                        noteRightCountView.setVisibility(View.GONE);
                        subNoteCountView.setVisibility(View.VISIBLE);
                        subNoteCountView.setText(String.format(
                                getResources().getString(R.string.note_category_item_count), count));
                    } else if (showRightCount) {
                        noteCountView.setVisibility(View.GONE);
                        noteRightCountView.setVisibility(View.VISIBLE);
                        subNoteCountView.setVisibility(View.GONE);
                        noteRightCountView.setText(String.format(
                                getResources().getString(R.string.note_category_item_count), count));
                    } else {
                        noteCountView.setVisibility(View.VISIBLE);
                        noteRightCountView.setVisibility(View.GONE);
                        subNoteCountView.setVisibility(View.GONE);
                        noteCountView.setText(String.format(
                                getResources().getString(R.string.note_category_item_count), count));
                    }
                }
            }

            /**
             * Rebuilds the label chips from the list; a null or empty list leaves the layout
             * empty.
             */
            public void setLabels(List<String> labels, int count) {
                if (labelLayout != null) {
                    labelLayout.removeAllViews();
                    if (labels != null && labels.size() > 0) {
                        for (String label : labels) {
                            View view = createLabelView(label);
                            labelLayout.addView(view);
                        }
                    }
                }
            }
        }

        public NoteAdapter() {
        }

        /**
         * Example: viewWidth 1080, horizontalPadding 40 and 2 columns give 520 minus the 10dp
         * spacing. Before the first onSizeChanged, viewWidth is 0.
         */
        int getItemWidth() {
            return (viewWidth - horizontalPadding) / spanCount - getItemSpacing(spanCount);
        }

        /**
         * Denser grids get tighter spacing: 10dp for up to 2 columns, 3dp for 3 to 6, and 2dp
         * above 6.
         */
        int getItemSpacing(int columns) {
            if (columns > 6) {
                return JsonUtils.dpToPx(context, 2);
            } else if (columns > 2) {
                return JsonUtils.dpToPx(context, 3);
            } else {
                return JsonUtils.dpToPx(context, 10);
            }
        }

        /**
         * Square cells in the grid; staggered mode lets the content set the height.
         */
        int getItemHeight() {
            if (useStaggered) {
                return LayoutParams.WRAP_CONTENT;
            } else {
                return getItemWidth();
            }
        }

        public boolean isSectionHeader(int position) {
            int itemType = getItemViewType(position);
            return itemType == TYPE_HEADER_OUT || itemType == TYPE_HEADER;
        }

        // number of empty cells needed to complete the last row of a group, or -1
        public int getFillCount(int position) {
            // Only a cell that ends a group counts, meaning the last item or one followed by a
            // header, and only when headers are on. Example: 5 notes in 2 columns leave 5 % 2 = 1,
            // so 1 empty cell; 4 notes fill the row and give -1.
            if (!isSectionHeader(position) && position < getItemCount()) {
                if (showHeaders && (position == (getItemCount() - 1) || isSectionHeader(position + 1))) {
                    TagGroup group = getNoteGroupAt(position);
                    int number = group.getTagCount() % spanCount;
                    if (number > 0) {
                        return spanCount - number;
                    }
                }
            }
            return -1;

        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the placeholder, and header positions come only from positionMap as
            // filled by rebuildItems.
            if (showHeaders) {
                if (position == 0) {
                    return TYPE_HEADER_OUT;
                } else if (isCategoryPosition(position)) {
                    return TYPE_HEADER;
                }
            }
            return TYPE_CELL;
        }

        boolean isCategoryPosition(int position) {
            if (positionMap != null && positionMap.size() > 0) {
                return positionMap.keySet().contains(position);
            }
            return false;
        }

        /**
         * Subtracts each group's row count (its notes plus one header row) until the remaining
         * index goes negative. Example with headers, groups of 3 and 2: position 5 gives index 4,
         * group A leaves 0, group B leaves -3, so the result is B. Position 1, A's header, leaves
         * -4 and maps to A. Null groups and groups without tags are skipped, as in rebuildItems.
         */
        TagGroup getNoteGroupAt(int position) {
            if (getItemViewType(position) == TYPE_HEADER_OUT) {
                return null;
            }
            int count = showHeaders ? 1 : 0;
            for (int i = 0, index = position - count; i < notes.size(); i++) {
                TagGroup group = notes.get(i);
                if (group == null || group.tags == null) {
                    continue;
                }
                int tagCount = group.getTagCount();
                index -= tagCount + (showHeaders ? 1 : 0);
                if (index < 0) {
                    return group;
                }
            }
            return null;
        }

        /**
         * Converts the position into an index within its group, then compares rows. Example with 3
         * notes in 2 columns at position 4: index 3 minus A's 4 rows is -1, so the index in the
         * group is 3 - 1 = 2. The group has ceil(3/2) = 2 rows, and index 2 falls in row ceil(3/2)
         * = 2, the last one.
         */
        private boolean isLastRowItem(int position) {
            int itemType = getItemViewType(position);
            if (itemType == TYPE_HEADER_OUT || itemType == TYPE_HEADER) {
                return false;
            }

            int count = showHeaders ? 1 : 0;
            for (int i = 0, index = position - count; i < notes.size(); i++) {
                TagGroup group = notes.get(i);
                if (group == null || group.tags == null) {
                    continue;
                }
                int tagCount = group.getTagCount();
                index -= tagCount + (showHeaders ? 1 : 0);
                if (index < 0) {
                    index = group.getTagCount() + index;
                    int row = (int) Math.ceil(group.getTagCount() * 1.0 / spanCount);
                    int currentRow = (int) Math.ceil((index + 1) * 1.0 / spanCount);
                    return currentRow == row;
                }
            }
            return false;
        }

        /**
         * Same walk as getNoteGroupAt, where the negative remainder counts back from the end of
         * the group. Example: position 2 gives index 1, and 1 minus 4 is -3, so the tags index is
         * 3 - 3 = 0, the group's first note.
         */
        public BookTag getNoteAt(int position) {
            int itemType = getItemViewType(position);
            if (itemType == TYPE_HEADER_OUT || itemType == TYPE_HEADER) {
                return null;
            }
            int count = showHeaders ? 1 : 0;
            for (int i = 0, index = position - count; i < notes.size(); i++) {
                TagGroup group = notes.get(i);
                if (group == null || group.tags == null) {
                    continue;
                }
                int tagCount = group.getTagCount();
                index -= tagCount + (showHeaders ? 1 : 0);
                if (index < 0) {
                    return group.tags.get(group.getTagCount() + index);
                }
            }
            return null;
        }

    }
}

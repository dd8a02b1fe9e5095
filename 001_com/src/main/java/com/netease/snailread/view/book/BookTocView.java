/*
 * Shows a slide-in panel over the reader that lists either a book's table of contents or its
 * bookmarks, chosen by tabMode. show() wires the lists and animations the first time, then
 * loadData() starts a background task for the current tab. TocLoadTask copies the chapters,
 * numbers them and derives parent links, and also builds a tree-ordered copy; TocAdapter then
 * regroups whichever list is active into level-0 groups with deeper entries as children. A tap on
 * a chapter or bookmark goes through handleItemSelected, which hides the panel and reports the
 * target to the JumpActionListener. The fields toc, sortedToc, marks, currentHref and
 * scrollToCurrent are shared between the background tasks and the UI-thread code.
 */
package com.netease.snailread.view.book;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.book.cache2.BookUtils;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookChapter;
import com.netease.snailread.book.model.BookDetail;
import com.netease.snailread.book.model.BookMark;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.interpolator.BezierInterpolator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Holds both list views in one inflated layout: mainLayout is the sliding panel, and
 * backgroundView is the area beside it, which hides the panel when tapped.
 */
public class BookTocView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout sortLayout;
    private TextView chapterCountText;
    private TextView sortText;
    private TextView noMarkDescText;
    private ImageView sortImage;
    private JumpActionListener jumpListener;
    private BookDetail bookEntry;
    /**
     * Comes from bookEntry.getUrl() and is the key for every BookFacade lookup here.
     */
    String bookId;
    /**
     * Chapter id of the reading position. It picks the highlighted row and the initial scroll
     * target, and it is overwritten on each jump.
     */
    String currentHref;
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    private AlphaAnimation fadeInAnimation;
    AlphaAnimation fadeOutAnimation;
    /**
     * Book-order chapters with empty titles removed; TocLoadTask writes each entry's sequence and
     * parentId.
     */
    private List<BookChapter> toc;
    /**
     * The same entries reordered depth-first by appendChildren, with each sibling list reversed.
     * It is shown while sortDescending is set.
     */
    private List<BookChapter> sortedToc;
    /**
     * Written by MarkLoadTask on a worker thread and read by onItemClick; MarkAdapter keeps its
     * own copy.
     */
    private BookMark[] marks;
    private FlingRelativeLayout mainLayout;
    private View tocView;
    View backgroundView;
    TocAdapter tocAdapter;
    private MarkAdapter markAdapter;
    ExpandableListView tocList;
    private ListView markList;
    private View noTocView;
    private View noMarkView;
    private ImageView noMarkImage;
    private View sortBar;
    private final int scrollDuration = 50;
    // 0: table of contents, 2: bookmarks
    int tabMode = 0;
    private BookState bookState = null;
    /**
     * True until a toc load has been applied. Every hide resets it to true, so the next open
     * scrolls back to the current chapter.
     */
    private boolean scrollToCurrent = true;
    /**
     * When set, showPanel always hides the panel at once, without animation.
     */
    boolean jumpDisabled = false;
    /**
     * Guards the one-time list and animation setup in show().
     */
    private boolean initialized = false;
    private boolean sortDescending = false;
    private boolean pageFlipVertical = false;
    /**
     * Only when this is true does getGroupView wire up the expand/fold indicator.
     */
    private boolean showIndicator = false;
    private Context context;

    /**
     * Inflates the layout right away; the list views are wired later, in show().
     */
    public BookTocView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BookTocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Sets up the lists and animations on first use, then loads the current tab
     */
    public void show() {
        // initListViews must run before loadData, which uses tocList and markList, and
        // createAnimations must run before showAnimated or hideAnimated can be used.
        if (!initialized) {
            initListViews();
            createAnimations();
            initialized = true;
        }
        loadData();
    }


    /**
     * Both slides move the panel by one full parent width, in from the left edge or out to it,
     * over 400 ms with an ease-out-expo curve. The fade-in takes 300 ms and the fade-out 400 ms.
     */
    private void createAnimations() {
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, 0f);
        slideInAnimation.setInterpolator(BezierInterpolator.easeOutExpo());
        slideInAnimation.setDuration(400);

        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_PARENT, 0f);
        slideOutAnimation.setInterpolator(BezierInterpolator.easeOutExpo());
        slideOutAnimation.setDuration(400);

        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(300);

        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setDuration(400);

    }

    /**
     * Needs show() to have been called first, because fadeInAnimation is created there. scrollX is
     * reset because showInstant or a fling may have left the panel offset.
     */
    public void showAnimated() {
        fadeInAnimation.setAnimationListener(new TocAnimationListener(this));
        setVisibility(View.VISIBLE);
        if (getTocViewScrollX() != 0) {
            setTocViewScrollX(0);
        }
        backgroundView.setVisibility(View.VISIBLE);
        backgroundView.setAlpha(1);
        mainLayout.setVisibility(View.VISIBLE);
        backgroundView.startAnimation(fadeInAnimation);
        mainLayout.startAnimation(slideInAnimation);
    }

    /**
     * Makes the panel visible but scrolled one screen width away, with a fully transparent
     * background. Callers can then bring it in step by step with setTocViewScrollX and
     * setBackGroundAlpha.
     */
    public void showInstant() {
        setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.VISIBLE);
        setTocViewScrollX(getResources().getDisplayMetrics().widthPixels);
        backgroundView.setAlpha(0f);
    }

    /**
     * The value is stored so that initListViews can apply it again. The empty-bookmarks hint gets
     * separate text for vertical page flipping.
     */
    public void setPageFlipDirection(boolean flipVertical) {
        pageFlipVertical = flipVertical;
        if (noMarkDescText != null) {
            noMarkDescText.setText(flipVertical ? R.string.book_toc_have_no_tag_desc_vertical : R.string.book_toc_have_no_tag_desc);
        }
    }

    public void setBackGroundEnable(boolean enabled) {
        backgroundView.setEnabled(enabled);
    }

    public boolean isTocVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Alpha changes only while the background is visible, so a hidden background stays untouched.
     */
    public void setBackGroundAlpha(float alpha) {
        if (backgroundView.getVisibility() == VISIBLE) {
            backgroundView.setAlpha(alpha);
        }
    }

    public void setTocViewScrollX(int value) {
        mainLayout.setScrollX(value);
    }

    public int getTocViewScrollX() {
        return mainLayout.getScrollX();
    }

    private void hideInstant() {
        mainLayout.setVisibility(GONE);
        backgroundView.setEnabled(false);
        backgroundView.setVisibility(GONE);
        setVisibility(GONE);
    }

    /**
     * The background is disabled first so that taps during the slide-out do not start another
     * hide. Any cleanup after the animation is left to the listeners attached here.
     */
    private void hideAnimated() {
        backgroundView.setEnabled(false);
        slideOutAnimation.setAnimationListener(new TocHideAnimationListener(this));
        fadeOutAnimation.setAnimationListener(new TouchGestureHelper(this));
        mainLayout.setVisibility(GONE);
        mainLayout.startAnimation(slideOutAnimation);
    }

    /**
     * Inflates book_toc_view into this layout and looks up the views that do not depend on list
     * data.
     */
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contView = layoutInflater.inflate(R.layout.book_toc_view, null);
        ViewGroup.LayoutParams contParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contView, contParams);

        mainLayout = (FlingRelativeLayout) findViewById(R.id.main_layout);
        noMarkDescText = (TextView) findViewById(R.id.text_no_mark_desc);
        tocView = findViewById(R.id.tocView);
        tocView.setOnClickListener(this);
        backgroundView = findViewById(R.id.right);
        backgroundView.setOnClickListener(this);
        // Tab switches on this control go to a listener that holds this view. The same control is
        // passed to mainLayout for both directions.
        final SlideSwitch ss = ((SlideSwitch) findViewById(R.id.ss_category));
        ss.setOnSwitchChangedListener(new TocSlideSwitchListener(this));
        mainLayout.setDirectionViews(ss, ss);

        sortBar = mainLayout.findViewById(R.id.rl_sort);
        chapterCountText = (TextView) sortBar.findViewById(R.id.tv_total_chapter_count);

        sortLayout = (LinearLayout) sortBar.findViewById(R.id.sort_layout);
        sortText = (TextView) sortBar.findViewById(R.id.sort_text);
        sortImage = (ImageView) sortBar.findViewById(R.id.sort_image);
        sortLayout.setOnClickListener(this);
    }

    /**
     * An empty href falls back to the chapter saved in the local book state. This needs
     * setBookEntry to have run first, or bookState is still null.
     */
    public void setCurrentHref(String href) {
        if (TextUtils.isEmpty(href)) {
            currentHref = bookState.chapterId;
        } else {
            this.currentHref = href;
        }
    }

    /**
     * Initializes resources and views common to the toc and mark list
     */
    private void initListViews() {
        // The built-in group arrow is removed. Group and child taps go to separate listeners, and
        // the bookmark list uses this class's onItemClick.
        tocList = (ExpandableListView) findViewById(R.id.list_toc);
        tocList.setGroupIndicator(null);
        tocList.setOnGroupClickListener(new TocGroupClickListener(this));
        tocList.setOnChildClickListener(new TocChildClickListener(this));
        markList = (ListView) findViewById(R.id.list_mark);
        markList.setOnItemClickListener(this);
        noTocView = findViewById(R.id.no_toc);
        noMarkView = findViewById(R.id.no_mark);
        noMarkImage = (ImageView) findViewById(R.id.no_mark_img);

        initFlingListener();
        // Applies the stored page-flip direction again now that the lists exist.
        setPageFlipDirection(pageFlipVertical);
    }

    /**
     * Hook up the fling listener on the main layout
     */
    public void initFlingListener() {
        mainLayout.setLeftDirectionListener(new TocFlingListener(this));
    }

    /**
     * Set the listener to handle jumps
     *
     * @param listener listener for handling jumps
     */
    public void setJumpActionListener(JumpActionListener listener) {
        this.jumpListener = listener;
    }

    /**
     * Set the book entry.
     *
     * @param bookEntry book
     */
    public void setBookEntry(BookDetail bookEntry) {
        // bookEntry must be non-null. The saved reading state is read from BookFacade
        // synchronously here.
        this.bookEntry = bookEntry;
        this.bookId = bookEntry.getUrl();
        bookState = BookFacade.getLocalState(bookId);
    }

    /**
     * Hides the panel. It slides out when the flag is set and jumps are not disabled, unless the
     * jump listener intercepts; otherwise it is hidden at once.
     *
     * @param disJump whether to hide with the slide-out animation
     */
    public void showPanel(boolean disJump) {
        // Hides the panel despite the name. Example: disJump true, jumpDisabled false and no
        // listener leads to hideAnimated. If the listener intercepts, the panel stays visible, yet
        // onTocHidden still runs.
        scrollToCurrent = true;
        if (disJump && !jumpDisabled) {
            if (jumpListener == null || !jumpListener.interceptJump()) {
                hideAnimated();
            }
        } else {
            hideInstant();
        }
        onTocHidden();
    }

    public void hideToc() {
        scrollToCurrent = true;
        hideInstant();
        onTocHidden();
    }

    /**
     * Empty hook that runs after every hide request.
     */
    public void onTocHidden() {

    }

    /**
     * Handler for selected item from ToC or Mark list
     *
     * @param item {@link BookChapter} or {@link BookMark} instance
     */
    void handleItemSelected(Object item) {
        // A jump listener must be set. Chapters whose pageTotal is 100, which loadToc sets for
        // downloaded chapters, slide out with animation; all other chapters are hidden at once.
        if (item == null) {
            return;
        }
        if (item instanceof BookChapter) {
            final BookChapter selectedItem = (BookChapter) item;
            if (selectedItem.pageTotal != 100) {
                showPanel(false);
            } else {
                showPanel(true);
            }
            String chapterId = selectedItem.chapterId;
            int chapterIndex = selectedItem.index;
            // A null id or an index of -1 skips the jump, but the panel has already been hidden.
            if (chapterId != null && chapterIndex != -1) {
                currentHref = chapterId;
                jumpListener.onChapterSelected(chapterId, chapterIndex);
            }

        } else if (item instanceof BookMark) {
            showPanel(true);
            BookMark selectedItem = (BookMark) item;
            String chapterId = selectedItem.chapterId;
            int chapterIndex = selectedItem.chapterIndex;
            int paragraph = selectedItem.paragraph;
            int word = selectedItem.word;
            // Marks with status 3 are also passed to onMarkSelected, before the position jump
            // below.
            if (3 == selectedItem.status) {
                jumpListener.onMarkSelected(selectedItem);
            }
            if (chapterId != null && chapterId.length() > 0) {
                currentHref = chapterId;
                // Passes gotoHistory as false for every bookmark jump.
                jumpListener.onPositionSelected(chapterId, chapterIndex, paragraph, word, false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the bookmark list is wired to this handler. The bounds check uses the marks field,
        // which a newer load may have replaced since the adapter copied its array.
        switch (tabMode) {
            case 2:
                EventTracker.trackReader1_20(currentHref, bookId);
                if (marks != null && position < marks.length) {
                    BookMark mark = marks[position];
                    if (mark != null) {
                        handleItemSelected(mark);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the contents of the tab selected by the user
     */
    final void loadData() {
        // Each adapter is created once and reused. Each call starts a fresh load task on the
        // shared thread pool; if the pool rejects it, the error is logged and the list keeps its
        // previous contents. This method hides only the other tab's views, and the task's
        // post-execute shows this tab's views.
        switch (tabMode) {
            case 0:
                if (tocAdapter == null) {
                    tocAdapter = new TocGroupExpandListener(this);
                    tocList.setAdapter(tocAdapter);
                }
                try {
                    new TocLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (RejectedExecutionException e) {
                    Logger.error("BookTocView", "" + e.getMessage());
                }
                markList.setVisibility(View.GONE);
                noMarkView.setVisibility(View.GONE);
                break;
            case 2:
                if (markAdapter == null) {
                    markAdapter = new MarkAdapter();
                    markList.setAdapter(markAdapter);
                }
                try {
                    new MarkLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (RejectedExecutionException e) {
                    Logger.error("BookTocView", "" + e.getMessage());
                }
                tocList.setVisibility(View.GONE);
                noTocView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls the toc list so that the first child of the given group comes into view.
     *
     * @param selectedGroup the position of the group
     */
    void scrollToGroup(int selectedGroup) {
        // Example: the list is 800 px high and the first child's row ends at 860 px, so the list
        // scrolls 60 px in 50 ms.
        final long packedPos = ExpandableListView.getPackedPositionForGroup(selectedGroup);
        final int flatPos = tocList.getFlatListPosition(packedPos);
        View selectedView = getChildAtPosition(tocList, flatPos);
        if (selectedView == null) {
            return;
        }
        // A group with no children has nothing to reveal.
        if (tocList.getExpandableListAdapter().getChildrenCount(selectedGroup) <= 0) {
            return;
        }

        int nextPos = flatPos + 1;
        View nextView = getChildAtPosition(tocList, nextPos);
        int viewHeight = tocList.getMeasuredHeight();
        if (nextView != null) {
            int delta = nextView.getBottom() - viewHeight;
            if (delta > 0) {
                // the first child is cut off at the bottom
                tocList.smoothScrollBy(delta, 50);
            }
        } else {
            // The first child is not laid out yet. The list scrolls past the group row's overflow
            // plus 10 px, and a runnable checks the child's position again 50 ms later.
            int delta = Math.max(0, selectedView.getBottom() - viewHeight) + 10;
            tocList.smoothScrollBy(delta, 50);
            // the first child has no view yet, so adjust again after the scroll
            tocList.postDelayed(new ScrollAdjustRunnable(this, nextPos, viewHeight), 50);
        }
    }

    /**
     * Get the toc from {@link #bookEntry}
     *
     * @return list of {@link BookChapter}
     */
    private List<BookChapter> getToc() {
        // Copies into a new list, so removing entries does not touch the book's own list, although
        // the BookChapter objects are shared.
        List<BookChapter> chapters = new ArrayList<BookChapter>();
        if (bookEntry.getChapters() != null) {
            chapters.addAll(bookEntry.getChapters());
        }
        return chapters;
    }

    /**
     * Removes items with empty titles from the table of contents.
     */
    private void removeEmptyItems() {
        // Removes entries whose title is null or empty.
        List<BookChapter> toc = this.toc;
        if (toc != null && toc.size() > 0) {
            for (int i = 0; i < toc.size(); i++) {
                BookChapter page = toc.get(i);
                if (page.title == null || page.title.length() == 0) {
                    toc.remove(page);
                    // Steps back so the entry that moved into the freed slot is checked. Example:
                    // for [A, "", B], removal at 1 sets i to 0, and the next pass checks B at 1.
                    i--;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A background tap hides with animation. The sort toggle only swaps between the two lists
        // loadToc already built; it starts no new load.
        switch (v.getId()) {
            case R.id.right:
                showPanel(true);
                break;
            case R.id.sort_layout:
                sortDescending = !sortDescending;
                sortText.setText(sortDescending ? R.string.book_toc_sort_asc_text : R.string.book_toc_sort_desc_text);
                EventTracker.logEvent("", new String[]{});
                tocAdapter.setData(sortDescending ? sortedToc : toc, currentHref);
                tocAdapter.notifyDataSetChanged();
                // Posted so the selection reset runs after the list has laid out the new data.
                tocList.post(new ResetSelectionRunnable(this));
                break;
        }
    }

    /**
     * Through the parent and position, get the child View at a specific position in the parent View
     *
     * @param parent   An instance of the AdapterView containing child nodes
     * @param position The index of the child view to be specified
     * @return The child View at the specified position
     */
    public static View getChildAtPosition(AdapterView parent, int position) {
        // Maps an adapter position to a visible child by offsetting from the first visible
        // position. Example: the first visible position is 10, so position 13 maps to child 3, and
        // that child is returned if it really reports 13. The fallback treats the position as a
        // raw child index. Positions off screen give null.
        View child;
        if (parent == null) {
            return null;
        }
        int count = parent.getChildCount();
        if (count == 0) {
            return null;
        }
        int location = position - parent.getPositionForView(parent.getChildAt(0));
        child = location < 0 || location >= count ? null : parent.getChildAt(location);
        if (child != null && parent.getPositionForView(child) == position) {
            return child;
        }
        return (position < count ? parent.getChildAt(position) : null);
    }

    /**
     * Receives jumps chosen in the panel. interceptJump lets the host keep the panel from sliding
     * out.
     */
    public interface JumpActionListener {
        void onChapterSelected(String chapterId, int chapterIdx);

        void onPositionSelected(String chapterId, int chapterIndex, int paragraphIndex, int wordIndex, boolean gotoHistory);

        void onMarkSelected(BookMark selectedItem);

        boolean interceptJump();
    }

    /**
     * Fetches the active bookmarks off the UI thread and applies them in onPostExecute on the UI
     * thread.
     */
    private class MarkLoadTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            return loadMarks(params);
        }

        @Override
        protected void onPostExecute(Void res) {
            applyMarks(res);
        }

        protected Void loadMarks(Context... params) {
            marks = BookFacade.getActiveBookMarks(bookId);
            return null;
        }

        protected void applyMarks(Void res) {
            // Results from a load that finished after the user switched tabs are not shown.
            if (tabMode == 2) {
                if (markAdapter != null) {
                    markAdapter.setMarks(marks);
                    markAdapter.notifyDataSetChanged();
                }
                if (marks != null && marks.length != 0) {
                    noMarkView.setVisibility(View.GONE);
                    markList.setVisibility(View.VISIBLE);
                } else {
                    noMarkView.setVisibility(View.VISIBLE);
                    markList.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * AsyncTask responsible for loading the table of contents from {@link #bookEntry}
     *
     * @see #loadData()
     */
    class TocLoadTask extends AsyncTask<Context, Void, Integer> {

        private TocLoadTask() {
        }

        @Override
        protected Integer doInBackground(Context... params) {
            return loadToc(params);
        }

        @Override
        protected void onPostExecute(Integer res) {
            applyToc(res);
        }

        /**
         * Returns a target three rows above the current chapter, clamped at 0. Example: i = 10
         * gives 7, and i = 2 gives 0. It stays -1 when the chapter is not found or scrolling is
         * off.
         */
        protected Integer loadToc(Context... params) {
            int scrollToPos = -1;
            toc = getToc();
            if (toc != null && toc.size() > 0) {
                removeEmptyItems();
                Map<String, BookCatalog> bookMap = BookFacade.getCatalogMap(bookId);
                List<BookChapter> toc = BookTocView.this.toc;
                final int size = toc.size();

                // Maps each level to the sequence of the entry that last opened that level.
                // Example: levels 0,1,1,0,1 give parentIds -1,0,0,-1,3.
                Map<Integer, Integer> parentMap = new HashMap<Integer, Integer>();
                HashMap<Integer, List<BookChapter>> entriesMap = new HashMap<Integer, List<BookChapter>>();
                BookChapter prev = null;
                for (int i = 0; i < size; i++) {
                    BookChapter pageRef = toc.get(i);
                    pageRef.sequence = i;
                    if (prev != null && pageRef.level > prev.level) {
                        parentMap.put(pageRef.level, prev.sequence);
                    }
                    if (parentMap.containsKey(pageRef.level)) {
                        pageRef.parentId = parentMap.get(pageRef.level);
                    } else {
                        pageRef.parentId = -1;
                    }

                    List<BookChapter> chapters = entriesMap.get(pageRef.parentId);
                    if (chapters == null) {
                        chapters = new ArrayList<BookChapter>();
                        entriesMap.put(pageRef.parentId, chapters);
                    }
                    // Inserting at the front reverses each sibling list, and appendChildren relies
                    // on that for the descending order.
                    chapters.add(0, pageRef);

                    // Chapters found in the catalog get 100 if downloaded and 0 if not; chapters
                    // missing from the catalog keep their previous value.
                    if (bookMap != null) {
                        BookCatalog catalog = bookMap.get(pageRef.chapterId);
                        if (catalog != null) {
                            pageRef.pageTotal = catalog.downloaded ? 100 : 0;
                        }
                    }

                    if (scrollToCurrent && currentHref != null && currentHref.equals(pageRef.chapterId)) {
                        scrollToPos = i > 3 ? i - 3 : 0;
                    }
                    prev = pageRef;
                }

                // Continuing the example above, the roots are [3,0] and the children are 0:[2,1]
                // and 3:[4], so sortedToc comes out as 3,4,0,2,1.
                sortedToc = new ArrayList<BookChapter>();
                appendChildren(sortedToc, entriesMap, -1);
                // In descending mode the scroll target is recomputed against the reordered list.
                if (scrollToCurrent && sortDescending && !TextUtils.isEmpty(currentHref)) {
                    for (int i = 0; i < sortedToc.size(); i++) {
                        BookChapter page = sortedToc.get(i);
                        if (currentHref.equals(page.chapterId)) {
                            scrollToPos = i > 3 ? i - 3 : 0;
                            break;
                        }
                    }
                }
            }
            return scrollToPos;
        }

        /**
         * Rebuild the Table of Contents
         *
         * @param sortedToc  the ordered list data to be regenerated
         * @param entriesMap the directory tree containing both the parent and the sub data
         * @param key        the key for looking up the parent
         */
        private void appendChildren(List<BookChapter> sortedToc, HashMap<Integer, List<BookChapter>> entriesMap, int key) {
            // The first entry always gets parentId -1, because prev and parentMap start empty, so
            // the top-level call finds a list.
            List<BookChapter> chapters = entriesMap.get(key);
            for (int i = 0; i < chapters.size(); i++) {
                BookChapter item = chapters.get(i);
                sortedToc.add(item);

                if (entriesMap.containsKey(item.sequence)) {
                    appendChildren(sortedToc, entriesMap, item.sequence);
                }
            }
        }

        /**
         * Clearing scrollToCurrent means later reloads do not jump again until the panel is
         * hidden. Every group is expanded before the current chapter's row is located.
         */
        protected void applyToc(final Integer res) {
            if (tabMode == 0) {
                scrollToCurrent = false;
                if (tocAdapter != null) {
                    tocAdapter.setData(sortDescending ? sortedToc : toc, currentHref);
                    for (int i = 0; i < tocAdapter.getGroupCount(); i++) {
                        tocList.expandGroup(i);
                    }
                    tocAdapter.notifyDataSetChanged();
                }
                if (toc != null && toc.size() > 0) {
                    Pair<Integer, Integer> selPos = null;
                    if (tocAdapter != null) {
                        selPos = tocAdapter.getSelectedPosition();
                    }
                    if (selPos != null && selPos.first >= 0) {
                        if (selPos.second >= 0) {
                            tocList.expandGroup(selPos.first);
                        } else {
                            tocList.expandGroup(selPos.first);
                        }

                        // A child selection packs the group and child positions; a group selection
                        // (child -1) packs the group alone.
                        long packedPos = selPos.second >= 0
                                ? ExpandableListView.getPackedPositionForChild(selPos.first, selPos.second)
                                : ExpandableListView.getPackedPositionForGroup(selPos.first);
                        final int flatPos = tocList.getFlatListPosition(packedPos);

                        // Posted so the scroll happens after the expanded list has laid out.
                        tocList.post(new ScrollToPositionRunnable(BookTocView.this, flatPos));
                    }

                    tocList.setVisibility(View.VISIBLE);
                    noTocView.setVisibility(View.GONE);
                    // The count reflects toc after empty-title entries were removed.
                    chapterCountText.setText(context.getString(R.string.book_toc_chapter_count_text, toc.size()));
                    sortBar.setVisibility(View.VISIBLE);
                } else {
                    tocList.setVisibility(View.GONE);
                    noTocView.setVisibility(View.VISIBLE);
                    sortBar.setVisibility(View.GONE);
                }

                if (tocAdapter != null) {
                    tocAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * The adapter for list view showing current book's bookmarks
     */
    private class MarkAdapter extends BaseAdapter {

        private BookMark[] marks;

        /**
         * Copies the array, so later loads that replace the view's marks field do not change what
         * is displayed.
         */
        public void setMarks(BookMark[] m) {
            if (m == null) {
                marks = null;
            } else {
                marks = new BookMark[m.length];
                System.arraycopy(m, 0, marks, 0, m.length);
            }
        }

        @Override
        public int getCount() {
            return marks == null ? 0 : marks.length;
        }

        @Override
        public Object getItem(int position) {
            return marks == null ? null : marks[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItem = convertView;
            if (listItem == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listItem = inflater.inflate(R.layout.book_mark_item, parent, false);
            }
            BookMark mark = marks[position];
            TextView markPercentage = (TextView) listItem.findViewById(R.id.mark_percentage);
            // computeProgress gives a fraction, and multiplying by 100 turns it into a percentage.
            float percent = bookEntry.computeProgress(mark.chapterIndex, mark.chapterId, mark.percentage) * 100;
            markPercentage.setText(String.format("", percent));

            BookChapter page = bookEntry.findChapterByChapterId(mark.chapterId);
            TextView chapterTitle = (TextView) listItem.findViewById(R.id.mark_chapter_title);
            // Falls back to the book title when the mark's chapter is not in the book.
            chapterTitle.setText(page != null ? page.title : bookEntry.getTitle());

            TextView markDate = (TextView) listItem.findViewById(R.id.mark_date);
            markDate.setText(DateFormatUtil.formatDate(context, new Date(mark.creationTime)));

            TextView markText = (TextView) listItem.findViewById(R.id.mark_text);
            markText.setText(mark.text);
            SkinManager.getInstance().refreshView(listItem);
            return listItem;
        }
    }

    /**
     * The adapter for the table of contents
     */
    class TocAdapter extends BaseExpandableListAdapter {

        /**
         * groups holds entries with level below 1. childrenByGroup is keyed by a group's sequence,
         * and selectedPosition is the (group, child) of the active chapter, with child -1 for a
         * group.
         */
        private List<BookChapter> groups = new ArrayList<BookChapter>();
        private Map<Integer, ArrayList<BookChapter>> childrenByGroup = new HashMap<Integer, ArrayList<BookChapter>>();
        private Pair<Integer, Integer> selectedPosition = null;

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        /**
         * Any entry with level 1 or more becomes a child of the latest level-0 entry, whatever its
         * depth. Example: levels 0,1,2,0 with sequences 0 to 3 give groups [0,3] and children
         * 0:[1,2]. Entries before the first group are stored under -1, which no group's sequence
         * matches, so they are never shown.
         */
        public void setData(List<BookChapter> items, String activeChapter) {
            if (groups == null) {
                groups = new ArrayList<BookChapter>();
            } else {
                groups.clear();
            }
            if (childrenByGroup == null) {
                childrenByGroup = new HashMap<Integer, ArrayList<BookChapter>>();
            } else {
                childrenByGroup.clear();
            }
            if (items != null) {
                int lastLevel0Parent = -1;
                for (int i = 0; i < items.size(); i++) {
                    BookChapter pageRef = items.get(i);
                    // Index of the last group added, so it becomes the new group's index after the
                    // increment below.
                    int groupPos = groups.size() - 1;
                    int childPos;
                    if (pageRef.level < 1) {
                        lastLevel0Parent = pageRef.sequence;
                        groups.add(pageRef);
                        childrenByGroup.put(pageRef.sequence, new ArrayList<BookChapter>());
                        groupPos++;
                        childPos = -1;
                    } else {
                        ArrayList<BookChapter> children = childrenByGroup.get(lastLevel0Parent);
                        if (children == null) {
                            children = new ArrayList<BookChapter>();
                            childrenByGroup.put(lastLevel0Parent, children);
                        }
                        childPos = children.size();
                        children.add(pageRef);
                    }
                    if (activeChapter != null && pageRef.chapterId.equals(activeChapter)) {
                        selectedPosition = new Pair<Integer, Integer>(groupPos, childPos);
                    }
                }
            }
        }

        public Pair<Integer, Integer> getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Returns null for a group or child position outside the current data.
         */
        public BookChapter getChildItem(int groupPosition, int childPosition) {
            BookChapter chapter = null;
            if (groupPosition < groups.size()) {
                int parent = groups.get(groupPosition).sequence;
                List<BookChapter> list = childrenByGroup.get(parent);
                if (list != null && childPosition < list.size()) {
                    chapter = list.get(childPosition);
                }
            }
            return chapter;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition < groups.size()) {
                int sequence = groups.get(groupPosition).sequence;
                List<BookChapter> list = childrenByGroup.get(sequence);
                if (list != null) {
                    return list.size();
                }
            }
            return 0;
        }

        public BookChapter getGroupItem(int groupPosition) {
            BookChapter chapter = null;
            if (groupPosition < groups.size()) {
                chapter = groups.get(groupPosition);
            }
            return chapter;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions; hasStableIds below reports them as stable.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Reuses a cached TocViewHolder when the row view is recycled.
         */
        @Override
        public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            if (groups == null) {
                return null;
            }
            final BookChapter chapter = getGroupItem(groupPosition);
            if (chapter == null) {
                return null;
            }
            TocViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.book_toc_list_item, parent, false);
                holder = new TocViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.tv_toc_name);
                holder.indicatorView = (ImageView) view.findViewById(R.id.iv_grp_indicator);
                holder.lockView = (ImageView) view.findViewById(R.id.iv_lock);
                view.setTag(holder);

            } else {
                holder = (TocViewHolder) view.getTag();
            }

            String title = chapter.title;
            holder.titleView.setText(title);

            if (showIndicator) {

                holder.indicatorView.setTag(groupPosition);
                holder.indicatorView.setImageResource(isExpanded ? R.drawable.book_catalog_ic_expanded : R.drawable.book_catalog_ic_fold);
                holder.indicatorView.setOnClickListener(new GroupIndicatorClickListener(this, holder, isExpanded));
                holder.indicatorView.setVisibility(getChildrenCount(groupPosition) == 0 ? View.GONE : View.VISIBLE);

                // The indicator's touch area is widened 36 dp to the right, stretched to the left
                // edge and grown 18 dp above and below, then handed to its parent as a
                // TouchDelegate.
                final Rect hitRect = new Rect();
                holder.indicatorView.getHitRect(hitRect);
                hitRect.right += JsonUtils.dpToPx(context, 36);
                hitRect.left = 0;
                hitRect.top -= JsonUtils.dpToPx(context, 18);
                hitRect.bottom += JsonUtils.dpToPx(context, 18);

                TouchDelegate touchDelegate = new TouchDelegate(hitRect, holder.indicatorView);
                if (View.class.isInstance(holder.indicatorView.getParent())) {
                    ((View) holder.indicatorView.getParent()).setTouchDelegate(touchDelegate);
                }
            }
            // The lock shows when the chapter is ready and ReadTimeManager is not currently
            // active. Such rows get the disabled text color, but the current chapter's highlight
            // takes precedence.
            boolean isOnline=chapter.isReady() && !ReadTimeManager.getInstance().isCurrentActive();
            holder.lockView.setVisibility(isOnline? View.VISIBLE: View.GONE);

            String skinColorKey=currentHref != null && currentHref.equals(chapter.chapterId)
                    ? "book_catalog_text_color_highlight" : (isOnline? "book_catalog_text_color_disable":"book_menu_list_item_text_color");
            SkinManager.getInstance().bindAppSkinView(holder.titleView,"textColor", skinColorKey);
            SkinManager.getInstance().refreshView(view);
            return view;
        }

        /**
         * Empty hook for expand-state changes.
         */
        public void onExpandStateChanged(boolean isExpanded, int groupPosition) {
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            if (groups == null || childrenByGroup == null) {
                return null;
            }
            final BookChapter chapter = getChildItem(groupPosition, childPosition);
            if (chapter == null) {
                return null;
            }
            TocViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.book_toc_list_item, parent, false);
                holder = new TocViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.tv_toc_name);
                holder.indicatorView = (ImageView) view.findViewById(R.id.iv_grp_indicator);
                holder.lockView = (ImageView) view.findViewById(R.id.iv_lock);
                view.setTag(holder);
            } else {
                holder = (TocViewHolder) view.getTag();
            }

            String title = chapter.title;
            // Indents each level by 20 dp, plus 28 dp extra for the first level. Example: level 1
            // gives 48 dp and level 2 gives 68 dp.
            int indentSize = BookUtils.dpToPx(context, 20);
            int paddingLeft = 0;
            for (int i = 0; i < chapter.level; i++) {
                if (i == 0) {
                    paddingLeft += BookUtils.dpToPx(context, 28);
                }
                paddingLeft += indentSize;
            }
            holder.titleView.setText(title);
            // The margin is set on every bind because recycled rows may carry another entry's
            // indent.
            LayoutParams layoutParams = (LayoutParams) holder.titleView.getLayoutParams();
            layoutParams.leftMargin = paddingLeft;
            holder.titleView.setLayoutParams(layoutParams);
            // Child rows never show the expand indicator.
            holder.indicatorView.setVisibility(View.GONE);

            boolean isOnline=chapter.isReady() && !ReadTimeManager.getInstance().isCurrentActive();
            holder.lockView.setVisibility(isOnline? View.VISIBLE: View.GONE);
            String skinColorKey = currentHref != null && currentHref.equals(chapter.chapterId)
                    ? "book_catalog_text_color_highlight" : (isOnline? "book_catalog_text_color_disable":"book_menu_list_item_text_color");
            SkinManager.getInstance().bindAppSkinView(holder.titleView,"textColor", skinColorKey);
            SkinManager.getInstance().refreshView(view);

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Used to cache the views of each list item in the table of contents
         */
        class TocViewHolder {
            TextView titleView;
            ImageView indicatorView;
            ImageView lockView;
        }
    }
}

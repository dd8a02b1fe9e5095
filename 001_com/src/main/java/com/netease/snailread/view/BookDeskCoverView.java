/*
 * Shows the book desk header: a looping pager of book covers with a page indicator, plus the
 * current book's title, one line of reading info and a shelf prompt. Callers pass the book list to
 * setBooks, per-book summaries to putViewModel and setReaderCount, and unread events to
 * addBookEvent; showBookById then shows a queued event in preference to the summary. Scrolling
 * fades the text out and back in and switches the shown book once the scroll passes halfway, and
 * onPageSelected does the same when a page settles before forwarding to the outer listener.
 * Positions 0 to 2 map to books and position 3 shows the shelf prompt. Events are recorded as read
 * in UsageRecordDao when opened, so addBookEvent skips them afterwards.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.adapter.DeskCoverPagerAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.database.UsageRecordDao;
import com.netease.snailread.entity.BookEventEntity;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.pageindicator.IconPageIndicator;
import com.netease.snailread.push.SchemeHelper;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;
import com.netease.snailread.view.loopviewpager.LoopViewPager;
import com.netease.snailread.viewmodel.BookDeskViewModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookDeskCoverView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = BookDeskCoverView.class.getSimpleName();
    public interface OnCoverClickListener {
        void onClick(View v, int position, int state);
    }
    public interface OnCoverLongClickListener {
        void onLongClick(View v, int position, int state);
    }
    /**
     * The two cover listeners are kept so that each adapter built later by initPagerAdapter gets
     * them too, not just the one alive when they were set.
     */
    private OnCoverClickListener coverClickListener;
    private OnCoverLongClickListener coverLongClickListener;
    private OnClickListener bookRelatedInfoClickListener;
    private Context context;
    private LoopViewPager coverPager;
    private DeskCoverPagerAdapter pagerAdapter;
    /**
     * Outer listener that receives scroll and selection callbacks after this view has handled
     * them.
     */
    private ViewPager.OnPageChangeListener  pageChangeListener;
    private IconPageIndicator pageIndicator;
    private RelativeLayout usersLayout;
    /**
     * Last position handled by selectPage. It starts at -1 so the first scroll always updates the
     * text.
     */
    private int currentPosition = -1;

    private TextView bookNameView;
    private TextView shelfPromptView;
    private TextView readingInfoView;
    private ImageView eventIconView;
    /**
     * Null until setBooks is called. Methods that read it check for null first.
     */
    private List<BookState> books;
    /**
     * The three maps are keyed by book id as a string. Events for one book are kept in insertion
     * order, and the first one is the one shown.
     */
    private Map<String, BookDeskViewModel> viewModels = new HashMap<String, BookDeskViewModel>();
    private Map<String, List<BookEventEntity>> bookEvents = new HashMap<String, List<BookEventEntity>>();
    private Map<String, Integer> readerCounts = new HashMap<String, Integer>();

    public BookDeskCoverView(Context context) {
        this(context, null);
    }

    public BookDeskCoverView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style to the three-argument constructor, which does all the
        // setup.
        this(context, attrs, -1);
    }

    public BookDeskCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates the layout into this view and wires the text views and users layout to onClick. The
     * adapter must be set before setViewPager so the indicator has pages to build from. The
     * indicator is also given this view as its page change listener, and that is how
     * onPageScrolled and onPageSelected get called.
     */
    private void initView(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.book_desk_cover_view, this);

        bookNameView = (TextView) root.findViewById(R.id.tv_book_name);
        shelfPromptView = (TextView) root.findViewById(R.id.tv_shelf_prompt);
        shelfPromptView.setOnClickListener(this);

        readingInfoView = (TextView)root.findViewById(R.id.tv_reading_info);
        readingInfoView.setOnClickListener(this);

        usersLayout = (RelativeLayout)root.findViewById(R.id.rl_book_users);
        eventIconView = (ImageView)root.findViewById(R.id.iv_event_icon);

        usersLayout.setOnClickListener(this);

        coverPager = (LoopViewPager) root.findViewById(R.id.vp_book_cover);
        pageIndicator = (IconPageIndicator) root.findViewById(R.id.indicator_view);

        initPagerAdapter();

        coverPager.setOffscreenPageLimit(1);
        pageIndicator.setViewPager(coverPager);
        pageIndicator.setOnPageChangeListener(this);

        adjustPagerTopMargin();
    }

    /**
     * Builds a new adapter on each call, using the current book list (null during construction)
     * and the stored cover listeners, and replaces the pager's adapter. setBooks relies on this to
     * show a new list.
     */
    private void initPagerAdapter() {
        pagerAdapter = new DeskCoverPagerAdapter(context, books);
        pagerAdapter.setCoverClickListener(coverClickListener);
        pagerAdapter.setCoverLongClickListener(coverLongClickListener);
        coverPager.setAdapter(pagerAdapter);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setCoverClickListener(OnCoverClickListener listener) {
        // The adapter is updated at once, and the field keeps the listener for any adapter created
        // later.
        if (null != pagerAdapter) {
            pagerAdapter.setCoverClickListener(listener);
        }
        coverClickListener = listener;
    }

    public void setCoverLongClickListener(OnCoverLongClickListener listener) {
        if (null != pagerAdapter) {
            pagerAdapter.setCoverLongClickListener(listener);
        }
        coverLongClickListener = listener;
    }

    public void setOnBookRelatedInfoClickedListener(OnClickListener listener) {
        bookRelatedInfoClickListener = listener;
    }

    /**
     * How initIndex picks the starting page is worked out in setupBookCoverView.
     */
    public void setBooks(List<BookState> books, int initIndex) {
        this.books = books;
        setupBookCoverView(initIndex);
    }

    public void putViewModel(BookDeskViewModel viewModel) {
        if (viewModel != null) {
            viewModels.put(viewModel.getBookId(), viewModel);
        }
    }

    public void setReaderCount(String bookId, int count) {
        if (bookId != null) {
            readerCounts.put(bookId, count);
        }
    }

    /**
     * Ignores null events and events UsageRecordDao already marks as read. Events are grouped
     * under the book id turned into a string. An event whose id is already in that book's list is
     * not added again, so each list holds at most one entry per id.
     */
    public void addBookEvent(BookEventEntity event) {
        if (event != null) {
            if (!isEventRead(event)) {
                List<BookEventEntity> events = bookEvents.get("" + event.getBookId());

                if (events == null) {
                    events = new LinkedList<BookEventEntity>();
                    bookEvents.put("" + event.getBookId(), events);
                }

                boolean exist = false;
                for (BookEventEntity item : events) {
                    if (item != null && item.getId() == event.getId()) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    events.add(event);
                }
            }
        }
    }

    public void clearBookEvents() {
        bookEvents.clear();
    }

    /**
     * Shows the first non-null event queued for the book and returns true. The queue is left as it
     * is. A false result tells showBookById to fall back to the summary.
     */
    public boolean showNextEvent(String bookId) {
        if (bookId != null && bookEvents != null && bookEvents.containsKey(bookId)) {
            List<BookEventEntity> bookEventEntities = bookEvents.get(bookId);

            if (bookEventEntities != null) {
                for (BookEventEntity item : bookEventEntities) {
                    if (item != null) {
                        showEventSummary(item);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens the first non-null event's URL through SchemeHelper, marks it read and removes it,
     * then redraws the book so its next event or its summary shows. Returns true whenever the book
     * has an entry in the map, even if no event was opened.
     */
    public boolean removeBookEvent(String bookId) {
        if (bookId != null && bookEvents.containsKey(bookId)) {
            List<BookEventEntity> bookEventEntities = bookEvents.get(bookId);

            BookEventEntity event = null;
            if (bookEventEntities != null) {
                for (BookEventEntity item : bookEventEntities) {
                    if (item != null) {
                        SchemeHelper.open(getContext(), item.getUrl());
                        event = item;
                        break;
                    }
                }
            }

            if (event != null) {
                long eventId = event.getId();
                markEventRead(event);
                bookEventEntities.remove(event);
                showBookById(bookId);
                // the same event may also be queued under other books
                for (List<BookEventEntity> items : bookEvents.values()) {
                    if (items != null && items.size() > 0) {
                        event = null;
                        for (BookEventEntity item : items) {
                            if (item != null && item.getId() == eventId) {
                                event = item;
                            }
                        }
                        if (event != null) {
                            items.remove(event);
                        }
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The read state is keyed by the event id as a string. This and isEventRead must build the key
     * the same way.
     */
    private void markEventRead(BookEventEntity event) {
        UsageRecordDao.recordUsage(String.valueOf(event.getId()));
    }

    private boolean isEventRead(BookEventEntity event) {
        return UsageRecordDao.hasUsage(String.valueOf(event.getId()));
    }

    public void onBookChanged(int index, BookState book) {
        if (book == null || index < 0 || index >= books.size())
            return;

        if (index >= 3) {
            return;
        }
    }

    /**
     * Replaces the book at index, pushes its read percentage to the adapter and redraws the
     * covers. The title is refreshed only when the book is among the first three and is the
     * pager's current item. Any exception, such as a bad index from set, is logged and swallowed.
     */
    public void updateBook(int index, BookState book) {
        if (null != books && null != book) {
            try {
                books.set(index, book);
                pagerAdapter.updateProgress(book.bookId, book.readPercentage);
                pagerAdapter.notifyDataSetChanged();

                if (index < 3
                        && coverPager.getCurrentItem() == index) {
                    setCurrentBookTitle(book);
                }
            } catch (Exception e) {
                Log.e(TAG, "updateCurrentBookInfo: " + e.getMessage());
                Logger.e(TAG, "更新当前书籍信息异常: " + e.getMessage());
            }
        }
    }

    public void setShelfPromptVisible(boolean visible) {
        if (visible) {
            if (shelfPromptView != null) {
                // The count text is refreshed from the list size (0 when there is no list) each
                // time the prompt is shown.
                setShelfPromptCount(books != null ? books.size() : 0);

                shelfPromptView.setVisibility(View.VISIBLE);
            }
        } else {
            shelfPromptView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the info line as an optional "<reader count> | " prefix followed by one of three
     * texts: no answers, new answers (when getNewAnswerCount is above 0), or the total answer
     * count. The event icon is hidden because this text replaces any event that was shown.
     */
    public void showBookSummary(BookDeskViewModel viewModel, int readerCount) {
        if (viewModel != null) {
            usersLayout.setVisibility(VISIBLE);
            eventIconView.setVisibility(GONE);

            SpannableString ss = null;
            int answerCount = viewModel.getAnswerCount();
            int userLimit = viewModel.getNewAnswerCount();

            StringBuilder sb = new StringBuilder();
            if (readerCount > 0) {
                sb.append(String.format(context.getResources().getString(R.string.book_desk_dynamic_book_reader_count), JsonUtils.formatCount(readerCount))).append(" | ");
            }

            String selected = sb.toString();
            String subject;

            if (answerCount == 0) {
                new LinkedList<Object>().add(UserSession.getInstance().getUserInfo());

                subject = selected + context.getString(R.string.book_desk_dynamic_no_answer);
                ss = new SpannableString(subject);
                // The highlight offsets are fixed positions in the string resource, shifted by the
                // length of the prefix. Changing the wording of the resource means changing these
                // offsets.
                int index = selected.length() + 2;
                ss.setSpan(new ForegroundColorSpan(SkinManager.getSkinResources().getColor("new_emphasis_color")),
                        index,
                        index + 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                readingInfoView.setText(ss);

            } else if (userLimit > 0) {
                String newAnswerCount = JsonUtils.formatCount(userLimit);
                subject = selected + String.format(context.getString(R.string.book_desk_dynamic_new_answer), newAnswerCount);
                ss = new SpannableString(subject);
                // The span starts 4 characters after the prefix and ends 5 characters plus the
                // length of the count after it. With no prefix and a count of "12", that is
                // characters 4 to 7.
                ss.setSpan(new ForegroundColorSpan(SkinManager.getSkinResources().getColor("new_emphasis_color")),
                        selected.length() + 4,
                        selected.length() + 5 + newAnswerCount.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                readingInfoView.setText(ss);
            } else {
                int total = answerCount;
                subject = selected + String.format(context.getString(R.string.book_desk_dynamic_has_answer), JsonUtils.formatCount(total));
                readingInfoView.setText(subject);
            }

            readingInfoView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.book_desk_more_recommend), null);
            readingInfoView.setVisibility(VISIBLE);
        }
    }

    /**
     * Colours all of the event text with a fixed ARGB colour, swaps in the orange arrow drawable,
     * and shows the event icon loaded from the event's icon URL.
     */
    public void showEventSummary(BookEventEntity event) {
        if (event != null) {
            SpannableString ss = null;
            String subject = event.getContent();
            ss = new SpannableString(subject);
            ss.setSpan(new ForegroundColorSpan(0xFFF6A650),
                    0,
                    subject.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            readingInfoView.setText(ss);
            readingInfoView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.double_arrow_orange), null);
            readingInfoView.setVisibility(VISIBLE);

            eventIconView.setVisibility(VISIBLE);
            loadImage(eventIconView, event.getIconUrl());
        }
    }

    /**
     * Only asks the adapter to release its cover images. It does not reload the books.
     */
    public void refreshCovers() {
        if (pagerAdapter != null) {
            pagerAdapter.releaseImages();
        }
    }

    /**
     * Any index of 0 or less, including 0 itself, is looked up from the saved book id. A result of
     * -1 from getIndex falls back to the first page. For example, if the saved id matches
     * books[2], the title of books[2] is shown and the pager moves to page 2.
     */
    private void setupBookCoverView(int index) {
        // no explicit index: fall back to the saved book
        if (index <= 0) {
            index = getIndex();
        }

        if (books != null && books.size() > 0) {
            if (index == -1) {
                setCurrentBookTitle(books.get(0));
            } else {
                setCurrentBookTitle(books.get(index));
            }
        } else {
            setCurrentBookTitle(null);
            shelfPromptView.setVisibility(View.GONE);
        }
        // Runs after the title is set, so the new adapter matches the list before the indicator
        // rebuilds its tabs.
        initPagerAdapter();
        if (null != pageIndicator) {
            if (books != null) {
                if (books.size() <= 0) {
                    pageIndicator.setVisibility(View.GONE);
                } else if (books.size() == 1) {
                    pageIndicator.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams params = pageIndicator.getLayoutParams();
                    // The indicator is 40dp wide for a single book and 60dp for more than one.
                    params.width = JsonUtils.dip2px(getContext(), 40);

                    pageIndicator.setLayoutParams(params);
                } else {
                    pageIndicator.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams params = pageIndicator.getLayoutParams();
                    params.width = JsonUtils.dip2px(getContext(), 60);

                    pageIndicator.setLayoutParams(params);
                }
            }
            // This overrides the visibility set above: the indicator is VISIBLE when there are
            // books, and INVISIBLE when the list is null or empty.
            pageIndicator.setVisibility(books != null && books.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            pageIndicator.buildTabs();
        }
        if (index == -1) {
            coverPager.setCurrentItem(0);
        } else {
            coverPager.setCurrentItem(index);
        }
    }

    /**
     * A null book hides the title and users layout. A real book shows both and hides the shelf
     * prompt.
     */
    private void setCurrentBookTitle(BookState book) {

        if (null != book) {
            bookNameView.setVisibility(View.VISIBLE);
            usersLayout.setVisibility(VISIBLE);
            bookNameView.setText(book.title);
            shelfPromptView.setVisibility(View.GONE);
        } else {
            bookNameView.setVisibility(View.GONE);
            usersLayout.setVisibility(GONE);
        }
    }

    /**
     * Returns the position of the book whose id matches the saved desk book id, or -1 when nothing
     * is saved or nothing matches.
     */
    private int getIndex() {
        String bookId = AppPreferences.getBookDeskBookId();
        if (bookId == null) {
            return -1;
        }

        if (books != null) {
            int size = books.size();
            for (int i = 0; i < size; ++i) {
                if (bookId.equals(books.get(i).bookId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void setShelfPromptCount(int count) {
        if (shelfPromptView != null) {
            // The count is followed by a space. The span starts at character 6 of the formatted
            // prompt and covers the count string, so a count of 12 ("12 ", 3 characters) colours
            // characters 6 to 9.
            String strCount = count + "" + " ";
            String strPrompt = String.format(context.getResources().getString(R.string.book_desk_click_show_shelf_prompt), strCount);
            SpannableString ss = new SpannableString(strPrompt);
            ss.setSpan(new ForegroundColorSpan(0xFFF7A650), 6, 6 + strCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shelfPromptView.setText(ss);
        }
    }

    /**
     * The URL is converted with toUserIconUrl and loaded with a border. The view is made visible
     * at once, without waiting for the load to finish.
     */
    private void loadImage(ImageView imageView, String url) {
        ImageLoader.getInstance().load(new ImageOptions()
                .setImageView(imageView)
                .setContext(context)
                .setBorderEnabled(true)
                .setUrl(ImageUrlHelper.toUserIconUrl(url))
                .validate());
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // The outer listener is called first, so it sees every scroll even though this view
        // changes its own text afterwards.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        // Alpha falls from 1 at offset 0 to 0 at offset 0.5, then rises back to 1. An offset of
        // 0.25 gives 0.5, and 0.75 gives 0.5.
        float alpha = 1;
        if (positionOffset < 0.5f) {
            alpha = 1.0f - 2 * positionOffset;
        } else {
            alpha = 2 * positionOffset - 1.0f;
        }

        // Values near the ends are snapped to exactly 0 or 1, so the text ends fully hidden or
        // fully shown.
        if (alpha < 0.02) {
            alpha = 0;
        } else if (alpha > 0.98) {
            alpha = 1;
        }

        // 淡入淡出效果
        bookNameView.setAlpha(alpha);
        shelfPromptView.setAlpha(alpha);
        readingInfoView.setAlpha(alpha);
        if (positionOffset > 0.5) {
            // Past the midpoint, the text switches to the next page. The modulo wraps the last
            // page back to 0.
            selectPage((position + 1) % pagerAdapter.getCount());
        } else {
            selectPage(position);
        }
    }

    /**
     * The currentPosition check stops the same position from being redrawn on every scroll
     * callback. Positions 0 to 2 that have a book show it, position 3 shows the shelf prompt, and
     * any other position hides both.
     */
    private void selectPage(int position) {
        if (currentPosition == position) {
            return;
        }

        if (books != null && position < books.size() && position < 3) {
            BookState book = books.get(position);

            setCurrentBookTitle(book);
            showBookById(book != null ? book.bookId : null);

        } else {
            setCurrentBookTitle(null);
            setShelfPromptVisible(position == 3);
        }
        currentPosition = position;
    }

    @Override
    public void onPageSelected(int position) {
        // This does not update currentPosition, so a later scroll that reaches the same position
        // still goes through selectPage.
        if (books != null && position < books.size() && position < 3) {
            BookState book = books.get(position);

            setShelfPromptVisible(false);
            onBookChanged(position, book);
            showBookById(book != null ? book.bookId : null);
            setCurrentBookTitle(book);
        } else {
            setCurrentBookTitle(null);
            setShelfPromptVisible(position == 3);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Empty ids are ignored. A queued event wins over the summary. If there is neither an event
     * nor a view model, the text already shown is left in place. A missing reader count is treated
     * as 0.
     */
    public void showBookById(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            if (!showNextEvent(bookId)) {
                if (viewModels.containsKey(bookId)) {
                    int readerCount = readerCounts.containsKey(bookId) ? readerCounts.get(bookId) : 0;
                    showBookSummary(viewModels.get(bookId), readerCount);
                }
            }
        }
    }

    /**
     * Reads the status bar height from the platform dimension resource. If a fixed height of 554dp
     * plus 20sp, added to the status bar, is taller than the screen, the pager gets a 25dp top
     * margin. Lookup failures are only logged.
     */
    private void adjustPagerTopMargin() {
        try {
            int statusHeight = getContext().getResources().getDimensionPixelSize(
                    getContext().getResources().getIdentifier("status_bar_height", "dimen", "android"));
            int height = JsonUtils.dip2px(getContext(), 554) + JsonUtils.sp2px(getContext(), 20F);
            if (height + statusHeight > ScreenUtils.getScreenHeight(getContext())) {
                RelativeLayout.LayoutParams params = (LayoutParams) coverPager.getLayoutParams();
                params.topMargin = JsonUtils.dip2px(getContext(), 25);
                coverPager.setLayoutParams(params);
            }
        } catch (Exception ex) {
            Logger.w(TAG, ex.getMessage() + "");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the shelf prompt is reported as a cover click at position 3, the same
            // position selectPage uses for the prompt, with state 2.
            case R.id.tv_shelf_prompt:
                if (coverClickListener != null) {
                    coverClickListener.onClick(view, 3, 2);
                }
                break;
            // The users layout and the info line share one handler: the tap is tracked, then
            // passed to the book-related listener.
            case R.id.rl_book_users:
            case R.id.tv_reading_info:
                EventTracker.trackBookDesk1_4();
                if (bookRelatedInfoClickListener != null) {
                    bookRelatedInfoClickListener.onClick(view);
                }
                break;
        }
    }
}

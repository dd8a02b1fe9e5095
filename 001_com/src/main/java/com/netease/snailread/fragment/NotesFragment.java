/*
 * Shows the user's notes grouped either by time (year, month, day) or by book (book, chapter),
 * with drill-down levels 0 to 2 held in displayLevel. Clicking a group above level 2 records a
 * filter in applyTargetFilter and raises the level, while the back controls and shouldPreload
 * lower it. Every mode or level change goes through setGroupAndLevel into reloadNotes, which
 * cancels the pending repository query and starts a new one whose id is kept in pendingQueryId. A
 * repository listener is registered in onCreate and removed in onDestroy, and the helper listener
 * classes receive this fragment to reach its package-private fields and final methods. The chosen
 * mode and level are stored through AppStateDao when the screen is left, and they become the
 * default on a fresh start.
 */
package com.netease.snailread.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.NoteEditActivity;
import com.netease.snailread.activity.NoteSearchActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.database.AppStateDao;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.view.SpinnerPopup;
import com.netease.snailread.view.book.NoteGridLayout;

import java.util.ArrayList;
import java.util.List;

public class NotesFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Unknown is only the initial value; onCreate replaces it, and both queryTypeText and
     * reloadNotes do nothing for it.
     */
    public enum NoteGroupMode {Unknown, ByTime, ByBook}

    private View exitView;
    private View backView;
    NoteGroupMode groupMode = NoteGroupMode.Unknown;
    /**
     * Drill-down depth: 0 is the top list and 2 the deepest, where clicking a note opens the
     * editor instead of descending; -1 until onCreate sets it.
     */
    int displayLevel = -1;
    NoteGridLayout noteGrid;
    private String targetBookId = null;
    private String targetChapterId = null;
    /**
     * Distinct tag names gathered by collectNoteTags and passed to the search screen; null until
     * the first collection.
     */
    ArrayList<String> noteTags = null;

    /**
     * Set by applyTargetFilter from the clicked time group and passed to the month and day
     * queries; -1 means no filter.
     */
    private int filterYear = -1;
    private int filterMonth = -1;
    /**
     * The note to keep in view across a level change: the clicked note when descending, the first
     * visible one when going back. findTagPosition looks it up in new results.
     */
    BookTag currentTag = null;
    /**
     * Id of the outstanding group query, or -1 when none, so a newer query or hiding the fragment
     * can cancel the older one.
     */
    int pendingQueryId = -1;
    private View rootView;
    private ImageView searchView;
    private TextView titleView;
    private TextView countView;
    private TextView queryByView;
    SpinnerPopup queryPopup;
    private TextView backDescView;
    /**
     * noteCheckRequestId holds the tag-deletion sync started by tryLazyLoad.
     */
    int noteCheckRequestId = -1;
    int uploadRequestId = -1;
    int syncRequestId = -1;
    int bookInfoRequestId = -1;
    int updateNotesRequestId = -1;

    /**
     * Cleared once tryLazyLoad runs for a logged-in user, so view creation and becoming visible
     * start that sync only once.
     */
    boolean needsReload = true;
    boolean needsNotesRefresh = true;

    /**
     * Read from the selection_mode argument; in this mode the search icon is hidden, the
     * query-type button cancels, and an OK result from the editor is returned to the calling
     * activity.
     */
    boolean selectionMode = false;

    /**
     * The same instance must be kept so that removeListener in onDestroy matches the addListener
     * call here.
     */
    private ResponseCallback noteChangeListener = new NotesRequestCallback(this);

    private NoteGridLayout.OnItemClickListener itemClickListener = new NotesItemClickListener(this);

    private NoteGridLayout.OnHeaderClickListener headerClickListener = new NotesSearchClickListener(this);

    private NoteGridLayout.OnLabelClickListener labelClickListener = new NotesLabelClickListener(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the mode, level and book come from the bundle; only a fresh start
        // applies the stored or default query.
        if ( savedInstanceState != null ) {
            groupMode = (NoteGroupMode) savedInstanceState.get("group_mode");
            displayLevel = savedInstanceState.getInt("disp_level");
            targetBookId = savedInstanceState.getString("target_bookid");
        } else {
            applyDefaultQuery();
        }

        // Selection mode is read on every creation, since it comes from the arguments rather than
        // the saved state.
        Bundle args = getArguments();
        if ( args != null ) {
            selectionMode = args.getBoolean("selection_mode", false);
        }

        // register note changes
        DataRepository.getInstance().addListener(noteChangeListener);
    }

    /**
     * Uses the mode and level last stored for the current account; with no record it falls back to
     * by-book at level 2. The book target is cleared in both cases.
     */
    final void applyDefaultQuery() {
        if ( !restoreQueryState() ) {
            groupMode = NoteGroupMode.ByBook;
            displayLevel = 2;
        }
        targetBookId = null;
    }

    @Override
    public void onDestroy() {
        // noteGrid exists only after onCreateView, so it is null if no view was ever created.
        if ( noteGrid != null ) {
            noteGrid.release();
        }
        DataRepository.getInstance().removeListener(noteChangeListener);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        rootView = inflater.inflate(R.layout.fragment_notes, null);

        noteGrid = (NoteGridLayout)rootView.findViewById(R.id.gl_notes_container);
        noteGrid.setOnItemClickListener(itemClickListener);
        noteGrid.setOnHeaderClickListener(headerClickListener);
        noteGrid.setOnLabelClickLitener(labelClickListener);
        noteGrid.setOnPullToRefreshListener(new NotesAddNoteListener(this));

        searchView = (ImageView)rootView.findViewById(R.id.iv_note_search);
        searchView.setOnClickListener(this);
        titleView = (TextView)rootView.findViewById(R.id.tv_fragment_note_title);
        countView = (TextView)rootView.findViewById(R.id.tv_fragment_note_count);
        queryByView = (TextView)rootView.findViewById(R.id.spinner_query_by);
        queryByView.setText(queryTypeText());
        queryByView.setOnClickListener(this);
        backView = rootView.findViewById(R.id.img_back);
        backView.setOnClickListener(this);
        exitView = rootView.findViewById(R.id.img_exit);
        exitView.setOnClickListener(this);
        backDescView = (TextView)rootView.findViewById(R.id.tv_back_desc);
        backDescView.setOnClickListener(this);

        // In selection mode the query-type button doubles as a cancel button, handled in onClick.
        searchView.setVisibility( selectionMode? View.GONE : View.VISIBLE);
        if ( selectionMode ) {
            titleView.setText(getString(R.string.fragment_note_selection_title));
            queryByView.setText(getString(R.string.fragment_note_selection_cancel));
        } else {
            titleView.setText(getString(R.string.fragment_note_title));
            queryByView.setText(queryTypeText());
        }

        // The first view creation starts the load; later recreations skip it once needsReload is
        // false.
        if ( needsReload ) {
            tryLazyLoad();
        }

        SkinManager.getInstance().refreshView(rootView);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // rootView guards against a visibility change that arrives before onCreateView. Hiding the
        // fragment instead cancels any pending query, without resetting pendingQueryId.
        if ( isVisibleToUser ) {
            if ( needsReload && rootView != null ) {
                tryLazyLoad();
            }

            if (needsNotesRefresh && rootView != null) {
                scheduleRefresh();
            }
        } else if ( pendingQueryId != -1 ) {
            // query/cancel operation is pending
            DataRepository.getInstance().cancelTask(pendingQueryId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // The keys match those read back in onCreate.
        if ( outState != null ) {
            outState.putSerializable("group_mode", groupMode);
            outState.putInt("disp_level", displayLevel);
            outState.putString("target_bookid", targetBookId);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Reloads only when the mode or level actually changes; for example, with ByBook at level 2,
     * calling it with ByBook and 2 does nothing, while ByBook and 1 reloads.
     */
    public void setGroupAndLevel(final NoteGroupMode group, int level ) {
        boolean needQuery = false;
        if (groupMode != group) {
            groupMode = group;
            needQuery = true;
        }
        if (displayLevel != level) {
            displayLevel = level;
            needQuery = true;
        }
        if (needQuery) {
            reloadNotes();
        }
    }

    /**
     * Cancels any pending query first so that only the latest request id is tracked. Level 0 hides
     * the back description, and levels 1 and 2 show a label for the level above. By time, levels 0
     * to 2 query years, the months of filterYear, and the days of filterYear and filterMonth. By
     * book, all three levels call requestNoteGroupsByChapter with -1, 0 and -2. A level outside 0
     * to 2 leaves pendingQueryId at -1.
     */
    final void reloadNotes() {
        if ( pendingQueryId != -1 ) {
            // cancel last query
            DataRepository.getInstance().cancelTask(pendingQueryId);
            pendingQueryId = -1;
        }

        if ( groupMode == NoteGroupMode.ByTime ) {
            switch ( displayLevel ) {
                case 0:
                    setBackVisible(true);
                    setBackDesc(-1, false);
                    pendingQueryId = DataRepository.getInstance().requestNoteGroupsByYear(null);
                    break;
                case 1:
                    setBackVisible(true);
                    setBackDesc(R.string.note_manage_time_year_text, true);
                    pendingQueryId = DataRepository.getInstance().requestNoteGroupsByMonth(filterYear, null);
                    break;
                case 2:
                    setBackVisible(true);
                    setBackDesc(R.string.note_manage_time_month_text, true);
                    pendingQueryId = DataRepository.getInstance().requestNoteGroupsByDay(filterYear, filterMonth, null);
                    break;
            }
        } else if ( groupMode == NoteGroupMode.ByBook ) {
            switch ( displayLevel ) {
                case 0:
                    setBackVisible(true);
                    setBackDesc(-1, false);
                    pendingQueryId = DataRepository.getInstance().requestNoteGroupsByChapter(null, -1);
                    break;
                case 1:
                    setBackVisible(true);
                    setBackDesc(R.string.note_manage_book_book_text, true);
                    pendingQueryId = DataRepository.getInstance().requestNoteGroupsByChapter(null, 0);
                    break;
                case 2:
                    setBackVisible(true);
                    setBackDesc(R.string.note_manage_book_chapter_text, true);
                    pendingQueryId = DataRepository.getInstance().requestNoteGroupsByChapter(null, -2);
                    break;
            }
        }
    }

    /**
     * backDescRid is read only when hasDesc is true, which is why callers pass -1 together with
     * false.
     */
    final void setBackDesc(int backDescRid, boolean hasDesc) {
        if ( !hasDesc) {
            backDescView.setVisibility(View.GONE);
        } else {
            backDescView.setText(backDescRid);
            backDescView.setVisibility(View.VISIBLE);
        }
    }

    private String queryTypeText() {
        String queryType = "";
        if ( groupMode == NoteGroupMode.ByBook ) {
            queryType = getString(R.string.note_query_type_bybook_s);
        } else if ( groupMode == NoteGroupMode.ByTime ) {
            queryType = getString(R.string.note_query_type_bytime_s);
        }
        return queryType;
    }

    /**
     * Builds a new popup each time with the current mode preselected: index 1 for ByBook and 0
     * otherwise, matching the indexes onQueryTypeChosen handles.
     */
    private void showQueryPopup() {
        if ( queryPopup != null && queryPopup.isShowing() ) {
            // ignore if already popup showing
            return;
        }
        List<String> optItems = new ArrayList<String> ();
        String [] items = getResources().getStringArray(R.array.note_query_type_1);
        for ( int ix = 0; ix < items.length; ix++ ) {
            optItems.add( items[ix] );
        }
        queryPopup = new SpinnerPopup(getActivity());
        queryPopup.setOnItemSelectedListener(new NotesSelectionListener(this));
        queryPopup.setItems(optItems, (groupMode == NoteGroupMode.ByBook) ? 1 : 0);
        queryPopup.showAsDropDown(queryByView, -2, -2, 0);
    }

    /**
     * Index 0 switches to ByTime and 1 to ByBook, keeping the current level. Choosing the current
     * mode returns early, so neither tracking nor the label update run. currentTag is cleared so
     * that findTagPosition yields 0 for the new results.
     */
    final void onQueryTypeChosen( int index ) {
        switch ( index ) {
            case 0:
                if ( groupMode == NoteGroupMode.ByTime ) return;
                currentTag = null;
                setGroupAndLevel(NoteGroupMode.ByTime, displayLevel);
                break;
            case 1:
                if ( groupMode == NoteGroupMode.ByBook ) return;
                currentTag = null;
                setGroupAndLevel(NoteGroupMode.ByBook, displayLevel);
                break;
        }

        EventTracker.trackBookNote2_2(index == 0);
        queryByView.setText(queryTypeText());
    }

    private void setBackVisible( boolean visible ) {
        if ( backView != null ) {
            backView.setVisibility( visible ? View.VISIBLE : View.GONE );
        }
    }

    private void setExitVisible( boolean visible ) {
        if ( exitView != null ) {
            exitView.setVisibility( visible? View.VISIBLE : View.GONE );
        }
    }

    /**
     * The query-type and search buttons are disabled while loading and re-enabled by refreshNotes;
     * either view may be null before onCreateView.
     */
    final void setLoading( boolean loading ) {
        if ( queryByView != null ) {
            queryByView.setEnabled( !loading );
        }
        if ( searchView != null ) {
            searchView.setEnabled( !loading );
        }
    }

    final void refreshNotes() {
        setLoading(false);
        if ( noteGrid != null )  {
            noteGrid.completeRefresh();
        }
    }

    /**
     * Logged out: clears the count, cancels any pending query, empties the grid and shows the
     * empty view, leaving needsReload true so a later call retries. Logged in: shows the count
     * from TagQueries, starts the tag-deletion sync and clears needsReload. noteGrid is
     * dereferenced directly, so this must run after onCreateView, as both callers in this class
     * ensure.
     */
    @Override
    public void tryLazyLoad() {
        if ( !UserSession.getInstance().isLoggedIn() ) {
            if ( countView != null ) {
                countView.setText("");
            }
            if ( pendingQueryId != -1 ) {
                // cancel last query
                DataRepository.getInstance().cancelTask(pendingQueryId);
                pendingQueryId = -1;
            }
            noteGrid.completeRefresh();
            noteGrid.clearNotes();
            setBackVisible(true);
            setBackDesc(-1, false);
            setEmptyView(true);
        } else {
            if ( countView != null ) {
                int countAll = TagQueries.countTagsByBook(null);
                countView.setText(countAll+"");
            }

            noteCheckRequestId = DataRepository.getInstance().requestSyncTagDeletions(null);

            needsReload = false;
        }
    }

    @Override
    public void onLazyLoad() {
        scheduleRefresh();
    }

    /**
     * Returns true only when it moved up one level. While the grid is refreshing, or at level 0,
     * it stores the query state and returns false. For example, at ByTime level 2 it reloads level
     * 1 and returns true.
     */
    @Override
    public boolean shouldPreload() {
        boolean preload = false;
        EventTracker.trackBookNote2_1();
        if (noteGrid != null && noteGrid.isRefreshing()) {
            saveQueryState();
        } else if (displayLevel > 0) {
            goBackLevel();
            preload = true;
        } else {
            saveQueryState();
        }
        return preload;
    }

    /**
     * Back and its description share one branch: while the grid refreshes, or when goBackLevel
     * finds level 0, the state is stored and the activity finished; otherwise the view moves up a
     * level. Exit always stores the state and finishes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
            case R.id.tv_back_desc:
                EventTracker.trackBookNote2_1();
                if (noteGrid != null && noteGrid.isRefreshing()) {
                    saveQueryState();
                    getActivity().finish();
                    break;
                }
                if (!goBackLevel()) {
                    saveQueryState();
                    getActivity().finish();
                }
                break;
            case R.id.spinner_query_by:
                if (selectionMode) {
                    // select note cancel
                    getActivity().setResult(Activity.RESULT_CANCELED, null);
                    getActivity().finish();
                } else {
                    showQueryPopup();
                }
                break;
            case R.id.iv_note_search:
                // Passes the tag names last gathered by collectNoteTags, which is null if none
                // were collected yet.
                NoteSearchActivity.launch(getActivity(), null, null, noteTags);
                break;
            case R.id.img_exit:
                EventTracker.trackBookNote2_4();
                saveQueryState();
                getActivity().finish();
                break;
        }
    }

    /**
     * Posts NotesDelayedLoadRunnable on the grid after 200 ms; nothing is posted when logged out
     * or while a refresh is already under way.
     */
    final void scheduleRefresh() {
        if ( UserSession.getInstance().isLoggedIn() && noteGrid != null && !noteGrid.isRefreshing()) {
            noteGrid.postDelayed(new NotesDelayedLoadRunnable(this), 200);
        }
    }

    /**
     * Keeps distinct names in first-seen order, skips groups with no names, and yields an empty
     * list rather than null for null input. For example, groups [a, b] and [b, c] give [a, b, c].
     */
    final void collectNoteTags(List<TagGroup> notes) {
        ArrayList<String> stringTags = new ArrayList<String>();
        if ( notes != null ) {
            for (TagGroup note : notes ) {
                if ( note.getTagNameCount() <= 0 )
                    continue;
                for ( String tag : note.tagNames ) {
                    if ( !stringTags.contains(tag) )
                        stringTags.add(tag);
                }
            }
        }
        noteTags = stringTags;
    }

    /**
     * At level 2 or deeper it opens the editor and returns false. Above that it filters by the
     * clicked group, descends one level, hides the exit button and returns true. For example, a
     * month group clicked at ByTime level 1 sets filterYear and filterMonth and reloads with the
     * day query.
     */
    final boolean handleNoteClick(TagGroup tagGroup, BookTag tag ) {
        boolean switched = false;
        if ( displayLevel >= 2 ) {
            editNotes(tag);
        } else {
            applyTargetFilter(tagGroup, tag);
            setGroupAndLevel(groupMode, displayLevel+1);
            setExitVisible(false);
            switched = true;
        }
        return switched;
    }

    /**
     * At level 0 it returns false and changes nothing. Otherwise it stores the first visible note
     * in currentTag for findTagPosition, moves up one level, shows exit and returns true.
     */
    private boolean goBackLevel() {
        boolean goBack = true;
        if ( displayLevel == 0 ) {
            goBack = false;
        } else {
            currentTag = noteGrid.getCurrentFirstVisibleNote();
            setGroupAndLevel(groupMode, displayLevel-1);
            setExitVisible(true);
        }
        return goBack;
    }

    /**
     * Counts rows starting at 1, then adds one header row for each group that has tags and one row
     * for each tag, returning the count at the tag whose id matches currentTag. For groups g1 [t1,
     * t2] and g2 [t3] with currentTag t3, the count runs 1, g1 to 2, t1 to 3, t2 to 4, g2 to 5, so
     * t3 returns 5. The result is 0 when groups or currentTag is null or no tag matches.
     */
    int findTagPosition( List<TagGroup> groups ) {
        int position = 0;
        if ( groups != null && currentTag != null ) {
            ++position;
            for ( TagGroup group : groups ) {
                if ( group.getTagCount() <= 0 ) continue;
                ++position;
                for ( BookTag tag : group.tags ) {
                    if ( tag.tagId != currentTag.tagId ) {
                        ++position;
                        continue;
                    }
                    return position;
                }
            }
        }
        return 0;
    }

    /**
     * Resets every filter first, so values from an earlier click do not carry into the new query.
     * Year groups set the year, month groups the year and month, book groups the book, and chapter
     * groups the book and chapter. Day groups set nothing.
     */
    private void applyTargetFilter( TagGroup tagGroup, BookTag tag ) {
        targetBookId = null;
        targetChapterId = null;
        filterYear = -1;
        filterMonth = -1;
        currentTag = tag;
        if ( tagGroup.groupType == TagGroup.GroupType.ByYear ) {
            filterYear = tagGroup.year;
        } else if ( tagGroup.groupType == TagGroup.GroupType.ByMonth ) {
            filterYear = tagGroup.year;
            filterMonth = tagGroup.month;
        } else if ( tagGroup.groupType == TagGroup.GroupType.ByDay ) {
            // day groups set no filter
        } else if ( tagGroup.groupType == TagGroup.GroupType.ByBook ) {
            targetBookId = tagGroup.bookName;
        } else if ( tagGroup.groupType == TagGroup.GroupType.ByChapter ) {
            targetBookId = tagGroup.bookName;
            targetChapterId = tagGroup.chapterName;
        }
    }

    final void setEmptyView(boolean empty) {

        if ( noteGrid != null ) {
            noteGrid.setEmptyViewVisible(empty);
        }

    }

    /**
     * Opens the editor on all note ids currently in the grid, positioned at the clicked note; a
     * null note does nothing.
     */
    private void editNotes( BookTag noteInfo ) {
        if ( noteInfo == null ) {
            return;
        }
        NoteEditActivity.startNoteListWithSelection(getActivity(), noteGrid.getNoteIdsInOrder(), noteInfo.tagId, selectionMode);
    }

    /**
     * In selection mode, an OK result with data is forwarded to the calling activity, which is
     * then finished. Otherwise, for request code 11, a returned note_id other than -1 scrolls the
     * grid to that note.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( selectionMode && resultCode == Activity.RESULT_OK ) {
            if ( data != null ) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == 11) {
            if ( data != null && data.hasExtra("note_id")) {
                long noteId = data.getLongExtra("note_id", -1);
                if ( noteId != -1 ) {
                    noteGrid.scrollToNote(noteId);
                }
            }
        }
    }

    /**
     * Stores the mode as 1 for ByBook and 0 otherwise, plus the level, under the current account
     * token. restoreQueryState maps 1 back to ByBook and anything else to ByTime, so Unknown comes
     * back as ByTime.
     */
    private void saveQueryState() {
        AppStateDao.AppStateRecord record = new AppStateDao.AppStateRecord();
        record.type = 150;
        record.stateInt1 = (groupMode == NoteGroupMode.ByBook) ? 1 : 0;
        record.stateInt2 = displayLevel;
        record.accountName = UserSession.getInstance().getToken();
        AppStateDao.insert(record);
    }

    /**
     * Returns false when no record exists for this account, leaving mode and level for the
     * fallback in applyDefaultQuery.
     */
    private boolean restoreQueryState() {
        AppStateDao.AppStateRecord record = AppStateDao.findByType(150,
                UserSession.getInstance().getToken());
        boolean restored = false;
        if ( record != null ) {
            groupMode = (record.stateInt1 == 1) ? NoteGroupMode.ByBook : NoteGroupMode.ByTime;
            displayLevel = (int)record.stateInt2;
            restored = true;
        }
        return restored;
    }
}

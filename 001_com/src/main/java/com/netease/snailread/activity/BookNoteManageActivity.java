/*
 * Shows one book's notes in a grid, grouped by chapter or by time. The user drills down through
 * display levels and opens a note; in select mode, a picked note is handed back to the caller. The
 * book id comes from the launch intent or from saved state; the grouping mode and level come from
 * saved state, the per-user stored record, or a default. Each change of mode or level goes through
 * reloadNotes, which cancels any outstanding DataRepository query and issues the one for the new
 * mode and level. Picking a group records its year, month or chapter and descends one level; back
 * climbs until level 0, where the config is saved and the screen closes.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.book.cache2.BookUtils;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.database.AppStateDao;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.SpinnerPopup;
import com.netease.snailread.view.book.NoteGridLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookNoteManageActivity extends BaseActivity{

    /**
     * Unknown is only the initial value. queryTypeText gives it an empty label, and reloadNotes
     * issues no query for it.
     */
    enum GroupMode {
        Unknown,
        ByTime,
        ByChapter
    }

    NoteGridLayout noteGridLayout;

    SpinnerPopup queryPopup;
    /**
     * Together with dispLevel this picks the DataRepository query in reloadNotes. It is saved in
     * the instance state and, through saveConfig, in the per-user record.
     */
    GroupMode groupMode = GroupMode.Unknown;

    /**
     * Stays -1 until onCreate restores it, loads it from config, or sets the default. Level 0 is
     * the top; handleTagSelected adds one per drill-down and goBackLevel subtracts one.
     */
    int dispLevel = -1;

    /**
     * Deduplicated ids gathered by collectNoteIds and passed to the search screen. It stays null
     * until collectNoteIds has run.
     */
    ArrayList<String> noteIds = null;

    String bookId = null;
    /**
     * Chapter names keyed by the display level they lead into. applyGroupAndTag stores each one
     * under dispLevel + 1.
     */
    private Map<Integer, String> positionNames = new HashMap<>();

    /**
     * The note to scroll back to after a reload; findPosition looks it up. It is cleared when the
     * grouping mode changes and set from the first visible note when going back a level.
     */
    BookTag currentTag = null;
    BookState bookState = null;

    /**
     * The handle of the one outstanding repository query, or -1 when there is none. reloadNotes
     * and onDestroy cancel it through this value.
     */
    int pendingQueryId = -1;

    /**
     * The year and month of the group the user drilled into, or -1 when none applies. A month
     * level needs year, and a day level needs both.
     */
    private int year;
    private int month;

    private TextView titleView;
    private TextView countView;

    private TextView queryByView;
    private ImageView searchView;
    private View backView;
    private View exitView;
    private TextView backDescView;

    public static void launch(Context context, String bookid){
        Intent intent = new Intent(context, BookNoteManageActivity.class);
        intent.putExtra("target_book_id", bookid);
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity, int requestCode, String bookid){
        Intent intent = new Intent(activity, BookNoteManageActivity.class);
        intent.putExtra("target_book_id", bookid);
        intent.putExtra("intent_select_mode", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing instance are removed. When the
     * intent reaches that instance through onNewIntent, a true intent_refresh makes it recount and
     * reload.
     */
    public static void launchRefresh(Context context, String bookid, boolean refresh){
        Intent intent = new Intent(context, BookNoteManageActivity.class);
        intent.putExtra("target_book_id", bookid);
        intent.putExtra("intent_refresh", refresh);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Registered with DataRepository in onCreate and removed in onDestroy, so repository callbacks
     * stop once the screen is destroyed.
     */
    private ResponseCallback noteChangeListener = new BookNoteManageDataCallback(this);
    private NoteGridLayout.OnItemClickListener itemClickListener = new BookNoteManageNoteClickListener(this);
    private NoteGridLayout.OnHeaderClickListener headerClickListener = new BookNoteManageSearchClickListener(this);
    private NoteGridLayout.OnLabelClickListener labelClickListener = new BookNoteManageLabelClickListener(this);

    // 选择笔记模式
    boolean selectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        // A restored instance takes the mode, level, year and month from the bundle instead of the
        // stored config, so the user returns to the same drill-down depth. year and month fall
        // back to -1.
        if(savedInstanceState != null){
            bookId = savedInstanceState.getString("target_book_id");
            selectMode = savedInstanceState.getBoolean("intent_select_mode", false);
            groupMode = (GroupMode) savedInstanceState.get("group_mode");
            dispLevel = savedInstanceState.getInt("disp_level");
            year = savedInstanceState.getInt("group_year", -1);
            month = savedInstanceState.getInt("group_month", -1);
        } else {
            bookId = getIntent().getStringExtra("target_book_id");
            selectMode = getIntent().getBooleanExtra("intent_select_mode", false);
            initGroupMode();
        }
        if(TextUtils.isEmpty(bookId)){//禁止传空bookId
            ToastUtils.show(getString(R.string.tip_unknown_error));
            finish();
        }
        // initViews must run before refreshCount. reloadNotes calls setBackDesc, which uses
        // backDescView without a null check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_note_manager);

        // bookState may be null. startShootPaperBook then does nothing, and the add button stays
        // hidden.
        bookState = BookFacade.getLocalState(bookId);

        initViews();
        // Sets the count label and issues the first query for the current mode and level.
        refreshCount();

        DataRepository.getInstance().addListener(noteChangeListener);

        onKeyboardVisibilityChanged(true, -1);

        SkinManager.getInstance().refreshActivity(this);
    }

    /**
     * With no stored record, the default is ByChapter at level 2, the deepest chapter level.
     */
    private void initGroupMode() {
        if (!loadConfig()) {
            groupMode = GroupMode.ByChapter;
            dispLevel = 2;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an explicit true refresh flag triggers a recount; other new intents leave the grid
        // as is.
        if(intent.hasExtra("intent_refresh") && intent.getBooleanExtra("intent_refresh", false)){
            refreshCount();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_stay_orig, R.anim.base_slide_alpha_right_out);
    }

    private void initViews() {
        noteGridLayout = findViewById(R.id.gl_note_manage_note_container);
        noteGridLayout.setOnItemClickListener(itemClickListener);
        noteGridLayout.setOnHeaderClickListener(headerClickListener);
        noteGridLayout.setOnLabelClickLitener(labelClickListener);
        noteGridLayout.setOnPullToRefreshListener(new BookNoteManageRefreshListener(this));

        titleView = findViewById(R.id.tv_fragment_note_title);

        searchView = findViewById(R.id.iv_note_search);
        searchView.setOnClickListener(this);
        // Select mode hides search and exit and turns the query-type control into a cancel button;
        // onClick handles that case by returning RESULT_CANCELED.
        searchView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        countView = findViewById(R.id.tv_fragment_note_count);
        queryByView = findViewById(R.id.spinner_query_by);
        queryByView.setText(queryTypeText());
        queryByView.setOnClickListener(this);
        backView = findViewById(R.id.img_back);
        backView.setOnClickListener(this);
        exitView = findViewById(R.id.img_exit);
        exitView.setOnClickListener(this);

        backDescView = findViewById(R.id.tv_back_desc);
        backDescView.setOnClickListener(this);

        if (selectMode) {
            titleView.setText(getString(R.string.fragment_note_selection_title));
            queryByView.setText(getString(R.string.fragment_note_selection_cancel));
            exitView.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(R.string.book_note_manager_title));
            queryByView.setText(queryTypeText());

            Button btnAdd = findViewById(R.id.btn_add_book_note);
            btnAdd.setOnClickListener(this);
            // The add button is shown only when the local state exists and isTypeOne returns true.
            btnAdd.setVisibility((bookState != null && bookState.isTypeOne())?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Builds a new tag for a paper copy of this book: a freshly generated book id, the local
     * title, the joined authors, type 2, and the comma-joined tags as the summary. It then starts
     * the capture screen.
     */
    void startShootPaperBook(){
        if (bookState != null) {
            final BookTag bookTag = new BookTag();
            bookTag.bookId = BookUtils.generateBookId();
            bookTag.beginTitle = bookState.title;
            bookTag.ownerId = bookState.joinAuthors();
            bookTag.type = 2;
            bookTag.summary = joinTags(bookState);
            ShootPaperBookActivity.start(this, bookTag);
        }
    }

    void setBackVisible(boolean visible){
        if (backView != null) {
            backView.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The exit button is never shown in select mode, even when visible is true.
     */
    void setExitVisible(boolean visible){
        if (!selectMode && exitView != null) {
            exitView.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * desc is only read when visible is true; reloadNotes passes -1 together with false.
     */
    private void setBackDesc(int desc, boolean visible){
        if (!visible) {
            backDescView.setVisibility(View.GONE);
        } else {
            backDescView.setText(desc);
            backDescView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The label is the number of tags TagQueries finds for bookId, followed by a unit character.
     * Every call also reloads the grid, so onCreate and onNewIntent both refresh the list through
     * this method.
     */
    final void refreshCount() {
        if ( countView != null) {
            int tagCount = TagQueries.countTagsByBook(bookId);
            countView.setText( tagCount + "条");
        }

        reloadNotes();
    }

    final void setControlsEnabled(boolean enabled) {
        if ( queryByView != null && !selectMode) {
            queryByView.setEnabled(!enabled);
        }

        if ( searchView != null) {
            searchView.setEnabled(!enabled);
        }
    }

    final void refreshNotes() {
        setControlsEnabled(false);

        if (noteGridLayout != null) {
            noteGridLayout.completeRefresh();
        }
    }

    /**
     * Returns an empty string for Unknown, so the control shows no label until a mode is set.
     */
    private String queryTypeText() {
        String text = "";
        if (groupMode == GroupMode.ByChapter) {
            text = getString(R.string.note_query_type_bychapter_s);
        } else if (groupMode == GroupMode.ByTime) {
            text = getString(R.string.note_query_type_bytime_s);
        }

        return text;
    }

    private void showQueryPopup() {
        // Returns early while the popup is showing, so repeated taps do not stack popups.
        if (queryPopup != null && queryPopup.isShowing()) {
            return;
        }

        List<String> items = new ArrayList<>();

        String[] queryTypes = getResources().getStringArray(R.array.note_query_type_2);
        for (int i = 0; i < queryTypes.length; ++i) {
            items.add(queryTypes[i]);
        }

        queryPopup = new SpinnerPopup(this);
        queryPopup.setOnItemSelectedListener(new BookNoteManageFilterListener(this));
        // Popup index 0 is ByChapter and 1 is ByTime, matching the cases in onQueryTypeSelected.
        // Any other mode, including Unknown, checks index 1.
        int checkedIndex = groupMode == GroupMode.ByChapter ? 0 : 1;
        queryPopup.setItems(items, checkedIndex);
        queryPopup.showAsDropDown(queryByView, -2, -2, 0);
    }

    /**
     * Choosing the mode already active returns before tracking and before the label update.
     * Switching to ByChapter keeps the current level, while ByTime restarts at level 0. For
     * example, ByChapter at level 2 followed by ByTime reloads the year groups at level 0.
     */
    void onQueryTypeSelected(int position) {
        switch (position) {
            case 0:
                if (groupMode != GroupMode.ByChapter) {
                    // Cleared so findPosition does not try to scroll to a note from the other
                    // grouping.
                    currentTag = null;
                    applyGroupMode(GroupMode.ByChapter, dispLevel);
                } else {
                    return;
                }
                break;
            case 1:
                if (groupMode != GroupMode.ByTime) {
                    currentTag = null;
                    applyGroupMode(GroupMode.ByTime, 0);
                } else {
                    return;
                }
                break;
            default:
                break;
        }

        // This also runs for an index other than 0 or 1, tracked as false, with no change of mode.
        EventTracker.trackBookNote2_2(position == 1);

        queryByView.setText(queryTypeText());
    }

    /**
     * Reloads only when the mode or the level actually differs. A call with the current values
     * leaves the pending query and the grid untouched.
     */
    public void applyGroupMode(GroupMode mode, int level) {
        boolean changed = false;
        if (this.groupMode != mode) {
            this.groupMode = mode;
            changed = true;
        }
        if (this.dispLevel != level) {
            this.dispLevel = level;
            changed = true;
        }

        if (changed) this.reloadNotes();
    }


    /**
     * Releases the previous query handle with cancelTask before issuing a new one, so only one query
     * is outstanding at a time. A dispLevel outside 0 to 2, or an Unknown mode, issues no query
     * and leaves pendingQueryId at -1.
     */
    private void reloadNotes() {
        if (this.pendingQueryId != -1) {
            DataRepository.getInstance().cancelTask(this.pendingQueryId);
            this.pendingQueryId = -1;
        }

        if (groupMode == GroupMode.ByTime) {
            switch (dispLevel) {
                case 0: {
                    setBackVisible(true);
                    setBackDesc(-1, false);
                    this.pendingQueryId = DataRepository.getInstance().requestNoteGroupsByYear(bookId);
                }
                break;
                case 1: {
                    setBackVisible(true);
                    setBackDesc(R.string.note_manage_time_year_text, true);
                    this.pendingQueryId = DataRepository.getInstance().requestNoteGroupsByMonth(year, bookId);
                }
                break;
                case 2: {
                    setBackVisible(true);
                    setBackDesc(R.string.note_manage_time_month_text, true);
                    this.pendingQueryId = DataRepository.getInstance().requestNoteGroupsByDay(year, month, bookId);
                }
                break;

                default:
                    break;
            }
        } else if (groupMode == GroupMode.ByChapter) {
            switch (dispLevel) {
                case 0: {
                    setBackVisible(true);
                    setBackDesc(-1, false);
                    this.pendingQueryId = DataRepository.getInstance().requestNoteGroupsByChapter(bookId, 0);
                }
                break;
                case 1: {
                    setBackVisible(true);
                    setBackDesc(-1, false);
                    this.pendingQueryId = DataRepository.getInstance().requestNoteGroupsByChapter(bookId, 1);
                }
                break;
                case 2: {
                    setBackVisible(true);
                    setBackDesc(-1, false);
                    this.pendingQueryId = DataRepository.getInstance().requestNoteGroupsByChapter(bookId, -2);
                }
                break;

                default:
                    break;
            }
        }
    }
    int uploadRequestId = -1;
    int syncRequestId = -1;
    int bookBaseRequestId = -1;
    int bookInfoRequestId = -1;
    long lastRefreshTime = 0;

    /**
     * At level 2 or deeper, a tap opens the note editor. Otherwise the group and tag are recorded,
     * the level rises by one, the exit button is hidden, and true is returned. For example, at
     * ByTime level 0 a tapped year group sets year, and level 1 then queries months for that year.
     */
    boolean handleTagSelected(int position, TagGroup tagGroup, BookTag tag) {
        boolean forward = false;

        if (dispLevel >= 2) {
            openNoteEdit(tag);
        } else {
            applyGroupAndTag(tagGroup, tag);
            applyGroupMode(groupMode, dispLevel + 1);
            setExitVisible(false);
            forward = true;
        }

        return forward;
    }

    /**
     * Returns false at level 0 so the caller closes the screen instead. Otherwise the first
     * visible note becomes currentTag, so the shallower list can scroll back to it.
     */
    private boolean goBackLevel() {
        boolean backward = true;
        if (dispLevel == 0) {
            backward = false;
        } else {
            // 记住当前首个可见笔记，再返回上一级
            currentTag = noteGridLayout.getCurrentFirstVisibleNote();
            applyGroupMode(groupMode, dispLevel - 1);
            setExitVisible(true);
        }

        return backward;
    }

    /**
     * year and month are reset to -1 first, so values from an earlier group never carry over. A
     * ByYear group sets only year, and a ByMonth group sets both.
     */
    private void applyGroupAndTag(TagGroup tagGroup, BookTag tag) {
        year = -1;
        month = -1;
        currentTag = tag;
        if (tagGroup.groupType == TagGroup.GroupType.ByYear) {
            year = tagGroup.year;
        } else if (tagGroup.groupType == TagGroup.GroupType.ByMonth) {
            year = tagGroup.year;
            month = tagGroup.month;
        } else if (tagGroup.groupType == TagGroup.GroupType.ByDay) {
            // 按天分组时无需记录
        } else if (tagGroup.groupType == TagGroup.GroupType.ByChapter) {
            positionNames.put(dispLevel + 1, tagGroup.chapterName);
        }
    }

    final void setEmptyViewVisible(boolean visible) {
        if (noteGridLayout != null) {
            noteGridLayout.setEmptyViewVisible(visible);
        }
    }

    private void openNoteEdit(BookTag note) {
        // The editor gets the grid's ids in display order and the tapped id, so it can move
        // between notes. In select mode, its result comes back through onActivityResult.
        NoteEditActivity.startNoteListWithSelection(this, noteGridLayout.getNoteIdsInOrder(), note.tagId, selectMode);
    }

    @Override
    public void onClick(View v){
        super.onClick(v);

        switch (v.getId()){
            case R.id.img_back:
            case R.id.tv_back_desc: {
                EventTracker.trackBookNote2_1();
                // 选择模式或正在刷新时直接退出
                if (selectMode || (noteGridLayout != null && noteGridLayout.isRefreshing())) {
                    saveConfig();
                    this.finish();
                } else if (!goBackLevel()) {
                    saveConfig();
                    this.finish();
                }
            } break;

            // In select mode this control is the cancel button and closes the screen with
            // RESULT_CANCELED; otherwise it opens the grouping popup.
            case R.id.spinner_query_by: {
                if (selectMode) {
                    setResult(RESULT_CANCELED, null);
                    finish();
                } else {
                    showQueryPopup();
                }
            } break;

            case R.id.iv_note_search: {
                NoteSearchActivity.launch(this, null, bookId, noteIds);
            } break;

            case R.id.img_exit: {
                EventTracker.trackBookNote2_4();
                saveConfig();
                this.finish();
            } break;

            case R.id.btn_add_book_note: {
                startShootPaperBook();
            } break;

            default:break;
        }
    }

    /**
     * Keeps each name once, in first-seen order; for example, groups [a, b] and [b, c] give [a, b,
     * c]. A null list stores an empty list, not null. Groups whose getTagNameCount is zero are
     * skipped.
     */
    void collectNoteIds(List<TagGroup> tagGroups) {
        ArrayList<String> noteIds = new ArrayList<>();
        if (tagGroups != null) {
            for (TagGroup tagGroup : tagGroups) {
                if (tagGroup.getTagNameCount() > 0) {
                    for (String name : tagGroup.tagNames) {
                        if (!noteIds.contains(name)) {
                            noteIds.add(name);
                        }
                    }
                }
            }
        }
        this.noteIds = noteIds;
    }

    /**
     * Counts adapter rows with the header at 0. Each group with tags adds one section row, then
     * one row per tag. For example, with groups A(2 tags) and B(3 tags), A's first tag is at 2 and
     * B's second tag is at 6. Returns 0 when there is no list, no currentTag, or no match.
     */
    int findPosition(List<TagGroup> tagGroups) {
        if (tagGroups == null || currentTag == null) { return 0; }

        int position = 1; // HeaderView
        for (TagGroup tagGroup : tagGroups) {
            if (tagGroup.getTagCount() > 0) {
                position = position + 1; // Section
                for (BookTag tag : tagGroup.tags) {
                    if (tag.tagId == currentTag.tagId) {
                        return position;
                    }

                    position = position + 1;
                }
            }
        }

        return 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        if(outState != null){
            outState.putString("target_book_id", bookId);
            outState.putBoolean("intent_select_mode", selectMode);
            // The enum is stored as a Serializable and cast back from get() in onCreate.
            outState.putSerializable("group_mode", groupMode);
            outState.putInt("disp_level", dispLevel);
            outState.putInt("group_year", year);
            outState.putInt("group_month", month);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        EventTracker.trackBookNote2_1();

        // 选择模式或正在刷新时直接退出
        if (selectMode || (noteGridLayout != null && noteGridLayout.isRefreshing())) {
            saveConfig();
            super.onBackPressed();
        } else if (!goBackLevel()) {
            saveConfig();
            super.onBackPressed();
        }
    }

    /**
     * Cancels the outstanding query and unregisters the change listener, so the repository stops
     * reporting to this destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if (pendingQueryId != -1) {
            DataRepository.getInstance().cancelTask(pendingQueryId);
        }
        DataRepository.getInstance().removeListener(noteChangeListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // In select mode, any OK result that carries data is forwarded unchanged to the caller and
        // the screen closes. An OK result without data is ignored.
        if(selectMode && resultCode == Activity.RESULT_OK){
            if(data != null){
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }else if (requestCode == 11) {
            if (data==null || !data.hasExtra("note_id")) return;

            long nId = data.getLongExtra("note_id", -1);
            if (nId!=-1) noteGridLayout.scrollToNote(nId);
        }
    }

    /**
     * Joins the tags with commas, for example [a, b] gives "a,b". A null or empty list gives an
     * empty string.
     */
    private String joinTags(BookState bookState){
        StringBuilder tagsBuilder = new StringBuilder();
        List<String >tags = bookState.tags;
        if(tags != null && tags.size() != 0){
            for (int i = 0, size = tags.size(); i < size; i++){
                if(i != 0){
                    tagsBuilder.append(",");
                }
                tagsBuilder.append(tags.get(i));
            }
        }
        return tagsBuilder.toString();
    }

    /**
     * Persists the grouping per user under record type 151. Value 1 means ByChapter and 0 covers
     * both ByTime and Unknown. stateInt2 holds dispLevel.
     */
    private void saveConfig(){
        AppStateDao.AppStateRecord record = new AppStateDao.AppStateRecord();
        record.type = 151;
        record.stateInt1 = groupMode == GroupMode.ByChapter ? 1 : 0;
        record.stateInt2 = dispLevel;
        // The record is keyed by the current session token, the same key loadConfig reads with, so
        // each user keeps a separate grouping.
        record.accountName = UserSession.getInstance().getToken();
        if(AppStateDao.insert(record)){

        }
    }

    /**
     * Returns false when no record exists, leaving initGroupMode to apply the default. ByTime
     * always restarts at level 0, because the year and month that its deeper levels need are not
     * stored in the record.
     */
    private boolean loadConfig(){
        AppStateDao.AppStateRecord record = AppStateDao.findByType(151, UserSession.getInstance().getToken());
        boolean success = false;
        if(record != null){
            groupMode = record.stateInt1 == 1L ? GroupMode.ByChapter : GroupMode.ByTime;
            dispLevel = groupMode == GroupMode.ByTime ? 0 : (int) record.stateInt2;
            success = true;
        }
        return success;
    }
}

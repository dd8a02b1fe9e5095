/*
 * Shows one book note, or a list of notes you can page through, with each note drawn in one of
 * four template layouts, and lets the user switch to edit mode to change the text, labels and
 * template, then save, delete, download or share the note. The launch helpers put the note or note
 * ids, an edit flag and a "from" mode into the intent. onCreate reads these back, or restores them
 * from saved state, then resolves the note and builds the views. NoteEditPagerAdapter inflates a
 * template page per note, and linkViews points the activity's view fields at the primary page, so
 * that bindNote, setEditMode and refreshLabels act on that page. The "from" mode decides how save
 * and exit end: 2 hands the note back to the caller, 1 inserts it as a new note and opens a list
 * screen, and 0 updates the stored note and returns to viewing.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.logging.Logger;
import com.netease.snailread.R;
import com.netease.snailread.adapter.ShareTemplateAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.cache2.BookUtils;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.template.TemplateIds;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.guide.GuidePopup;
import com.netease.snailread.pageindicator.CustomViewPager;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.StatusBarUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.AutoWrapLayout;
import com.netease.snailread.view.ConfirmPopup;
import com.netease.snailread.view.InputDialog;
import android.support.v7.widget.LinearLayoutManager;
import com.netease.snailread.view.book.MultiSelectionGroup;
import com.netease.snailread.view.book.ShareMenuPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 笔记详情、编辑页面
 * <p/>
 * 笔记详情时点击编辑按钮, 进入编辑模式
 */
public class NoteEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 来自哪里，书籍详情
     */
    private boolean fromBookDetail;
    /**
     * 标题内具体元素
     */
    private TextView bookNameView = null, authorView = null, selectionView = null;

    /**
     * 帖子与编辑帖子内具体元素
     */
    private TextView makerView = null, noteContentView = null;
    /**
     * Read-only label container inside the linked template page, shown in view mode. It stays null
     * until linkViews has run, and refreshLabels does nothing while it is null.
     */
    private AutoWrapLayout labelsLayout;
    /**
     * Editor on the linked template page. saveNote copies its text into markText, and
     * applyTemplate stores that text before the page is replaced.
     */
    private EditText contentEditor = null;
    /**
     * Selectable label chips in the label bar. initViews caps the selection at five, and
     * canSelectMore gates every add.
     */
    MultiSelectionGroup labelGroup = null;

    private int statusBarHeight;
    private GestureDetectorCompat gestureDetector;
    /**
     * Set by every text change, every added label and every template switch. Together with
     * modeEdit it decides whether leaving edit mode first asks to discard the changes.
     */
    private boolean contentChanged = false;

    /**
     * 切换模板前保存的编辑内容
     */
    private String savedContent;

    // 分享
    ShareMenuPopupWindow shareMenu;

    /**
     * Horizontal list of template thumbnails. The position of each thumbnail maps to a template id
     * through indexToTemplate.
     */
    private RecyclerView templateList = null;
    /**
     * 模版用的
     */
    private ShareTemplateAdapter templateAdapter = null;

    /**
     * Pages of notes. setEditMode turns page scrolling off while editing, so the linked page
     * cannot change under the editor.
     */
    CustomViewPager templatePager = null;
    NoteEditPagerAdapter pagerAdapter = null;
    /**
     * Also used by dispatchTouchEvent: a tap inside this button does not clear the editor's focus.
     */
    private TextView saveButton = null;
    private TextView styleButton = null;

    /**
     * These bars are swapped by setEditMode. The title bar and action bar show in view mode, the
     * edit bar in edit mode, and the insert bar replaces the action and edit bars in selection
     * mode.
     */
    private View actionBar = null, editorTitleBar = null, editBar = null, styleBar = null;

    /**
     * The label bar shares its space with the style bar, and toggleStyleBar shows only one of them
     * at a time.
     */
    private View labelBar = null, labelInputRow = null;

    HorizontalScrollView labelScrollView = null;
    /**
     * Kept so that showLabelInput opens no second dialog while one is showing, and so that
     * addLabel can close it after a successful add.
     */
    InputDialog labelInputDialog = null;
    /**
     * 从书籍内容模块插入笔记
     */
    private View insertBar = null;
    /**
     * 取消
     */
    private TextView rightCancelView;

    /**
     * 插入块
     */
    private View insertMarkRow;
    /**
     * 勾选框
     */
    private CheckBox insertMarkOnlyCheck;
    /**
     * 插入
     */
    private TextView insertButton;

    /**
     * 笔记tag标签的实体类
     */
    BookTag noteTag = null;

    /**
     * 标签名
     */
    Map<String, Boolean> selectedLabels = new HashMap<>();

    /**
     * Id of the note asked for at launch, or -1 when the note came as a parcel. When it differs
     * from originalNoteId at exit, exitActivity returns it in the result intent.
     */
    long noteId = -1;
    /**
     * Copy of the launch noteId. It is saved and restored under "note_id_org", so the comparison
     * in exitActivity survives recreation.
     */
    private long originalNoteId = -1;

    /**
     * Stays -1 until bindNote asks the repository for tags. While it holds a request id, no second
     * request is sent.
     */
    int labelsRequestId = -1;

    /**
     * 下载请求id
     */
    int downloadTaskId = -1;

    /**
     * Popup that onPause dismisses and drops.
     */
    private GuidePopup loader = null;

    /**
     * 是否是编辑模式
     */
    private boolean modeEdit = false;

    /**
     * 模板缩略图
     */
    private final int[] templateThumbnails = {R.drawable.note_template01_thumbnail, R.drawable.note_template02_thumbnail, R.drawable.note_template03_thumbnail, R.drawable.note_template04_thumbnail};

    /**
     * 笔记来自哪里
     */
    private int fromMode = 0;
    /**
     * Note ids the pager pages through in mode 0. In modes 1 and 2 the pager ignores it and shows
     * only noteTag.
     */
    ArrayList<Long> noteIdList = null;
    /**
     * Template id (1 to 4) chosen for the note being edited. saveNote writes it into
     * noteTag.version, and refreshLabels colours the labels by it.
     */
    private long templateId = 0;
    @SuppressWarnings("unused")
    int shareImageRequestId = -1, shareTarget = -1;

    @SuppressWarnings("unused")
    boolean downloadRequested = false;

    /**
     * 是否是笔记选择模式
     */
    private boolean selectionMode = false;
    /**
     * Any callbacks or messages still pending on it are removed in onPause.
     */
    private Handler handler = new Handler();

    /**
     * 分享菜单点击监听
     */
    private ShareMenuPopupWindow.OnItemClickedListener shareItemListener = new NoteEditShareItemListener(this);

    /**
     * 笔记数据变化回调
     */
    private ResponseCallback noteChangeListener = new NoteEditCallback(this);

    /**
     * Opens in edit mode with from=2, so saving hands the edited note back through setResult
     * instead of storing it. It slides in from the bottom, which matches the bottom-out transition
     * in finish.
     */
    public static void startForResult(Activity activity, int reqCode, BookTag note) {
        Intent intent = new Intent(activity, NoteEditActivity.class);
        intent.putExtra("book_note", note);
        intent.putExtra("mode_edit", true);
        intent.putExtra("from", 2);
        activity.startActivityForResult(intent, reqCode);
        activity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
    }

    /**
     * Opens in edit mode with from=1, so saving inserts the note as a new stored note and then
     * opens the book detail or note list screen.
     */
    public static void start(Activity activity, BookTag note) {
        Intent intent = new Intent(activity, NoteEditActivity.class);
        intent.putExtra("book_note", note);
        intent.putExtra("mode_edit", true);
        intent.putExtra("from", 1);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
    }

    /**
     * Keeps the caller's own extras, such as book_note or from_book_detail, and adds the class,
     * the edit flag and mode 1. Any "from" extra the caller set is overwritten.
     */
    public static void startWithIntent(Activity activity, Intent intent) {
        intent.setClass(activity, NoteEditActivity.class);
        intent.putExtra("mode_edit", true);
        intent.putExtra("from", 1);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
    }

    /**
     * Same as the selection variant with selection mode off.
     */
    public static void startNoteList(Activity activity, ArrayList<Long> noteIdList, long noteId) {
        startNoteListWithSelection(activity, noteIdList, noteId, false);
    }

    /**
     * Opens in view mode with from=0 and request code 11. With selectionMode set, the insert bar
     * is shown and the result carries the chosen note and the mark-only flag.
     */
    public static void startNoteListWithSelection(Activity activity, ArrayList<Long> noteIdList, long noteId, boolean selectionMode) {
        Intent intent = new Intent(activity, NoteEditActivity.class);
        intent.putExtra("note_id", noteId);
        if (noteIdList != null) {
            intent.putExtra("note_id_list", noteIdList);
        }
        intent.putExtra("mode_edit", false);
        intent.putExtra("from", 0);
        intent.putExtra("selection_mode", selectionMode);
        activity.startActivityForResult(intent, 11);
        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);

        // 恢复屏幕
        if (savedInstanceState != null) {
            // Saved state takes precedence over the intent, so a recreated activity gets back the
            // noteTag that was in memory when it was saved, edits included.
            noteTag = savedInstanceState.getParcelable("book_note");
            modeEdit = savedInstanceState.getBoolean("mode_edit", false);
            // The containsKey checks keep the field defaults of -1 when a key was never saved.
            if (savedInstanceState.containsKey("note_id"))
                noteId = savedInstanceState.getLong("note_id", -1);
            if (savedInstanceState.containsKey("note_id_org"))
                originalNoteId = savedInstanceState.getLong("note_id_org", -1);
            if (savedInstanceState.containsKey("note_id_list")) {
                noteIdList = (ArrayList<Long>) savedInstanceState.getSerializable("note_id_list");
            }
            fromMode = savedInstanceState.getInt("from", 0);
            selectionMode = savedInstanceState.getBoolean("selection_mode", false);
            fromBookDetail = savedInstanceState.getBoolean("from_book_detail",false);
        } else {
            /** 从哪里启动的Intent */
            if (getIntent().hasExtra("book_note")) {
                noteTag = getIntent().getParcelableExtra("book_note");
            }
            // On a fresh launch both ids start equal, so exitActivity reports no id unless noteId
            // later moves away from the original.
            if (getIntent().hasExtra("note_id")) {
                noteId = getIntent().getLongExtra("note_id", -1);
                originalNoteId = noteId;
            }
            if (getIntent().hasExtra("note_id_list")) {
                noteIdList = (ArrayList<Long>) getIntent().getSerializableExtra("note_id_list");
            }
            fromMode = getIntent().getIntExtra("from", 0);
            selectionMode = getIntent().getBooleanExtra("selection_mode", false);
            modeEdit = getIntent().getBooleanExtra("mode_edit", false);
            fromBookDetail = getIntent().getBooleanExtra("from_book_detail",false);
        }

        // When only an id was passed, the note is loaded from storage. Ids of 0 or below are never
        // looked up.
        if (noteTag == null) {
            if (noteId > 0) {
                noteTag = TagQueries.findTagById(noteId);
            }
        }

        // Without a note nothing can be shown, so the activity ends as canceled before any layout
        // is inflated or the repository listener is added.
        if (noteTag == null) {
            Log.e("NoteEditActivity", "Parameter lack or invalid");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        /** 加载布局文件、初始化视图 */
        setContentView(R.layout.activity_note_edit);
        // Builds the pager and bars. The page views are only linked later, by linkViews, once the
        // pager has a primary page.
        initViews();
        // setPrimaryItem calls this listener whenever position 0 becomes primary. In modes 1 and 2
        // that is the only page.
        if (modeEdit) {
            pagerAdapter.setPageListener(new NoteEditPageReadyListener(this));
        }
        /**
         * 监测note数据的变化
         */
        DataRepository.getInstance().addListener(noteChangeListener);
        /**
         * 状态栏高度
         */
        statusBarHeight = getStatusBarHeight();
        //自定义手势监听处理
        gestureDetector = new GestureDetectorCompat(this, new NoteGestureListener());
        /** 刷新皮肤 */
        SkinManager.getInstance().refreshActivity(this);
    }

    @Override
    protected void applyStatusBarStyle() {
        StatusBarUtils.applyStatusBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops every pending handler callback so that none runs while the activity is paused.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (loader != null) {
            loader.dismiss();
            loader = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate, so repository callbacks stop reaching this
        // activity once it is destroyed.
        DataRepository.getInstance().removeListener(noteChangeListener);
        super.onDestroy();
    }

    /**
     * Anchor for every popup. Its width sets the size of the requested download bitmap, and its
     * height bounds the touch zone in dispatchTouchEvent.
     */
    View rootView = null;

    /**
     * Wires the pager, the bars, the template list and the label group. It runs once in onCreate,
     * after noteTag is known to be non-null.
     */
    void initViews() {
        rootView = findViewById(R.id.ll_note_editor_main);
        templatePager = (CustomViewPager) findViewById(R.id.vp_template_container);
        pagerAdapter = new NoteEditPagerAdapter();

        templatePager.setAdapter(pagerAdapter);
        templatePager.addOnPageChangeListener(new NoteEditPageChangeListener(this));

        // In list mode the pager opens at the note's position. For example, with list [7, 9, 12]
        // and tagId 9 it opens page 1, and a tagId not in the list gives -1, which falls back to
        // page 0.
        if (noteIdList != null && noteIdList.size() > 0) {
            int index = noteIdList.indexOf(noteTag.tagId);
            if (index < 0) {
                index = 0;
            }
            templatePager.setCurrentItem(index);
        }

        // Title bar
        findViewById(R.id.iv_note_editor_back).setOnClickListener(new NoteEditClickListener(this));
        actionBar = findViewById(R.id.lv_note_editor_actionbar);
        editorTitleBar = findViewById(R.id.rv_note_editor_titlebar);
        editBar = findViewById(R.id.lv_note_edit_editbar);
        styleBar = findViewById(R.id.rv_note_editor_stylebar);
        labelBar = findViewById(R.id.rv_note_editor_labelbar);
        insertBar = findViewById(R.id.lv_note_editor_insert_bar);

        // Share bar
        findViewById(R.id.imgBtn_note_editor_edit).setOnClickListener(this);
        findViewById(R.id.imgBtn_note_editor_delete).setOnClickListener(this);
        findViewById(R.id.imgBtn_note_editor_download).setOnClickListener(this);
        findViewById(R.id.imgBtn_note_editor_share).setOnClickListener(this);

        // Edit bar
        ((TextView) findViewById(R.id.btn_note_editor_cancel)).setOnClickListener(this);
        styleButton = (TextView) findViewById(R.id.btn_note_editor_style);
        styleButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.btn_note_editor_save);
        saveButton.setOnClickListener(this);

        rightCancelView = (TextView) findViewById(R.id.tv_right_cancel);
        rightCancelView.setOnClickListener(this);
        // The right cancel view only shows in selection mode, where it ends the activity through
        // cancelEditing.
        rightCancelView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

        // Insert bar
        insertMarkRow = insertBar.findViewById(R.id.ll_set_insert_mark);
        insertMarkRow.setOnClickListener(this);
        insertMarkOnlyCheck = (CheckBox) insertBar.findViewById(R.id.cb_insert_mark_only);
        insertMarkOnlyCheck.setOnCheckedChangeListener(new NoteEditCheckListener(this));
        insertButton = (TextView) insertBar.findViewById(R.id.tv_insert);
        insertButton.setOnClickListener(this);
        // In selection mode the insert bar replaces the action and edit bars. The mark-only row
        // appears only when the note has mark text to insert.
        if (selectionMode) {
            actionBar.setVisibility(View.GONE);
            editBar.setVisibility(View.GONE);
            insertBar.setVisibility(View.VISIBLE);
            if (noteTag != null && !TextUtils.isEmpty(noteTag.markText)) {
                insertMarkRow.setVisibility(View.VISIBLE);
            } else {
                insertMarkRow.setVisibility(View.GONE);
            }
        }

        // Style template list
        templateList = (RecyclerView) findViewById(R.id.recycler_view_style_template);
        templateAdapter = new ShareTemplateAdapter(this, templateThumbnails);
        templateAdapter.setOnItemSelectedListener(new NoteEditShareTemplateListener(this));
        // Orientation 0 is horizontal, so the thumbnails scroll sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, 0, false);
        templateList.setLayoutManager(linearLayoutManager);
        templateList.setHasFixedSize(true);

        // Items get 6.5dp on the left and right and 7.5dp on the top and bottom. The decoration
        // takes (left, bottom, right, top), and the same value goes to both bottom and top, so
        // their order does not matter here.
        int itemMargin = JsonUtils.dpToPx(this, 6.5f);
        int topBottomMargin = JsonUtils.dpToPx(this, 7.5f);
        int leftRightMargin = itemMargin;
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(itemMargin, topBottomMargin, leftRightMargin, topBottomMargin);
        templateList.addItemDecoration(itemDecoration);

        templateList.setAdapter(templateAdapter);

        // Labels
        labelInputRow = findViewById(R.id.rl_input_label);
        labelInputRow.setOnClickListener(this);
        labelScrollView = (HorizontalScrollView) findViewById(R.id.horizon_sv_labels);
        labelGroup = (MultiSelectionGroup) findViewById(R.id.lv_selectable_labels);
        // At most five labels can be selected at once. Both addLabel and showLabelInput check
        // canSelectMore against this limit.
        labelGroup.setMaxSelectionCount(5);
        labelGroup.setOnSelectedChangeListener(new NoteEditLabelSelectListener(this));
    }

    /**
     * Inflates a fresh template and binds it with a null note, so only the click listeners and the
     * 1000-character limit are attached. It then swaps it into the primary page's FrameLayout and
     * relinks the fields. The caller must then call bindNote to fill the page, as applyTemplate
     * does.
     */
    void showTemplateLayout(int templateLayoutId) {
        View templateView = getLayoutInflater().inflate(templateLayoutId, null);
        if (pagerAdapter == null || templateView == null) {
            return;
        }

        bindTemplateView(templateView, null);

        FrameLayout frameLayout = (FrameLayout) pagerAdapter.currentView();
        if (frameLayout != null) {
            frameLayout.removeAllViews();
            frameLayout.addView(templateView);
        }
        // Relinking is needed because the view fields still point at the views that were just
        // removed.
        linkViews();
    }

    /**
     * Fills the linked page from noteTag. With loadLabels true it is a full reset from the stored
     * note: the text comes from markText and the label chips and selectedLabels are rebuilt. With
     * false, the text saved before a template switch (savedContent) is restored and the existing
     * chips and selections are left alone.
     */
    private void bindNote(boolean loadLabels) {
        // A null bookNameView means no page has been linked yet, so it links on demand. It gives
        // up when the pager has no primary page.
        if (bookNameView == null) {
            if (!linkViews()) {
                Logger.error("NoteEditActivity", "loadData()=>linkToCurrentView error");
                return;
            }
        }
        bookNameView.setText(noteTag.beginTitle != null ? noteTag.beginTitle : "");
        authorView.setText(noteTag.ownerId != null ? noteTag.ownerId : "");
        if (noteTag.isHighlight()) {
            String pattern = "";
            String endTitle = (noteTag.endTitle != null ? noteTag.endTitle : "");
            noteTag.selectText = String.format(pattern, endTitle);
        }
        selectionView.setText(noteTag.selectText != null ? noteTag.selectText : "");
        if (loadLabels) {
            noteContentView.setText(noteTag.markText);
            contentEditor.setText(noteTag.markText);
        } else {
            noteContentView.setText(savedContent);
            contentEditor.setText(savedContent);
        }

        // Counts the non-empty labels actually added, so a note whose labels are all empty still
        // triggers the tag request below.
        int nLabels = 0;
        if (loadLabels) {
            labelGroup.removeAllViews();
            selectedLabels.clear();
            if (noteTag.labels != null && noteTag.labels.size() > 0) {
                // Null and empty labels are skipped. Each remaining label is added as a selected
                // chip and recorded as selected in selectedLabels.
                for (String label : noteTag.labels) {
                    if (label != null && !label.isEmpty()) {
                        addLabelView(label, true);
                        selectedLabels.put(label, true);
                        ++nLabels;
                    }
                }
            }
        }

        // Only on a full reset with no usable labels does it ask the repository for tags. The
        // request id guard stops a repeat request.
        if (loadLabels && nLabels == 0 && labelsRequestId == -1) {
            labelsRequestId = DataRepository.getInstance().requestTagsLimited(3, null);
        }

        /** 选中当前模板 */
        templateAdapter.selectItem(templateToIndex(noteTag.version));
        updateDate();
        refreshLabels();
    }

    /**
     * Inflates a label chip and tags its view with the label text, so a selection can be mapped
     * back to its label. It adds a right margin of the label interval and posts a runnable to the
     * label group 50 ms later, after the chip has been added.
     */
    void addLabelView(String label, boolean selected) {
        LayoutInflater layoutInflater = getLayoutInflater();
        View resultView = layoutInflater.inflate(R.layout.list_item_note_label, null);
        TextView textView = (TextView) resultView.findViewById(R.id.tv_note_label_text);
        textView.setText(label);
        resultView.setTag(label);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.note_editor_label_interval), 0);
        labelGroup.addSelectableView(resultView, layoutParams, selected);

        labelGroup.postDelayed(new ScrollToLastLabelRunnable(this), 50);
    }

    /**
     * Builds a read-only label for a template page: 12sp text with 5dp horizontal and 2dp vertical
     * padding. Ids 2, 3 and 4 get their own colour and background, and any other id, including 1,
     * uses the style of template 1.
     */
    private View createLabelView(String text, long templateId) {
        int colorResId, bgResId;
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = JsonUtils.dpToPx(this, 5.0f);
        int paddingV = JsonUtils.dpToPx(this, 2.0f);
        textView.setPadding(padding, paddingV, padding, paddingV);
        if (templateId == 2L) {
            colorResId = R.color.note_editor_label_item_text_color_2;
            bgResId = R.drawable.template_note_label_2;
        } else if (templateId == 3L) {
            colorResId = R.color.note_editor_label_item_text_color_3;
            bgResId = R.drawable.template_note_label_3;
        } else if (templateId == 4L) {
            colorResId = R.color.note_editor_label_item_text_color_4;
            bgResId = R.drawable.template_note_label_4;
        } else {
            colorResId = R.color.note_editor_label_item_text_color_1;
            bgResId = R.drawable.template_note_label_1;
        }
        textView.setTextColor(getResources().getColor(colorResId));
        textView.setBackgroundResource(bgResId);
        return textView;
    }

    /**
     * Writes the user's nickname and a time into the maker line. It uses the note's modification
     * time, or the current time when that is 0 or below, as for a note never stored. Any exception
     * while building the text is caught and the line is left as it was.
     */
    private void updateDate() {
        if (makerView != null) {
            try {
                long modTime;
                if (noteTag.modificationTime > 0)
                    modTime = noteTag.modificationTime;
                else
                    modTime = System.currentTimeMillis();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(modTime);
                SimpleDateFormat sdf;
                sdf = new SimpleDateFormat("");
                String timeStr = sdf.format(cal.getTime());
                String hintPattern = "";
                String hintTxt = String.format(hintPattern, UserSession.getInstance().getUserInfo().getNickName(), timeStr);
                makerView.setText(hintTxt);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds the read-only labels from noteTag.labels in the style of templateId. An empty or
     * null list hides the container. This method never makes it visible again; setEditMode(false)
     * does that outside selection mode.
     */
    private void refreshLabels() {
        if (labelsLayout == null)
            return;
        labelsLayout.removeAllViews();
        if (noteTag.labels != null && noteTag.labels.size() > 0) {
            for (String item : noteTag.labels) {
                labelsLayout.addView(createLabelView(item, templateId));
            }
        } else {
            labelsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The style bar and label bar take turns, and the style button's selected state follows the
     * style bar. Opening the style bar hides the keyboard so the thumbnails can be seen.
     */
    private void toggleStyleBar() {
        if (styleBar != null) {
            if (styleBar.getVisibility() == View.VISIBLE) {
                labelBar.setVisibility(View.VISIBLE);
                styleBar.setVisibility(View.GONE);
                styleButton.setSelected(false);
            } else {
                labelBar.setVisibility(View.GONE);
                styleBar.setVisibility(View.VISIBLE);
                styleButton.setSelected(true);
                hideSoftInput(contentEditor);
            }
        }
    }

    /**
     * The one setter for the changed flag. It is called by the text watcher, by addLabel and by
     * selectTemplate, and startEdit uses it to clear the flag.
     */
    void setContentChanged(boolean changed) {
        if (contentChanged != changed) {
            contentChanged = changed;
        }
    }

    /**
     * Trims the input before checking it. For example, " idea " becomes "idea", and if "idea" is
     * already a key in selectedLabels, whether its value is true or false, a duplicate toast
     * shows. When the group is full, a toast shows and the dialog stays open. Only a successful
     * add closes the dialog.
     */
    void addLabel(String labelStr) {
        if (labelStr == null || labelStr.trim().equals("")) {
            ToastUtils.showToast(this, R.string.note_editor_input_label_empty);
        } else {
            labelStr = labelStr.trim();
            if (selectedLabels.containsKey(labelStr)) {
                ToastUtils.showToast(this, R.string.note_editor_input_label_duplicate);
            } else {
                if (labelGroup.canSelectMore()) {
                    addLabelView(labelStr, true);
                    selectedLabels.put(labelStr, true);
                    setContentChanged(true);
                    if (labelInputDialog != null) {
                        labelInputDialog.dismiss();
                        labelInputDialog = null;
                    }
                } else {
                    ToastUtils.showToast(this, R.string.note_editor_cannot_add_label);
                }
            }
        }
    }

    /**
     * Relinks, copies the note's template into templateId, rebuilds the page from the stored note
     * and enters edit mode with the keyboard. The changed flag is cleared last because the editor
     * setText inside bindNote fires LimitTextWatcher, which sets it to true.
     */
    final void startEdit() {
        linkViews();
        templateId = noteTag.version;
        bindNote(true);
        setEditMode(true, false);
        setContentChanged(false);
    }

    /**
     * Switches the bars and the content views for edit or view mode. With fromOutside true the
     * keyboard is neither shown nor hidden, which is how applyTemplate reapplies the current mode
     * after swapping templates. In edit mode the cursor goes to the end of the text. In selection
     * mode, view mode only shows the insert bar and cancel view and leaves the content views as
     * they were.
     */
    private void setEditMode(boolean edit, boolean fromOutside) {
        modeEdit = edit;
        templatePager.setAllowedScrolling(!modeEdit);

        if (modeEdit) {
            editorTitleBar.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);
            editBar.setVisibility(View.VISIBLE);
            noteContentView.setVisibility(View.GONE);
            labelsLayout.setVisibility(View.GONE);
            contentEditor.setVisibility(View.VISIBLE);
            contentEditor.requestFocus();
            if (!fromOutside) {
                showSoftInput(contentEditor);
            }
            contentEditor.setSelection(contentEditor.length());
            applyStatusBarStyle();
        } else {
            if (selectionMode) {
                actionBar.setVisibility(View.GONE);
                editBar.setVisibility(View.GONE);
                insertBar.setVisibility(View.VISIBLE);
                rightCancelView.setVisibility(View.VISIBLE);
            } else {
                editorTitleBar.setVisibility(View.VISIBLE);
                actionBar.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.GONE);
                noteContentView.setVisibility(View.VISIBLE);
                labelsLayout.setVisibility(View.VISIBLE);
                contentEditor.setVisibility(View.GONE);
                rightCancelView.setVisibility(View.GONE);
            }
            if (!fromOutside) {
                hideSoftInput(contentEditor);
            }
            applyStatusBarStyle();
        }
    }

    /**
     * 点击删除图标之后弹出的确认框
     */
    private void confirmDelete() {
        // The popup is anchored on rootView, and NoteEditDeleteListener handles the chosen item.
        ConfirmPopup confirmPopup = ConfirmPopup.create(this, R.string.note_editor_confirm_delete, R.string.note_editor_confirm_cancel);
        confirmPopup.show(rootView, -1, -2, 0);
        confirmPopup.setOnItemClickedListener(new NoteEditDeleteListener(this, confirmPopup));
    }

    /**
     * 显示标签输入框
     */
    private void showLabelInput() {
        // Opens a dialog only when none is showing. A full label group gets a toast instead of a
        // dialog.
        if (labelInputDialog == null || !labelInputDialog.isShowing()) {
            if (!labelGroup.canSelectMore()) {
                ToastUtils.showToast(this, R.string.note_editor_cannot_add_label);
            } else {
                labelInputDialog = new InputDialog(this);
                labelInputDialog.setOnTextInputListener(new NoteEditInputListener(this));
                labelInputDialog.show();
            }
        }
    }

    /**
     * Sends at most one bitmap request while downloadTaskId holds a request id. The bitmap is
     * asked for at the root view's current width.
     */
    private void requestDownload() {
        if (downloadTaskId == -1) {
            downloadRequested = true;
            downloadTaskId = DataRepository.getInstance().requestPageBitmap(noteTag.tagId, rootView.getWidth());
        }
    }

    /**
     * 点击分享笔记显示的框
     */
    private void showShareMenu() {
        // The menu is created and shown only while shareMenu is null; nothing in this method sets
        // it back to null.
        if (shareMenu == null) {
            shareMenu = new ShareMenuPopupWindow(this, null);
            shareMenu.setOnItemClickedListener(shareItemListener);
            shareMenu.setOnDissmissListener(new NoteEditDismissListener(this));
            shareMenu.show(rootView, -1, -1, 0);
        }
    }

    /**
     * Logs the exit and then checks for unsaved work. Editing with changes hides the keyboard and
     * asks whether to discard, and NoteEditDialogListener handles the answer. Any other state
     * exits at once.
     */
    private void onExitAction() {
        if (null != noteTag) {
            EventTracker.trackReader1_21(noteTag.beginChapterId, noteTag.bookId);
        }
        if (modeEdit && contentChanged) {

            hideSoftInput(contentEditor);

            ConfirmPopup confirmPopup = ConfirmPopup.createWithTitle(this, R.string.note_editor_confirm_back_title, R.string.note_editor_confirm_discard, R.string.note_editor_confirm_cancel);
            confirmPopup.show(rootView, -1, -2, 0);
            confirmPopup.setOnItemClickedListener(new NoteEditDialogListener(this, confirmPopup));
        } else {
            exitActivity();
        }
    }

    /**
     * Restores the note's stored template. Only when TemplateIds rejects the stored version is it
     * replaced with template 1. Passing reset=true to applyTemplate rebuilds the page from the
     * stored note, which throws away edited text and label changes on screen.
     */
    void resetToDefaultTemplate() {
        if (noteTag == null) {
            return;
        }
        /// 模板无效时使用默认模板
        if (!TemplateIds.isTemplateId(noteTag.version)) {
            noteTag.version = 1L;
        }
        templateId = noteTag.version;
        applyTemplate(noteTag.version, true);
        templateAdapter.selectItem(templateToIndex(noteTag.version));
    }

    /**
     * In mode 0, editing is cancelled and the activity goes back to view mode without finishing.
     * In mode 1 it opens the book detail or note list screen with refresh off, without calling
     * finish here. Any other case, viewing in mode 0 or mode 2, finishes as canceled, adding
     * note_id only when it differs from the launch id.
     */
    final void exitActivity() {
        if (modeEdit && fromMode == 0) {
            // Reset and cancel editing
            resetToDefaultTemplate();
            setEditMode(false, false);
        } else if (fromMode == 1) {
            // 重新刷新书籍列表
            if (fromBookDetail) {
                BookDetailActivity.launch(this, noteTag.bookId, false);
            } else {
                BookNoteManageActivity.launchRefresh(this, noteTag.bookId, false);
            }
        } else {
            if (originalNoteId != noteId) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("note_id", noteId);
                setResult(RESULT_CANCELED, returnIntent);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    /**
     * Keeps only the labels whose value is true. Because selectedLabels is a HashMap, the saved
     * order follows hash iteration, not the order the labels were added.
     */
    private void collectLabels() {
        List<String> labels = new ArrayList<>();
        for (String key : selectedLabels.keySet()) {
            boolean selected = selectedLabels.get(key);
            if (selected) {
                labels.add(key);
            }
        }
        noteTag.labels = labels;
    }

    /**
     * Writes the labels, text, template and needUpdate into noteTag before the empty-text check.
     * An empty note is rejected with a toast but those fields stay changed on noteTag in memory.
     */
    private void saveNote() {
        // Collect labels
        collectLabels();

        // Collect selectText and comment text
        noteTag.markText = contentEditor.getText().toString();
        noteTag.version = templateId;
        noteTag.needUpdate = true;
        if (noteTag.markText == null || noteTag.markText.trim().equals("")) {
            ToastUtils.showToast(this, R.string.note_editor_input_content_empty);
        } else {
            // Mode 2 hands the note back, mode 1 inserts it as a new note, and any other mode
            // updates the stored note in place.
            if (fromMode == 2) {
                returnNoteResult();
            } else if (fromMode == 1) {
                // insertTag returns the new id, or -1 on failure. Only on success does the id go
                // into noteTag and a message go to repository listeners.
                long id = saveNewNote();
                if (id != -1) {
                    noteTag.tagId = id;
                    DataRepository.getInstance().postMessage(202, id);
                    ToastUtils.showAppToast(R.string.note_editor_save_success);
                    refreshAfterSave();
                    // 重新刷新书籍列表
                    if (fromBookDetail) {
                        BookDetailActivity.launch(this, noteTag.bookId, true);
                    } else {
                        BookNoteManageActivity.launchRefresh(this, noteTag.bookId, true);
                    }
                } else {
                    ToastUtils.showAppToast(R.string.note_editor_save_fail);
                }
            } else {
                // After a successful update, the view-mode content is refreshed from the editor,
                // and then the activity leaves edit mode with the keyboard hidden.
                if (updateNote()) {
                    DataRepository.getInstance().postMessage(201, noteTag.tagId);
                    ToastUtils.showAppToast(R.string.note_editor_save_success);
                    refreshAfterSave();
                    setEditMode(false, false);
                } else {
                    ToastUtils.showAppToast(R.string.note_editor_save_fail);
                }
            }
        }
    }

    /**
     * Copies the editor text into the read-only content view and rebuilds the date and labels, so
     * view mode shows what was just saved.
     */
    private void refreshAfterSave() {
        noteContentView.setText(contentEditor.getText());
        updateDate();
        refreshLabels();
    }

    /**
     * Stamps the note as new, with a fresh client id and equal create and modification times, then
     * inserts it under its book. It returns the stored id, or -1 on failure.
     */
    private long saveNewNote() {
        noteTag.type = 2;
        noteTag.action = 1;
        noteTag.clientId = BookUtils.generateClientId();
        noteTag.createTime = System.currentTimeMillis();
        noteTag.modificationTime = noteTag.createTime;
        return TagQueries.insertTag(noteTag.bookId, noteTag);
    }

    /**
     * Marks the note changed with the current modification time and returns whether the stored
     * update succeeded.
     */
    private boolean updateNote() {
        noteTag.action = 1;
        noteTag.modificationTime = System.currentTimeMillis();
        return TagQueries.updateTag(noteTag.bookId, noteTag);
    }

    /**
     * Used in mode 2: the caller receives the edited note under "book_note" and nothing is stored
     * here.
     */
    private void returnNoteResult() {
        Intent intent = new Intent();
        intent.putExtra("book_note", noteTag);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Dispatches on the clicked view's id. The book title and selection text are wired on every
     * template page by bindTemplateView, and they only act in plain view mode, never while editing
     * or in selection mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtn_note_editor_edit: {
                EventTracker.trackBookNote2_6();
                startEdit();
                break;
            }
            case R.id.imgBtn_note_editor_delete: {
                EventTracker.trackBookNote2_7();
                confirmDelete();
                break;
            }
            case R.id.imgBtn_note_editor_download: {
                EventTracker.trackBookNote2_8();
                requestDownload();
                break;
            }
            case R.id.imgBtn_note_editor_share: {
                EventTracker.trackBookNote2_9();
                showShareMenu();
                break;
            }
            case R.id.tv_right_cancel: {
                cancelEditing();
                break;
            }
            case R.id.ll_set_insert_mark: {
                if (insertMarkOnlyCheck != null) {
                    insertMarkOnlyCheck.toggle();
                }
                break;
            }

            case R.id.tv_insert: {
                EventTracker.logEvent("", new String[]{});
                // The insert result carries whether the user chose to insert only the mark text.
                returnInsertResult(insertMarkOnlyCheck.isChecked());
                break;
            }

            case R.id.rl_input_label: {
                if (noteTag != null) {
                    EventTracker.trackReader1_24(noteTag.beginChapterId, noteTag.bookId);
                }
                showLabelInput();
                break;
            }
            case R.id.btn_note_editor_cancel: {
                onExitAction();
                break;
            }
            case R.id.btn_note_editor_style: {
                if (null != noteTag) {
                    EventTracker.trackReader1_22(noteTag.beginChapterId, noteTag.bookId);
                }
                //切换样式栏与标签栏
                toggleStyleBar();
                break;
            }
            case R.id.btn_note_editor_save: {
                if (null != noteTag) {
                    EventTracker.trackReader1_23(noteTag.beginChapterId, noteTag.bookId);
                }
                saveNote();
                break;
            }
            case R.id.tv_note_editor_book: {
                if (!modeEdit && !selectionMode) {
                    EventTracker.trackBookNote2_5();
                    openBookDetail();
                }
            }
            break;
            case R.id.tv_note_editor_selection: {
                if (!modeEdit && !selectionMode) {
                    EventTracker.trackBookNote2_5();
                    openContentPreview();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the cancel button, including the discard prompt.
        onExitAction();
    }

    /**
     * Saves every launch value so onCreate can restore it. noteTag is saved with its in-memory
     * changes, but templateId, contentChanged and savedContent are not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (noteTag != null) {
            outState.putParcelable("book_note", noteTag);
        }
        if (noteIdList != null) {
            outState.putSerializable("note_id_list", noteIdList);
        }
        outState.putLong("note_id", noteId);
        outState.putLong("note_id_org", originalNoteId);
        outState.putBoolean("mode_edit", modeEdit);
        outState.putBoolean("selection_mode", selectionMode);
        outState.putBoolean("from_book_detail",fromBookDetail);
        outState.putInt("from", fromMode);

        super.onSaveInstanceState(outState);
    }

    /**
     * The exit animation mirrors how the activity was opened: bottom-out for mode 2
     * (startForResult) and right-out otherwise. overridePendingTransition has to come right after
     * finish to take effect.
     */
    @Override
    public void finish() {
        super.finish();
        if (fromMode == 2) {
            overridePendingTransition(R.anim.base_stay_orig, R.anim.base_slide_bottom_out);
        } else {
            overridePendingTransition(R.anim.base_stay_orig, R.anim.base_slide_right_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored. A recommend result shows a success toast for RESULT_OK and
        // a failure toast for any other non-canceled code.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case UserMainPageActivity.RECOMMEND_BOOK: {
                    int strId = resultCode == RESULT_OK ? R.string.book_detail_recommend_succeed : R.string.book_detail_recommend_failed;
                    ToastUtils.showToast(this, strId);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Opens book detail only when the note has a book id and that book has a local state.
     * Otherwise the tap does nothing.
     */
    private void openBookDetail() {
        String bookId = noteTag.bookId;
        if (!TextUtils.isEmpty(bookId)) {
            BookState bookState = BookFacade.getLocalState(bookId);
            if (bookState != null) {
                BookDetailActivity.launch(this, bookState, false);
            }
        }
    }

    /**
     * 点击对应的文本内容，到达预览页面
     */
    private void openContentPreview() {
        // Does nothing in mode 1. When the in-memory note is marked visible but its stored copy is
        // not, the stored copy replaces noteTag before the preview opens.
        if (noteTag == null) {
            return;
        }
        if (fromMode == 1) {
            return;
        }
        if (noteTag.visible) {
            BookTag tag = TagQueries.findTagById(noteTag.tagId);
            if (tag != null && !tag.visible) {
                noteTag = tag;
            }
        }
        BookContentPreviewActivity.startPreview(this, noteTag, false);
    }


    /**
     * Selection-mode result: the chosen note, plus the mark-only flag from the checkbox.
     */
    private void returnInsertResult(boolean insertMarkOnly) {
        Intent intent = new Intent();
        intent.putExtra("result_insert_note", noteTag);
        intent.putExtra("result_insert_mark_only", insertMarkOnly);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Ends selection mode with RESULT_OK and an empty intent, so the caller can tell it from an
     * insert by the missing extras.
     */
    private void cancelEditing() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Maps a thumbnail position to a template id: 0 gives 1, 1 gives 2, 2 gives 3 and 3 gives 4,
     * and any other position gives 1. templateToIndex is its inverse, and both must stay in step
     * with the order of templateThumbnails.
     */
    private long indexToTemplate(int index) {
        long id = 1L;
        switch (index) {
            case 1:
                id = 2L;
                break;
            case 2:
                id = 3L;
                break;
            case 3:
                id = 4L;
                break;
            default:
                id = 1L;
                break;
        }
        return id;
    }

    /**
     * Maps a template id back to a thumbnail position. Ids 2, 3 and 4 give 1, 2 and 3, and any
     * other id gives 0.
     */
    private int templateToIndex(long id) {
        int result = 0;
        if (id == 2L) {
            result = 1;
        } else if (id == 3L) {
            result = 2;
        } else if (id == 4L) {
            result = 3;
        }
        return result;
    }

    /**
     * Picking the template already in use does nothing. Any other pick re-renders the page with
     * the edited text kept and marks the note changed.
     */
    void selectTemplate(int index) {
        long id = indexToTemplate(index);
        if (templateId != id) {
            templateId = id;
            applyTemplate(id, false);
            setContentChanged(true);
        }
    }

    /**
     * The editor text is saved first because showTemplateLayout replaces the editor. An id outside
     * 1 to 4 swaps no layout, but the page is still rebound. The parameter hides the templateId
     * field, which callers set themselves.
     */
    private void applyTemplate(long templateId, boolean reset) {
        if (contentEditor != null) {
            savedContent = contentEditor.getText().toString();
        }
        //绑定模板到视图中
        if (templateId == 1L) {
            showTemplateLayout(R.layout.template_note_1);
        } else if (templateId == 2L) {
            showTemplateLayout(R.layout.template_note_2);
        } else if (templateId == 3L) {
            showTemplateLayout(R.layout.template_note_3);
        } else if (templateId == 4L) {
            showTemplateLayout(R.layout.template_note_4);
        }
        bindNote(reset);
        // Re-apply the current mode without toggling the soft keyboard
        setEditMode(modeEdit, true);
    }

    /**
     * Only in view mode, a fling that starts within 50dp of the left edge and moves more than 50dp
     * to the right exits the same way as back. For example, starting at 30dp and ending at 100dp
     * exits. Velocity is not checked.
     */
    private class NoteGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean swiped = false;
            if (!modeEdit) {
                int edgeWidth = JsonUtils.dpToPx(NoteEditActivity.this, 50.0f);
                int offset = JsonUtils.dpToPx(NoteEditActivity.this, 50.0f);
                if (e1.getX() < edgeWidth && e2.getX() - e1.getX() > offset) {
                    exitActivity();
                    swiped = true;
                }
            }
            return swiped;
        }
    }

    /**
     * Every event goes to the gesture detector first, so the edge swipe is seen even when a child
     * view takes the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    // Touch outside the editor and outside the save button
                    if (saveButton.getGlobalVisibleRect(outRect)) {
                        if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                            view.clearFocus();
                        }
                    }
                }
            }

            // In view mode, a down in the left 50dp strip, below the title and status bars and
            // above the bottom 120dp, is consumed before the children see it. This keeps the pager
            // from taking a gesture meant as the edge swipe.
            if (!modeEdit) {
                int edgeWidth = JsonUtils.dpToPx(NoteEditActivity.this, 50.0f);
                int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.base_title_bar_height);
                titleBarHeight += getStatusBarHeight();
                int shareHeight = JsonUtils.dpToPx(NoteEditActivity.this, 120.0f);
                int clientHeight = rootView.getHeight();
                if (ev.getX() < edgeWidth && ev.getY() > titleBarHeight && ev.getY() < clientHeight - shareHeight) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumed also reach the gesture detector here.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Finds the template's views, attaches the click listeners and the 1000-character limit, and
     * clears the labels. With a null note only that wiring is done, as showTemplateLayout needs.
     * With a note, the page is filled and the labels are styled by the note's own version. The
     * skin refresh is applied last so the new views pick up the current theme.
     */
    void bindTemplateView(View templateView, BookTag noteTag) {
        TextView txtBook = (TextView) templateView.findViewById(R.id.tv_note_editor_book);
        txtBook.setOnClickListener(this);
        TextView txtAuthor = (TextView) templateView.findViewById(R.id.tv_note_editor_author);
        TextView txtSelection = (TextView) templateView.findViewById(R.id.tv_note_editor_selection);
        txtSelection.setOnClickListener(this);
        TextView txtContent = (TextView) templateView.findViewById(R.id.tv_note_editor_content);
        EditText editor = (EditText) templateView.findViewById(R.id.edtTxt_note_editor_content);
        // Each inflated editor gets its own watcher, so a swapped-in template is limited too.
        editor.addTextChangedListener(new LimitTextWatcher(1000, editor));
        TextView txtCreator = (TextView) templateView.findViewById(R.id.tv_maker);
        AutoWrapLayout labels = (AutoWrapLayout) templateView.findViewById(R.id.layout_labels);
        txtContent.setVisibility(View.VISIBLE);
        labels.removeAllViews();

        // Bind note fields
        if (noteTag != null) {
            txtBook.setText(noteTag.beginTitle);
            txtAuthor.setText(noteTag.ownerId);
            if (noteTag.isHighlight()) {
                String pattern = "";
                String endTitle = (noteTag.endTitle != null ? noteTag.endTitle : "");
                noteTag.selectText = String.format(pattern, endTitle);
            }
            txtSelection.setText(noteTag.selectText);
            txtContent.setText(noteTag.markText);
            editor.setText(noteTag.markText);
            if (noteTag.labels != null && noteTag.labels.size() > 0) {
                for (String item : noteTag.labels) {
                    labels.addView(createLabelView(item, noteTag.version));
                }
            } else {
                labels.setVisibility(View.GONE);
            }
        }
        SkinManager.getInstance().refreshView(templateView);
    }

    /**
     * Points every view field at the primary page's views and returns true. With no primary page
     * it returns false and leaves the fields as they were. It must run again after a page change
     * or a template swap.
     */
    private boolean linkViews() {
        View currentView = pagerAdapter.currentView();
        boolean linked = false;
        if (currentView != null) {
            bookNameView = (TextView) currentView.findViewById(R.id.tv_note_editor_book);
            authorView = (TextView) currentView.findViewById(R.id.tv_note_editor_author);
            selectionView = (TextView) currentView.findViewById(R.id.tv_note_editor_selection);
            noteContentView = (TextView) currentView.findViewById(R.id.tv_note_editor_content);
            contentEditor = (EditText) currentView.findViewById(R.id.edtTxt_note_editor_content);
            makerView = (TextView) currentView.findViewById(R.id.tv_maker);
            labelsLayout = (AutoWrapLayout) currentView.findViewById(R.id.layout_labels);
            linked = true;
        }
        return linked;
    }

    /**
     * 笔记模板分页适配器，每页是一个笔记模板布局
     */
    class NoteEditPagerAdapter extends PagerAdapter {
        /**
         * Set only for launches in edit mode, and called from setPrimaryItem.
         */
        private PageReadyListener pageListener;
        /**
         * The page most recently made primary. linkViews and showTemplateLayout both read it.
         */
        private View currentView;
        /**
         * Notes already loaded, keyed by page position. instantiateItem and getTagAt fill it, and
         * clearCache empties it and refreshes the pager.
         */
        private Map<Integer, BookTag> tagCache = new HashMap<>();

        public void setPageListener(PageReadyListener listener) {
            pageListener = listener;
        }

        public void clearCache() {
            tagCache.clear();
            notifyDataSetChanged();
        }

        /**
         * In modes 1 and 2 every position gives noteTag. Otherwise it checks the position range,
         * serves from the cache or loads from storage, and caches only a found note, so a missing
         * one is looked up again next time. It returns null out of range.
         */
        public BookTag getTagAt(int position) {
            BookTag note = null;
            if (fromMode == 2 || fromMode == 1) {
                note = noteTag;
            } else {
                if (position >= 0 && noteIdList != null && position < noteIdList.size()) {
                    if (tagCache.containsKey(position)) {
                        note = tagCache.get(position);
                    } else {
                        note = TagQueries.findTagById(noteIdList.get(position));
                        if (note != null) {
                            tagCache.put(position, note);
                        }
                    }
                }
            }
            return note;
        }

        @Override
        public int getCount() {
            // There is one page in modes 1 and 2. In mode 0 there is one page per id, or none when
            // no list was passed.
            if (fromMode == 2 || fromMode == 1) {
                return 1;
            } else {
                return noteIdList != null ? noteIdList.size() : 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * This older overload only returns the container. The pager works through the ViewGroup
         * overload below.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            return container;
        }

        /**
         * Loads the note afresh on every call and overwrites the cache entry. A missing note gets
         * an empty plain View that is not added to the container. A found note gets its template
         * layout, with versions outside 2 to 4 using template 1, wrapped in a FrameLayout so
         * showTemplateLayout can later replace the child.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BookTag noteTag;
            if (fromMode == 2 || fromMode == 1) {
                noteTag = NoteEditActivity.this.noteTag;
            } else {
                // In mode 0, getCount is 0 without a list, so the pager asks for positions only
                // when noteIdList holds ids.
                noteTag = TagQueries.findTagById(noteIdList.get(position));
            }
            View view;
            if (noteTag == null) {
                view = new View(NoteEditActivity.this);
            } else {
                tagCache.put(position, noteTag);
                int layoutResId;
                if (noteTag.version == 1L) {
                    layoutResId = R.layout.template_note_1;
                } else if (noteTag.version == 2L) {
                    layoutResId = R.layout.template_note_2;
                } else if (noteTag.version == 3L) {
                    layoutResId = R.layout.template_note_3;
                } else if (noteTag.version == 4L) {
                    layoutResId = R.layout.template_note_4;
                } else {
                    layoutResId = R.layout.template_note_1;
                }
                View templateView = getLayoutInflater().inflate(layoutResId, null);
                bindTemplateView(templateView, noteTag);
                FrameLayout layout = new FrameLayout(NoteEditActivity.this);
                view = layout;
                layout.addView(templateView);
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * ViewPager may call this several times for the same page. The page is recorded each time,
         * and the listener fires every time position 0 is primary, not only the first time.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentView = (View) object;
            if (pageListener != null) {
                if (position == 0) {
                    pageListener.onPageReady();
                }
            }
        }

        public View currentView() {
            return currentView;
        }
    }

    /**
     * Callback for when page 0 becomes the primary page.
     */
    interface PageReadyListener {
        void onPageReady();
    }

    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int left, top, right, bottom;

        /**
         * The argument order is left, bottom, right, top. Every item gets the same offsets on all
         * four sides.
         */
        public SpacingItemDecoration(int left, int bottom, int right, int top) {
            setSpacing(left, bottom, right, top);
        }

        public void setSpacing(int left, int bottom, int right, int top) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = left;
            outRect.right = right;
            outRect.bottom = bottom;
            outRect.top = top;
        }

    }

    /**
     * Caps an editor at limit characters. Every change marks the note changed, including setText
     * calls made by the code itself.
     */
    private class LimitTextWatcher implements TextWatcher {
        private int limit = 0;
        private EditText editText = null;

        public LimitTextWatcher(int limit, EditText editText) {
            this.limit = limit;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setContentChanged(true);
            Editable editable = editText.getText();
            int len = editable.length();
            // For example, with limit 1000, a paste that makes 1005 characters with the cursor at
            // 1005 is cut to the first 1000, and the cursor is clamped to 1000. The setText inside
            // runs this watcher again at 1000 characters, which is within the limit, so it does
            // not loop.
            if (len > limit) {
                // The selection end is read before setText, because replacing the text moves the
                // cursor.
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0, limit);
                editText.setText(newStr);
                editable = editText.getText();

                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}

/*
 * Runs the screen for creating a new book list or editing an existing one: a header with cover,
 * title, description and privacy controls, a one-column list of chosen books, and a delete footer
 * shown only in edit mode. Server work goes through the DataRepository singleton; each kind of
 * request keeps its int id in a field, where -1 means none outstanding. Replies arrive through a
 * ResponseCallback that is registered in onCreate and removed in onDestroy. Saving checks the
 * input, uploads a local cover first when no remote coverUrl exists yet, and then either creates
 * the list with its items or, in edit mode, updates the list entity and compares the current books
 * with originalBooks. isDirty and booksChanged decide whether leaving needs a confirm popup.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.SelectedBookListAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLIBaseRemark;
import com.netease.snailread.entity.BLIEntity;
import com.netease.snailread.entity.BLITextRemark;
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.ImageUtil;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.PhotoFileUtil;
import com.netease.snailread.util.StatusBarUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.BookEntityConverter;
import com.netease.snailread.misc.LengthLimitWatcher;
import com.netease.snailread.view.LoadingDialog;
import com.netease.snailread.view.PopupMenu;
import com.netease.snailread.view.ThreeItemPopup;
import com.netease.snailread.viewmodel.SelectBookState;
import com.netease.view.UrlImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookListEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes matched in onActivityResult; capture, pick and remark editing are
     * package-visible, while crop and book selection are private to this class.
     */
    static final int REQUEST_CODE_CAPTURE = 4000;
    static final int REQUEST_CODE_PICK = 4001;
    private static final int REQUEST_CODE_CROP = 4002;
    private static final int REQUEST_CODE_SELECT_BOOK = 4003;
    static final int REQUEST_CODE_EDIT_BOOK_REMARK = 4004;

    /**
     * Intent extra keys read back in onCreate.
     */
    private static final String EXTRA_EDIT_MODE = "edit_mode";
    private static final String EXTRA_BOOKLIST_ID = "book_list_id";
    private static final String EXTRA_BOOKLIST_ENTITY = "book_list_entity";
    private static final String EXTRA_BOOKLIST_ITEM_ENTITY = "book_list_item_entity";

    /**
     * Starts in create mode: no extras, so isEditMode stays false and no data is loaded.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BookListEditActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts in edit mode; onCreate puts the wrappers into originalBooks keyed by book id, which
     * later serves as the baseline for book diffs.
     */
    public static void startEdit(Context context, BLEntity entity, ArrayList<BLIWrapper> bliWrappers) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_EDIT_MODE, true);
        intent.putExtra(EXTRA_BOOKLIST_ENTITY, entity);
        intent.putParcelableArrayListExtra(EXTRA_BOOKLIST_ITEM_ENTITY, bliWrappers);
        intent.setClass(context, BookListEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void applyStatusBarStyle() {
        StatusBarUtils.apply(this);
    }

    private RecyclerView recyclerView;
    private RelativeLayout setCoverLayout;
    private RelativeLayout addBookLayout;
    private UrlImageView coverImage;
    private View addCoverView;
    private EditText titleEdit;
    private EditText descEdit;
    private TextView titleView;
    private TextView saveView;
    private TextView previewView;
    private TextView deleteView;
    private ImageView backView;

    private LengthLimitWatcher titleWatcher;
    private LengthLimitWatcher descWatcher;

    private GridLayoutManager layoutManager;

    /**
     * One-way flag set by markDirty and never cleared here; it decides whether leaving asks for
     * confirmation and whether an edit-mode save sends anything.
     */
    private boolean isDirty = false;
    /**
     * Set only when the book picker returns; hasBookChanges reports it.
     */
    private boolean booksChanged = false;

    /**
     * True from the start of a save until onSaveFinished.
     */
    boolean isSaving = false;

    BLEntity bookListEntity;
    /**
     * New or modified items held back while the removal request from saveBookChanges runs.
     */
    List<BLIEntity> pendingEntities;
    CheckBox privacyCheckBox;
    View rootView;
    SelectedBookListAdapter adapter;
    PopupMenu menuPopup;

    /**
     * Remote cover URL, which this class only reads; while it is empty and imagePath is set,
     * saving uploads the local cover first.
     */
    String coverUrl;
    /**
     * Privacy used for create and preview in create mode; edit mode reads the checkbox instead.
     */
    boolean isPrivate = false;

    /**
     * Path of the last cropped cover, stored even when the crop returned none.
     */
    private String imagePath;

    /**
     * Request ids, each -1 when nothing is pending; several are passed to cancelTask before being
     * reissued, so at most one of that kind stays tracked.
     */
    int coverRequestId = -1;
    int saveRequestId = -1;
    int loadRequestId = -1;
    int pendingRequestId = -1;
    int updateRequestId = -1;
    int deleteBooksRequestId = -1;
    int addRemarksRequestId = -1;
    int deleteRequestId = -1;

    private boolean isLoading = false;
    private boolean isEditMode = false;

    /**
     * Book id to wrapper for the books the list had before editing; insertion order is kept, and a
     * repeated id keeps the last wrapper.
     */
    private LinkedHashMap<Long, BLIWrapper> originalBooks = new LinkedHashMap<Long, BLIWrapper>();

    /**
     * Current selection backing the adapter; null until books are first set.
     */
    ArrayList<SelectBookState> selectedBooks;
    long bookListId;
    /**
     * Ids that syncAddedBooks treats as already present; rebuilt by setSelectedBooks and replaced
     * after a sync request.
     */
    List<Long> originalBookIds = new ArrayList<Long>();
    int addBookRequestId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);

        // Extras are read on a fresh start and also when the activity is recreated from saved
        // state.
        if (null != getIntent()) {
            Intent intent = getIntent();
            isEditMode = intent.getBooleanExtra(EXTRA_EDIT_MODE, false);

            if (isEditMode) {
                // 0L means no id; loadEditData fetches by id only when it is nonzero and no entity
                // came with the intent.
                bookListId = intent.getLongExtra(EXTRA_BOOKLIST_ID, 0L);
                bookListEntity = intent.getParcelableExtra(EXTRA_BOOKLIST_ENTITY);
                originalBooks.clear();
                if (intent.hasExtra(EXTRA_BOOKLIST_ITEM_ENTITY)) {
                    ArrayList<BLIWrapper> bliEntities = intent.getParcelableArrayListExtra(EXTRA_BOOKLIST_ITEM_ENTITY);
                    // add to original map;
                    if (null != bliEntities && bliEntities.size() > 0) {
                        for (BLIWrapper bliWrapper : bliEntities) {
                            // A book id that appears twice keeps only its later wrapper.
                            originalBooks.put(bliWrapper.getItem().getBookId(), bliWrapper);
                        }
                    }
                }
            }
        }

        // Views must exist before loadEditData, because fillFromEntity writes into the header
        // fields.
        setContentView(R.layout.activity_booklist_edit);
        findViews();
        if (isEditMode) {
            loadEditData();
        }
        // Stays registered for the whole activity lifetime and is removed in onDestroy.
        DataRepository.getInstance().addListener(cacheListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed here so no loading dialog outlives the activity window.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        DataRepository.getInstance().removeListener(cacheListener);
    }

    private void findViews() {
        rootView = findViewById(R.id.ll_activiy_main);

        titleView = (TextView) findViewById(R.id.tv_title);
        saveView = (TextView) findViewById(R.id.tv_save);
        previewView = (TextView) findViewById(R.id.tv_preview);
        backView = (ImageView) findViewById(R.id.img_back);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_booklist);

        // The header and footer are inflated by the adapter, so every header control below is
        // looked up from adapter.getHeaderView().
        adapter = new SelectedBookListAdapter(this, R.layout.list_item_edit_book_list);
        adapter.setOnActionListener(actionListener);
        recyclerView.setAdapter(adapter);

        if (null == layoutManager) {
            // A GridLayoutManager with span 1 lays the books out as a single column.
            layoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(layoutManager);
        }

        adapter.setHeaderLayout(R.layout.layout_booklist_edit);
        adapter.setFooterLayout(R.layout.footer_booklist_edit_books);

        View headerView = adapter.getHeaderView();
        coverImage = (UrlImageView) headerView.findViewById(R.id.iv_bl_cover);
        setCoverLayout = (RelativeLayout) headerView.findViewById(R.id.rl_set_cover);
        addCoverView = headerView.findViewById(R.id.ll_add_cover);
        titleEdit = (EditText) headerView.findViewById(R.id.edtTxt_bl_title);
        titleEdit.setOnClickListener(this);
        descEdit = (EditText) headerView.findViewById(R.id.edtTxt_bl_desc);
        View privateLayout = headerView.findViewById(R.id.rl_set_bl_public);
        privateLayout.setOnClickListener(new BookListEditToggleListener(this));
        privacyCheckBox = (CheckBox) headerView.findViewById(R.id.cb_set_privacy);
        privacyCheckBox.setOnCheckedChangeListener(privacyListener);
        addBookLayout = (RelativeLayout) headerView.findViewById(R.id.rl_add_book);

        titleView.setFocusableInTouchMode(true);

        backView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        previewView.setOnClickListener(this);
        setCoverLayout.setOnClickListener(this);
        addBookLayout.setOnClickListener(this);

        View footerView = adapter.getFooterView();
        if (null != footerView) {
            // The delete footer appears only in edit mode; the privacy row, by contrast, is hidden
            // in edit mode.
            footerView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            deleteView = (TextView) footerView.findViewById(R.id.tv_delete_list);
            deleteView.setOnClickListener(this);
        }

        if (isEditMode) {
            titleView.setText(R.string.activity_booklist_edit_title_edit);
            privateLayout.setVisibility(View.GONE);
        } else {
            privateLayout.setVisibility(View.VISIBLE);
        }

        // Maximum lengths come from integer resources; these watchers are detached for a moment by
        // setTitle and setDesc.
        titleWatcher = new LengthLimitWatcher(getResources().getInteger(R.integer.book_list_title_max_length),
                new BookListEditLengthListener(this));
        titleEdit.addTextChangedListener(titleWatcher);
        descWatcher = new LengthLimitWatcher(getResources().getInteger(R.integer.book_list_desc_max_length),
                new BookListEditTextLengthListener(this));
        descEdit.addTextChangedListener(descWatcher);
    }

    /**
     * With ignoreListener true, the length watcher is detached while the text is set, so filling
     * the form from an entity does not reach the watcher's callback.
     */
    private void setTitle(String title, boolean ignoreListener) {
        if (ignoreListener && null != titleWatcher) {
            titleEdit.removeTextChangedListener(titleWatcher);
        }
        titleEdit.setText(null == title ? "" : title);
        if (ignoreListener && null != titleWatcher) {
            titleEdit.addTextChangedListener(titleWatcher);
        }
    }

    /**
     * Works like setTitle for the description; a null value becomes an empty field.
     */
    private void setDesc(String desc, boolean ignoreListener) {
        if (ignoreListener && null != descWatcher) {
            descEdit.removeTextChangedListener(descWatcher);
        }
        descEdit.setText(null == desc ? "" : desc);
        if (ignoreListener && null != descWatcher) {
            descEdit.addTextChangedListener(descWatcher);
        }
    }

    /**
     * Unhooking privacyListener while setting the check state keeps the change from reaching it;
     * the same instance is attached again afterwards.
     */
    private void setPrivate(boolean isPrivate, boolean ignoreListener) {
        if (ignoreListener) {
            privacyCheckBox.setOnCheckedChangeListener(null);
        }
        privacyCheckBox.setChecked(isPrivate);
        if (ignoreListener) {
            privacyCheckBox.setOnCheckedChangeListener(privacyListener);
        }
    }

    final void markDirty() {
        if (!isDirty) {
            isDirty = true;
        }
    }

    /**
     * Needs a trimmed title that is not empty and at least one selected book, and shows a toast
     * for the first rule that fails; for example a title of "   " fails before the books are
     * checked.
     */
    private boolean validateInput() {
        boolean result = false;
        String titleText = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(titleText)) {
            ToastUtils.show(BookListEditActivity.this, R.string.activity_booklist_edit_prompt_no_name);
        } else if (null == selectedBooks || selectedBooks.size() == 0) {
            ToastUtils.show(BookListEditActivity.this, R.string.activity_booklist_edit_prompt_no_book);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * A field initializer, so it already exists when findViews attaches it and when setPrivate
     * reattaches it.
     */
    private CompoundButton.OnCheckedChangeListener privacyListener = new BookListEditCheckListener(this);

    /**
     * titleEdit is also registered here, but its id matches no case and falls through to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back: {
                exitWithConfirm();
                break;
            }
            case R.id.tv_save: {
                saveBookList();
                break;
            }
            case R.id.tv_preview: {
                previewBookList();
                break;
            }
            case R.id.tv_delete_list: {
                showDeleteConfirm();
                break;
            }
            case R.id.rl_set_cover: {
                showCoverMenu();
                break;
            }
            case R.id.rl_add_book: {
                openAddBook();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Uses one of two paths: an entity passed in the intent fills the form and the list at once;
     * otherwise the entries are fetched by bookListId and a loading dialog is shown.
     */
    private void loadEditData() {
        if (null != bookListEntity) {
            fillFromEntity(bookListEntity);
            // set books;
            if (null != originalBooks && originalBooks.size() > 0) {
                // initOriginal is false because onCreate already filled originalBooks from the
                // same extras.
                setSelectedBooks(originalBooks.values(), false);
            }
        } else if (0L != bookListId) {
            showLoading();
            // Cleared again by onAddBookFinished.
            isLoading = true;

            // Only the newest request id is kept; an older id is handed to cancelTask before it is
            // replaced.
            if (loadRequestId != -1) {
                DataRepository.getInstance().cancelTask(loadRequestId);
            }
            loadRequestId = DataRepository.getInstance().requestFetchBookListEntries(bookListId);
        }
    }

    /**
     * Ignores a null wrapper; otherwise fills the form from its book list.
     */
    void setEntityFromWrapper(BLWrapper wrapper) {
        if (null != wrapper) {
            fillFromEntity(wrapper.getBookList());
        }
    }

    /**
     * Also overwrites bookListId with the entity's id. The cover views change only when the entity
     * has a non-empty cover URL; otherwise the add-cover placeholder stays.
     */
    private void fillFromEntity(BLEntity entity) {
        bookListEntity = entity;
        if (null != bookListEntity) {
            bookListId = bookListEntity.getBookListId();
            if (!TextUtils.isEmpty(bookListEntity.getCoverUrl())) {
                coverImage.setImageBitmapSkipLayout((Bitmap)null, false);
                coverImage.setNeedRequest(false);
                coverImage.setImageNeedBackground(true);
                coverImage.setProperty(2,-1,-1,2,0);
                coverImage.setIconUrl(ImageUrlHelper.toScreenWidthUrl(bookListEntity.getCoverUrl()));
                coverImage.setVisibility(View.VISIBLE);
                addCoverView.setVisibility(View.GONE);
            }
            // Passing true keeps the watchers and privacyListener from seeing these programmatic
            // changes.
            setTitle(bookListEntity.getName(), true);
            setDesc(bookListEntity.getDescription(), true);
            setPrivate(bookListEntity.isPrivacy(), true);
        }
    }

    /**
     * A null collection changes nothing. Otherwise it rebuilds selectedBooks in iteration order
     * and always rebuilds originalBookIds; originalBooks is reset only when initOriginal is true.
     */
    void setSelectedBooks(Collection<BLIWrapper> books, boolean initOriginal) {
        if (null != books) {
            if (null == selectedBooks) {
                selectedBooks = new ArrayList<SelectBookState>();
            } else {
                selectedBooks.clear();
            }

            if (initOriginal) {
                originalBooks.clear();
            }
            originalBookIds.clear();

            for (BLIWrapper book : books) {
                selectedBooks.add(SelectBookState.fromWrapper(book));

                if (initOriginal) {
                    originalBooks.put(book.getItem().getBookId(), book);
                }
                originalBookIds.add(book.getItem().getBookId());
            }
            adapter.setData(selectedBooks);
        }
    }

    private void openAddBook() {
        // The current selection goes to the picker so it knows what is already chosen.
        AddBookToListActivity.start(this, REQUEST_CODE_SELECT_BOOK, selectedBooks);
    }

    private void showDeleteConfirm() {
        hideSoftInput(rootView);
        ThreeItemPopup.create(this)
                .setTitle(R.string.activity_booklist_edit_delete_confirm_title)
                .setOnItemClickListener(new BookListEditOptionListener(this))
                .show().showAt(rootView);
    }

    /**
     * Cancels any earlier delete request before sending a new one; bookListEntity must be
     * non-null, and its id is sent as a one-element string list.
     */
    final void deleteBookList() {
        if (deleteRequestId != -1) {
            DataRepository.getInstance().cancelTask(deleteRequestId);
            deleteRequestId = -1;
        }
        showLoading();
        List<String> blIds = new ArrayList<String>();
        blIds.add(String.valueOf(bookListEntity.getBookListId()));
        deleteRequestId = DataRepository.getInstance().requestDeleteBookLists(blIds);
    }

    private void showCoverMenu() {
        hideSoftInput(rootView);
        menuPopup = new BookListEditPopupWindow(this, this, R.layout.ppw_menu_public_three_item, Gravity.LEFT | Gravity.BOTTOM);
        menuPopup.showAsDropDown(rootView, -1, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
    }

    /**
     * Camera and gallery results use different PhotoFileUtil helpers, and both lead to cropCover;
     * an empty path ends the flow without a message.
     */
    private void handleCaptureResult(Intent result) {
        String path = PhotoFileUtil.getPathFromIntent(this, result);
        if (!TextUtils.isEmpty(path)) {
            cropCover(path);
        }
    }

    private void handlePickResult(Intent result) {
        String path = PhotoFileUtil.getPathFromUri(this, result);
        if (!TextUtils.isEmpty(path)) {
            cropCover(path);
        }
    }

    /**
     * Requests a square crop sized to the root view's measured width; a width of 1080 px gives
     * 1080 x 1080.
     */
    private void cropCover(String path) {
        int screenWidth = rootView.getMeasuredWidth();
        Intent intent = ImageCropActivity.createCropIntent(this, path, screenWidth, screenWidth);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * With a non-empty path, the preview is decoded only if the file exists, but the upload starts
     * either way. imagePath and the dirty flag are set even when the path is empty.
     */
    private void onCropResult(Intent result) {
        String path = result.getStringExtra("return_path_extra");
        if (!TextUtils.isEmpty(path)) {
            if (new File(path).exists()) {
                Bitmap bitmap = ImageUtil.decodeWithOrientation(path, rootView.getMeasuredWidth(), -1);
                if (bitmap != null) {
                    coverImage.setImageBitmap(bitmap);
                    coverImage.setVisibility(View.VISIBLE);
                }
            }
            uploadCover(path);
        }
        imagePath = path;
        markDirty();
    }

    /**
     * Takes a local file path. Only one cover upload id is kept; a previous one goes to cancelTask
     * first.
     */
    private void uploadCover(String imageUrl) {
        if (coverRequestId != -1) {
            DataRepository.getInstance().cancelTask(coverRequestId);
        }

        coverRequestId = DataRepository.getInstance().uploadImage(imageUrl);
    }

    /**
     * The picker returns only the newly ticked books, so the existing selection is put in front of
     * them: existing [A, B] plus picked [C] gives [A, B, C]. A null result makes selectedBooks
     * null without updating the adapter, and the flags are still set.
     */
    private void onBooksSelected(ArrayList<SelectBookState> books) {
        // the picker hands back the books newly ticked: they join the ones already in the list
        if (null != selectedBooks && null != books) {
            // This changes the returned list in place, so syncAddedBooks later receives the merged
            // list.
            books.addAll(0, selectedBooks);
        }
        selectedBooks = books;
        if (null != selectedBooks) {
            adapter.setData(selectedBooks);
        }
        booksChanged = true;
        markDirty();
        scrollToLastBook();
    }

    /**
     * Scrolls by header height plus the first child's top minus dpToPx of 118; with a 600 px
     * header, a top of 0 and a converted value of 354 it scrolls 246 px.
     */
    private void scrollToLastBook() {
        if (null != selectedBooks && selectedBooks.size() > 0) {
            View view = adapter.getHeaderView();
            int scrollHeight = view.getHeight();

            view = recyclerView.getChildAt(0);
            int startHeight = view.getTop();
            int lastEdit = JsonUtils.dpToPx(getApplicationContext(), 79.0f + 39.0f);
            lastEdit = scrollHeight + startHeight - lastEdit;
            recyclerView.scrollBy(0, lastEdit);
        }
    }

    /**
     * A null bookId does nothing. Otherwise only the first state whose id string matches gets the
     * remarks, and the adapter refreshes only when one matched; markDirty runs even when none
     * matched.
     */
    private void updateRemarks(String bookId, ArrayList<BLIBaseRemark> remarks) {
        boolean changed = false;
        if (null != bookId) {
            if (null != selectedBooks) {
                for (SelectBookState state : selectedBooks) {
                    if (bookId.equals(state.getBookId())) {
                        state.setRemarks(remarks);
                        changed = true;
                        break;
                    }
                }
            }

            if (changed) {
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }

            markDirty();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so cancelled pickers, crops and editors leave the form
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAPTURE:
                    handleCaptureResult(data);
                    break;
                case REQUEST_CODE_PICK:
                    handlePickResult(data);
                    break;
                case REQUEST_CODE_CROP:
                    onCropResult(data);
                    break;
                case REQUEST_CODE_SELECT_BOOK: {
                    ArrayList<SelectBookState> books =
                            data.getParcelableArrayListExtra("selected_books");
                    onBooksSelected(books);
                    // Runs in both modes, right after the merge in onBooksSelected.
                    syncAddedBooks(books);
                    break;
                }
                case REQUEST_CODE_EDIT_BOOK_REMARK:
                    String bookId = data.getStringExtra("res_book_id");
                    ArrayList<BLIBaseRemark> remarks =
                            data.getParcelableArrayListExtra("res_book_remarks");
                    updateRemarks(bookId, remarks);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A clean form takes the default back behaviour; a dirty one goes through the same check
        // as the back icon.
        if (isDirty) {
            exitWithConfirm();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes at once when nothing was touched, or in edit mode when neither the fields nor the
     * books differ; a dirty create form always asks before leaving.
     */
    private void exitWithConfirm() {
        if (!isDirty) {
            finish();
        } else if (isEditMode && !hasEntityChanges() && !hasBookChanges()) {
            finish();
        } else {
            hideSoftInput(rootView);
            ThreeItemPopup.create(this)
                    .setTitle(R.string.activity_booklist_edit_exit_confirm_prompt)
                    .setConfirmText(R.string.activity_booklist_edit_exit_confirm_yes)
                    .setCancelText(R.string.activity_booklist_edit_exit_confirm_cancel)
                    .setOnItemClickListener(new BookListEditDialogListener(this))
                    .show().showAt(rootView);
        }
    }


    /**
     * Save and preview stay disabled until onSaveFinished. There are three branches: a pending
     * local cover is uploaded; in edit mode a clean form just finishes and a dirty one goes to
     * updateBookList; in create mode the list and its items go in a single request.
     */
    final void saveBookList() {
        if (!validateInput()) {
            return;
        }

        isSaving = true;
        showLoading();
        saveView.setEnabled(false);
        previewView.setEnabled(false);

        if (!TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(coverUrl)) { // 有本地的，要先上传
            uploadCover(imagePath);
        } else if (isEditMode) {
            if (!isDirty) {
                finishAfterSave();
            } else {
                updateBookList();
            }
        } else {
            String title = titleEdit.getText().toString().trim();
            String content = descEdit.getText().toString().trim();
            BLEntity entity = BookEntityConverter.create(title, coverUrl, content, isPrivate);
            List<BLIEntity> items = BookEntityConverter.toEntities(selectedBooks);

            // If either conversion returns null, a toast is shown and the buttons are enabled
            // again without sending anything.
            if (null != entity && null != items) {
                saveRequestId = DataRepository.getInstance().requestSaveBookListEntries(entity, items);
            } else {
                ToastUtils.show(BookListEditActivity.this, R.string.activity_booklist_edit_save_error);
                onSaveFinished();
            }
        }
    }

    /**
     * Clears the saving state and then closes the screen.
     */
    final void finishAfterSave() {
        onSaveFinished();
        BookListEditActivity.this.finish();
    }

    /**
     * Only when the title, description or privacy differ is a copy of bookListEntity sent with
     * those fields, keeping the old cover unless coverUrl is set; otherwise it goes straight to
     * the book diff.
     */
    private void updateBookList() {
        if (hasEntityChanges()) {
            BLEntity entity = bookListEntity.copy();

            entity.setName(titleEdit.getText().toString().trim());
            entity.setDescription(descEdit.getText().toString().trim());
            if (!TextUtils.isEmpty(coverUrl)) {
                entity.setCoverUrl(coverUrl);
            }
            entity.setPrivacy(privacyCheckBox.isChecked());
            // The update time comes from the device clock.
            entity.setUpdateTime(System.currentTimeMillis());

            if (updateRequestId != -1) {
                DataRepository.getInstance().cancelTask(updateRequestId);
            }
            updateRequestId = DataRepository.getInstance().requestSaveBookList(entity);
        } else { // no need to submit base info;
            saveBookChanges();
        }
    }

    /**
     * Compares the selection with originalBooks. For example, originals {1, 2, 3} and a selection
     * of [2 (modified), 4] give additions [2, 4] and removals [1, 3]; removal is requested first,
     * with the additions parked in pendingEntities. Book ids must parse as longs or Long.parseLong
     * throws, and selectedBooks and bookListEntity must be non-null.
     */
    final void saveBookChanges() {
        List<Long> newIds = new ArrayList<Long>();
        Long bookId = 0L;
        BLIEntity item = null;
        List<BLIEntity> newEntities = new ArrayList<BLIEntity>();
        for (SelectBookState state : selectedBooks) {
            bookId = Long.parseLong(state.getBookId());
            if (state.isModified() || !originalBooks.containsKey(bookId)) {
                item = state.getEntity();
                if (null != bookListEntity) {
                    state.setBookListId(bookListEntity.getBookListId());
                }
                newEntities.add(item);
            }

            newIds.add(bookId);
        }

        List<Long> deleteBookIds = new ArrayList<Long>();
        for (Long key : originalBooks.keySet()) {
            if (!newIds.contains(key) && !deleteBookIds.contains(key)) { // add to delete list;
                deleteBookIds.add(key);
            }
        }

        // delete books first;
        if (deleteBookIds.size() > 0) {
            pendingEntities = newEntities;
            deleteBooksRequestId = DataRepository.getInstance().requestRemoveBookListEntries(bookListEntity.getBookListId(), deleteBookIds);
        } else if (newEntities.size() > 0) {
            addRemarksRequestId = DataRepository.getInstance().requestAddBookListEntries(bookListEntity.getBookListId(), newEntities);
        } else {
            // Nothing was added, modified or removed, so the screen closes without a request.
            finishAfterSave();
        }
    }

    /**
     * Compares the title text without trimming, so a name "Foo" against a field holding "Foo "
     * counts as changed; the cover is not part of this check.
     */
    private boolean hasEntityChanges() {
        return null != bookListEntity && (!titleEdit.getText().toString().equals(bookListEntity.getName())
                || (TextUtils.isEmpty(bookListEntity.getDescription()) && !TextUtils.isEmpty(descEdit.getText()))
                || !descEdit.getText().toString().equals(bookListEntity.getDescription())
                || privacyCheckBox.isChecked() != bookListEntity.isPrivacy());
    }

    private boolean hasBookChanges() {
        return booksChanged;
    }

    /**
     * Resets everything that saveBookList set when it began.
     */
    final void onSaveFinished() {
        isSaving = false;
        hideLoading();
        saveView.setEnabled(true);
        previewView.setEnabled(true);
    }

    final void onAddBookFinished() {
        isLoading = false;
        hideLoading();
    }

    /**
     * Builds the same entity that a save would send, but only passes it to the preview screen;
     * edit mode needs bookListEntity to be non-null.
     */
    private void previewBookList() {
        if (validateInput()) {
            BLWrapper wrapper = new BLWrapper();
            ArrayList<BLIWrapper> bliWrappers = new ArrayList<BLIWrapper>();
            // entity;
            if (isEditMode) {
                BLEntity entity = bookListEntity.copy();
                entity.setName(titleEdit.getText().toString().trim());
                entity.setDescription(descEdit.getText().toString().trim());
                if (!TextUtils.isEmpty(coverUrl)) {
                    entity.setCoverUrl(coverUrl);
                }
                entity.setPrivacy(privacyCheckBox.isChecked());
                entity.setUpdateTime(System.currentTimeMillis());
                wrapper.setBookList(entity);
            } else {
                String title = titleEdit.getText().toString().trim();
                String desc = descEdit.getText().toString().trim();
                wrapper.setBookList(BookEntityConverter.create(title, coverUrl, desc, isPrivate));
            }
            // items;
            if (null != selectedBooks) {
                bliWrappers = BookEntityConverter.toWrappers(selectedBooks);
            }
            if (null != wrapper && null != bliWrappers) {
                BookListDetailActivity.startPreview(this, wrapper, bliWrappers);
            }
        }
    }

    /**
     * Both listeners are built with this activity; clickListener is package-visible.
     */
    private SelectedBookListAdapter.BookActionListener actionListener = new BookListEditSelectionListener(this);

    View.OnClickListener clickListener = new BookListEditPopupClickListener(this);

    /**
     * Sends the ids that are not yet in originalBookIds; for originals [1, 2] and books [1, 2, 5]
     * it requests [5] and originalBookIds becomes [1, 2, 5]. When nothing is new, no request is
     * made and the baseline stays as it was.
     */
    private void syncAddedBooks(List<SelectBookState> books) {
        if (null != books) {
            List<Long> needAdd = new ArrayList<Long>();
            List<Long> allBooks = new ArrayList<Long>();

            for (SelectBookState state : books) {
                long bookId = state.getEntity().getBookId();
                if (!originalBookIds.contains(bookId)) {
                    needAdd.add(bookId);
                }
                if (!allBooks.contains(bookId)) {
                    allBooks.add(bookId);
                }
            }

            if (needAdd.size() > 0) {
                if (addBookRequestId != -1) {
                    DataRepository.getInstance().cancelTask(addBookRequestId);
                }
                addBookRequestId = DataRepository.getInstance().requestAddToBookLists(needAdd);

                originalBookIds.clear();
                originalBookIds = allBooks;
            }
        }
    }

    /**
     * Fills only books whose remarks are empty, matched by book id, and skips null entities, id 0
     * and blank remark content; a non-empty map requires selectedBooks to be non-null.
     */
    void applyRemarks(Map<Long, BLITextRemark> remarks) {
        if (null == remarks || remarks.size() == 0) {
            return;
        }

        boolean changed = false;
        BLIEntity indexEntity = null;
        ArrayList<BLIBaseRemark> baseRemarks = null;
        BLITextRemark sourceRemark = null;

        for (SelectBookState indexState : selectedBooks) {
            indexEntity = indexState.getEntity();
            if (null == indexEntity || indexEntity.getBookId() == 0) {
                continue;
            }

            // set remark if this book's remark is empty; otherwise keep it;
            if (indexEntity.isRemarksEmpty() && remarks.containsKey(indexEntity.getBookId())) {
                sourceRemark = remarks.get(indexEntity.getBookId());
                if (null != sourceRemark && !TextUtils.isEmpty(sourceRemark.getContent())) {
                    baseRemarks = new ArrayList<BLIBaseRemark>();
                    baseRemarks.add(sourceRemark);
                    indexEntity.setRemarks(baseRemarks);

                    changed = true;
                }
            }
        }

        // The list redraws only if at least one remark was applied.
        if (changed && null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    private ResponseCallback cacheListener = new BookListEditCallback(this);

    private LoadingDialog loadingDialog;

    /**
     * A new dialog is created when there is none or it is not showing; back can cancel it, but a
     * touch outside cannot.
     */
    private void showLoading() {
        if (null == loadingDialog || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.create(BookListEditActivity.this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    /**
     * Sets the field to null so the next showLoading creates a new dialog.
     */
    final void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}

/*
 * Lets the user name a new book list that starts with one book, whose id comes from the "book_id"
 * extra; without that extra the activity finishes and sets nothing up. The title-bar save button
 * stays disabled until the trimmed name is non-empty, and the name is cut to 30 characters while
 * typing. The check box, also toggled by tapping the prompt text, sets the list's selected flag.
 * Saving builds one BLEntity and one BLIEntity and hands both to DataRepository, whose listener is
 * registered in onCreate and removed in onDestroy.
 */
package com.netease.snailread.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.data.ActivityEventListener;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLIEntity;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateSimpleBookListActivity extends BaseActivity implements TextWatcher, CompoundButton.OnCheckedChangeListener {

    private String bookId;

    private EditText nameEdit;

    private CheckBox selectCheckBox;

    private TextView promptView;

    private boolean selected;

    private ActivityEventListener eventListener = new CreateListEventListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_simple_booklist);
        bookId = getIntent().getStringExtra("book_id");
        // Without a book id nothing is initialized, so later methods must not run on this path.
        if (bookId == null) {
            finish();
        } else {
            DataRepository.getInstance().addListener(eventListener);
            tvTitle.setText(R.string.create_new_book_list);
            tvRight.setText(R.string.create_new_book_list_save);
            // Save starts disabled with the disabled color to match the empty name;
            // afterTextChanged switches both together.
            tvRight.setTextColor(getResources().getColor(R.color.dialog_add_booklist_create_new_unable_text_color));
            tvRight.setEnabled(false);
            setLeftDrawable(getResources().getDrawable(R.drawable.top_bar_cancel));

            nameEdit = (EditText) findViewById(R.id.et_name);
            nameEdit.addTextChangedListener(this);

            selectCheckBox = (CheckBox) findViewById(R.id.cb_select);
            selectCheckBox.setOnCheckedChangeListener(this);
            selectCheckBox.setChecked(false);
            promptView = (TextView) findViewById(R.id.tv_prompt);
            promptView.setOnClickListener(this);
            delayShowSoftInput(nameEdit);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed and dropped before the base class tears down.
        DataRepository.getInstance().removeListener(eventListener);
        eventListener = null;
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_stay_orig, R.anim.slide_bottom_out);
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();

        // The name is trimmed and both timestamps are the current time in milliseconds; bookId
        // must be a decimal number, since Long.parseLong throws NumberFormatException otherwise.
        BLEntity bookList = new BLEntity();
        bookList.setName(nameEdit.getText().toString().trim());
        bookList.setSelected(selected);
        bookList.setCreateTime(System.currentTimeMillis());
        bookList.setUpdateTime(System.currentTimeMillis());

        List<BLIEntity> entries = new ArrayList<BLIEntity>();
        BLIEntity entry = new BLIEntity();
        entry.setBookId(Long.parseLong(bookId));
        entry.setCreateTime(System.currentTimeMillis());
        entry.setUpdateTime(System.currentTimeMillis());
        entries.add(entry);
        DataRepository.getInstance().requestSaveBookListEntries(bookList, entries);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_prompt:
                // Tapping the prompt flips the box, and onCheckedChanged then copies the new state
                // into selected.
                selectCheckBox.setChecked(!selectCheckBox.isChecked());
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Pasting 35 characters keeps the first 30, moves the cursor to the end and shows a toast;
        // the setText call fires this watcher again, but the length is then 30 and nothing more
        // happens.
        if (nameEdit.getEditableText().length() > 30) {
            String text = nameEdit.getText().toString().substring(0, 30);
            nameEdit.setText(text);
            nameEdit.setSelection(text.length());
            ToastUtils.showToast(this, R.string.create_new_book_list_name_max_len);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String name = nameEdit.getEditableText().toString();
        // A whitespace-only name such as "   " trims to length 0 and keeps save disabled.
        if (name == null || name.trim().length() <= 0) {
            tvRight.setTextColor(getResources().getColor(R.color.dialog_add_booklist_create_new_unable_text_color));
            tvRight.setEnabled(false);
        } else {
            tvRight.setTextColor(getResources().getColor(R.color.dialog_add_booklist_create_new_text_color));
            tvRight.setEnabled(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // selected is read only when the list is saved in onRightClick.
        selected = isChecked;
    }
}

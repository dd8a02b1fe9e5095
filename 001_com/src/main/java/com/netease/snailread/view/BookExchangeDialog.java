/*
 * Bottom-sheet dialog that lets the user pick one of exactly three books and confirm the choice.
 * setBooks fills the three cover, name and tag slots, preselects the first book and shows the
 * dialog. Clicking a slot updates its selected state and selectedBook together, and the confirm
 * button passes selectedBook to the OnExchangeListener before dismissing.
 */
package com.netease.snailread.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.book.model.BookState;
import com.netease.view.UrlImageView;

import java.util.List;

public class BookExchangeDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives the chosen book when confirm is pressed. It is not called on cancel.
     */
    public interface OnExchangeListener {
        void onExchangeConfirmed(BookState book);
    }

    private Context context;
    private RelativeLayout exchange1Layout;
    private UrlImageView cover1;
    private View tag1;
    private TextView name1;
    private RelativeLayout exchange2Layout;
    private UrlImageView cover2;
    private View tag2;
    private TextView name2;
    private RelativeLayout exchange3Layout;
    private UrlImageView cover3;
    private View tag3;
    private TextView name3;
    private Button cancelButton;
    private Button sureButton;

    private List<BookState> books;
    /**
     * Book passed to the listener on confirm, kept in step with whichever slot layout is selected.
     */
    private BookState selectedBook;

    private OnExchangeListener listener;

    public BookExchangeDialog(Context context) {
        this(context, R.style.CustomDialogStyle);
    }

    public BookExchangeDialog(Context context, int theme) {
        super(context, theme);
        initWindow(context);
    }

    /**
     * The window is full width, as tall as its content and pinned to the bottom, and zero decor
     * padding lets it reach the screen edges. All view fields are looked up right after
     * setContentView, so they are set once the constructor returns.
     */
    private void initWindow(Context context) {
        this.context = context;
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams ll = window.getAttributes();
        ll.width = WindowManager.LayoutParams.MATCH_PARENT;
        ll.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(ll);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimationPopup);
        setContentView(R.layout.dialog_book_shelf_edit_exchange);
        exchange1Layout = (RelativeLayout) findViewById(R.id.rl_exchange1);
        cover1 = (UrlImageView) findViewById(R.id.iv_cover1);
        tag1 = findViewById(R.id.view_tag1);
        name1 = (TextView) findViewById(R.id.tv_name1);
        exchange2Layout = (RelativeLayout) findViewById(R.id.rl_exchange2);
        cover2 = (UrlImageView) findViewById(R.id.iv_cover2);
        tag2 = findViewById(R.id.view_tag2);
        name2 = (TextView) findViewById(R.id.tv_name2);
        exchange3Layout = (RelativeLayout) findViewById(R.id.rl_exchange3);
        cover3 = (UrlImageView) findViewById(R.id.iv_cover3);
        tag3 = findViewById(R.id.view_tag3);
        name3 = (TextView) findViewById(R.id.tv_name3);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        sureButton = (Button) findViewById(R.id.btn_sure);
        exchange1Layout.setOnClickListener(this);
        exchange2Layout.setOnClickListener(this);
        exchange3Layout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        TextView promptTextView = (TextView) findViewById(R.id.tv_prompt);
        // Null-checked, so a layout without this view still works.
        if (promptTextView != null) {
            promptTextView.setText(this.context.getResources().getString(R.string.book_shelf_edit_add_reading_prompt));
        }
    }

    /**
     * Also shows the dialog. With a null list, or a list whose size is not 3, it returns without
     * filling or showing anything.
     */
    public void setBooks(List<BookState> books) {
        if (books == null || books.size() != 3) {
            return;
        }
        // The list reference is kept, and onClick later reads books.get(i) from it.
        this.books = books;
        BookState book1 = books.get(0);
        name1.setText(book1.title);
        cover1.setImageBitmapSkipLayout(null, true);
        // bookType 1 shows the tag, crops the cover to fill and drops the background. Any other
        // type stretches the cover with FIT_XY over a background. The second and third slots
        // follow the same rule.
        if (book1.bookType == 1) {
            tag1.setVisibility(View.VISIBLE);
            cover1.setImageNeedBackground(false);
            cover1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            tag1.setVisibility(View.GONE);
            cover1.setImageNeedBackground(true);
            cover1.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        cover1.setProperty(2, -1, -1, 2, 0);
        cover1.setIconUrl(book1.coverPath);

        BookState book2 = books.get(1);
        name2.setText(book2.title);
        cover2.setImageBitmapSkipLayout(null, true);
        if (book2.bookType == 1) {
            tag2.setVisibility(View.VISIBLE);
            cover2.setImageNeedBackground(false);
            cover2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            tag2.setVisibility(View.GONE);
            cover2.setImageNeedBackground(true);
            cover2.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        cover2.setProperty(2, -1, -1, 2, 0);
        cover2.setIconUrl(book2.coverPath);

        BookState book3 = books.get(2);
        name3.setText(book3.title);
        cover3.setImageBitmapSkipLayout(null, true);
        if (book3.bookType == 1) {
            tag3.setVisibility(View.VISIBLE);
            cover3.setImageNeedBackground(false);
            cover3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            tag3.setVisibility(View.GONE);
            cover3.setImageNeedBackground(true);
            cover3.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        cover3.setProperty(2, -1, -1, 2, 0);
        cover3.setIconUrl(book3.coverPath);

        // The first slot starts selected to match selectedBook, so confirming without any click
        // returns books.get(0).
        exchange1Layout.setSelected(true);
        exchange2Layout.setSelected(false);
        exchange3Layout.setSelected(false);
        selectedBook = this.books.get(0);
        super.show();
    }

    public void setListener(OnExchangeListener listener) {
        this.listener = listener;
    }

    /**
     * Each slot click selects exactly one layout and the matching list index. Clicking the already
     * selected slot changes nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_exchange1:
                exchange1Layout.setSelected(true);
                exchange2Layout.setSelected(false);
                exchange3Layout.setSelected(false);
                selectedBook = books.get(0);
                break;
            case R.id.rl_exchange2:
                exchange1Layout.setSelected(false);
                exchange2Layout.setSelected(true);
                exchange3Layout.setSelected(false);
                selectedBook = books.get(1);
                break;
            case R.id.rl_exchange3:
                exchange1Layout.setSelected(false);
                exchange2Layout.setSelected(false);
                exchange3Layout.setSelected(true);
                selectedBook = books.get(2);
                break;
            // The listener may be null; the dialog closes in either case.
            case R.id.btn_sure:
                if (listener != null) {
                    listener.onExchangeConfirmed(selectedBook);
                }
                this.dismiss();
                break;
            // Cancel dismisses without notifying the listener.
            case R.id.btn_cancel:
                this.dismiss();
                break;
        }
    }
}

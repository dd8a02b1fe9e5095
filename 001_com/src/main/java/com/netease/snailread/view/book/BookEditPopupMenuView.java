/*
 * Wraps a small edit menu of copy, note, delete and share buttons. initView reads two dimensions,
 * inflates the menu layout with no parent and makes this view the click listener of each button.
 * onClick turns the clicked button into a numeric item code for the OnPopMenuSelectListener, and
 * onTouchEvent tells the OnRemoveListener about each touch-down on the layout itself. Both
 * listeners are optional and set through setters; until one is set, its events are dropped.
 */
package com.netease.snailread.view.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.netease.snailread.R;

public class BookEditPopupMenuView extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives the numeric code of a tapped button; the codes are fixed in onClick.
     */
    public static interface OnPopMenuSelectListener {
        public void onItemSelected(int itemId);
    }

    /**
     * Called on each ACTION_DOWN this layout receives, with the layout itself as the argument.
     */
    public static interface OnRemoveListener {
        public void onTouchDown(View touchView);
    }

    int maxTranslationHeight;
    int minArrowOffset = 20;
    int sideMargin;

    View menuView;


    Context context;

    OnRemoveListener removeListener;
    OnPopMenuSelectListener popMenuSelectListener;

    public BookEditPopupMenuView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BookEditPopupMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public BookEditPopupMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    /**
     * Every constructor stores context before calling this, because the inflater is taken from
     * that field.
     */
    private void initView() {
        sideMargin = getResources().getDimensionPixelSize(R.dimen.book_pop_menu_left_and_right_margin);

        maxTranslationHeight = getResources().getDimensionPixelSize(R.dimen.book_pop_menu_translation_area_max_height);


        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.book_popup_menu_edit, null);

        menuView.findViewById(R.id.btn_copy).setOnClickListener(this);

        menuView.findViewById(R.id.btn_note).setOnClickListener(this);

        menuView.findViewById(R.id.btn_delete).setOnClickListener(this);

        menuView.findViewById(R.id.btn_share).setOnClickListener(this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the down event is reported, and the touch still goes on to RelativeLayout, so the
        // return value is whatever super gives.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (removeListener != null)
                removeListener.onTouchDown(this);
        }

        return super.onTouchEvent(event);
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.removeListener = listener;
    }

    public void setOnPopMenuSelectListener(OnPopMenuSelectListener listener) {
        this.popMenuSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (popMenuSelectListener == null) {
            return;
        }

        // Codes here: delete 0, copy 1, note 3, share 4. The same button ids give other codes in
        // BookPopupMenuView (copy is 0 there), so a listener must know which menu it serves.
        switch (v.getId()) {
            case R.id.btn_delete:
                popMenuSelectListener.onItemSelected(0);
                break;
            case R.id.btn_copy:
                popMenuSelectListener.onItemSelected(1);
                break;
            case R.id.btn_note:
                popMenuSelectListener.onItemSelected(3);
                break;
            case R.id.btn_share:
                popMenuSelectListener.onItemSelected(4);
                break;
            default:
                break;
        }
    }

}

package com.netease.snailread.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BookWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BookCopyRightView extends FrameLayout {

    private Context context;

    private TextView providerText, publishTimeText, wordCountText, categoryText, isbnText;
    private View providerRow, publishTimeRow, wordCountRow, categoryRow;

    public BookCopyRightView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public BookCopyRightView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context){
        // Inflated with no parent, so the layout root's own params are dropped; addView then gives
        // it the default FrameLayout params, matching the parent both ways.
        View view = LayoutInflater.from(context).inflate(R.layout.view_book_copyright,null);
        providerText = (TextView) view.findViewById(R.id.tv_provider);
        publishTimeText = (TextView) view.findViewById(R.id.tv_publish_time);
        wordCountText = (TextView) view.findViewById(R.id.tv_word_count);
        categoryText = (TextView) view.findViewById(R.id.tv_category);
        isbnText = (TextView) view.findViewById(R.id.tv_isbn);
        providerRow = view.findViewById(R.id.rl_provider);
        publishTimeRow = view.findViewById(R.id.rl_publish_time);
        wordCountRow = view.findViewById(R.id.rl_word_count);
        categoryRow = view.findViewById(R.id.rl_category);
        addView(view);
    }

    /**
     * Does nothing when the wrapper or its book is null, or when any text view was not found;
     * earlier values then stay on screen.
     */
    public void bindBook(BookWrapper bookWrapper) {
        if (bookWrapper != null && bookWrapper.getBook() != null) {
            if (providerText == null || publishTimeText == null || wordCountText == null || categoryText == null || isbnText == null) {
                return;
            }
            String provider = bookWrapper.getBook() != null ? bookWrapper.getBook().publisher : null;
            if (TextUtils.isEmpty(provider)) {
                providerRow.setVisibility(GONE);
            } else {
                providerText.setText(provider);
                providerRow.setVisibility(VISIBLE);
            }

            // Treated as epoch milliseconds and shown as year and month in the default locale and
            // time zone; 0 or below hides the row.
            long publishTimeValue = bookWrapper.getBook().publishTime;
            if (publishTimeValue <= 0) {
                publishTimeRow.setVisibility(GONE);
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                String publishTime = formatter.format(new Date(publishTimeValue));
                publishTimeText.setText(publishTime);
                publishTimeRow.setVisibility(VISIBLE);
            }

            // Shown as a plain decimal string with no grouping.
            if (bookWrapper.getBook().wordCount <= 0) {
                wordCountRow.setVisibility(GONE);
            } else {
                wordCountText.setText(bookWrapper.getBook().wordCount + "");
                wordCountRow.setVisibility(VISIBLE);
            }

            // The category comes from the wrapper rather than the book; a null category hides the
            // row, as an empty name does.
            String category = bookWrapper.getCategory() != null ? bookWrapper.getCategory().name : null;
            if (TextUtils.isEmpty(category)) {
                categoryRow.setVisibility(GONE);
            } else {
                categoryText.setText(category);
                categoryRow.setVisibility(VISIBLE);
            }

            // The ISBN has no separate row view, so the text view itself is shown or hidden.
            String isbn = bookWrapper.getBook().isbn;
            if (TextUtils.isEmpty(isbn)) {
                isbnText.setVisibility(GONE);
            } else {
                // The resource string is used as a String.format pattern with the ISBN as its only
                // argument.
                String format = getContext().getResources().getString(R.string.activity_book_detail_copyright_isbn);
                isbnText.setText(String.format(format, isbn));
                isbnText.setVisibility(VISIBLE);
            }
        }
    }

}

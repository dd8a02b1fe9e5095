/*
 * Part of the moment composer that lets the user attach one book. Tapping add opens
 * AddBookToListActivity with request code 1000, and the BookState that comes back is shown with
 * its cover and title. The reader count starts at "0", and a reader-count request is sent to
 * DataRepository, whose listener is registered in onCreate and removed in onDestroy. Delete clears
 * the book, and after each change a SendMomentsActivity host updates its send button. loadItems
 * gives back the book id as a string, or null.
 */
package com.netease.snailread.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.AddBookToListActivity;
import com.netease.snailread.activity.SendMomentsActivity;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.UrlImageView;

public class MomentsAddBookFragment extends BaseMomentsFragment implements View.OnClickListener {

    private View rootView;

    private View addBookLayout;

    private View bookLayout;

    private View deleteButton;

    private UrlImageView coverImage;

    private TextView titleText;

    TextView readerCountText;

    private BookState book;

    @Override
    public Object loadItems() {
        return getBookId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataRepository.getInstance().addListener(bookListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_moments_add_book, container, false);
        addBookLayout = rootView.findViewById(R.id.ll_add_book);
        bookLayout = rootView.findViewById(R.id.rl_book);
        deleteButton = rootView.findViewById(R.id.iv_delete);
        coverImage = (UrlImageView) rootView.findViewById(R.id.url_image_view_book_cover);
        titleText = (TextView) rootView.findViewById(R.id.tv_book_title);
        readerCountText = (TextView) rootView.findViewById(R.id.tv_book_reader_count);

        addBookLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // A book set through setBookList before the view exists is bound here, which also sends
        // its reader-count request.
        if (book != null) {
            bindBook();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DataRepository.getInstance().removeListener(bookListener);
    }

    private ResponseCallback bookListener = new MomentsAddBookCallback(this);

    private void openBookPicker() {
        Intent intent = new Intent(getActivity(), AddBookToListActivity.class);
        intent.putExtra("key_add_book_to_moments", true);
        startActivityForResult(intent, 1000);
    }

    private void handleBookResult(Intent data){
        book = data.getParcelableExtra("key_book_data");
        // A result without a book leaves the current selection and view unchanged.
        if (book != null) {
            bindBook();
            if (getActivity() instanceof SendMomentsActivity) {
                ((SendMomentsActivity)getActivity()).updateSendEnabled();
            }
        }
    }

    private void bindBook(){
        // Shows a count of 0 until the reader-count request sent on the next line gets its answer.
        readerCountText.setText(String.format(getString(R.string.moments_select_book_read_count), "0"));
        recordBookAction();
        addBookLayout.setVisibility(View.GONE);
        bookLayout.setVisibility(View.VISIBLE);
        coverImage.setImageBitmapSkipLayout(null, true);
        coverImage.setImageNeedBackground(true);
        coverImage.setProperty(2, -1, -1, 1, 0);
        coverImage.setIconUrl(ImageUrlHelper.toSizedUrl(book.coverPath, 100));
        titleText.setText(book.title);
    }

    private void clearBook(){
        addBookLayout.setVisibility(View.VISIBLE);
        bookLayout.setVisibility(View.GONE);
        book = null;
        if (getActivity() instanceof SendMomentsActivity) {
            ((SendMomentsActivity)getActivity()).updateSendEnabled();
        }
    }

    private void recordBookAction(){
        // Runs on every bind, including for a preset book, so each bound book gets its own
        // request.
        DataRepository.getInstance().requestReaderCount(Long.valueOf(book.bookId).longValue(), 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 1000) {
            // Only a successful result for code 1000, the code used by openBookPicker, is handled.
            handleBookResult(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_book:
                openBookPicker();
                // loaded is set as soon as the picker opens, whether or not a book comes back.
                loaded = true;
                break;
            case R.id.iv_delete:
                clearBook();
                loaded = true;
                break;
        }
    }

    public String getBookId() {
        if (book == null) {
            return null;
        }
        // Returns the id as text, or null when no book is chosen.
        return String.valueOf(book.bookId);
    }

    public void setBook(BookState book) {
        this.book = book;
    }

    /**
     * Blocks adding and deleting while the moment is loading.
     */
    @Override
    public void setLoading(boolean isLoading) {
        addBookLayout.setClickable(!isLoading);
        deleteButton.setClickable(!isLoading);
    }
}

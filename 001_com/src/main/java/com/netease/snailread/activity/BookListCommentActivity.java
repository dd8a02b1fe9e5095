/*
 * Shows the comments of one book list, whose id arrives through start, and lets the user send a
 * comment or open a reply dialog. onCreate wires the views, gives the adapter the shared comments
 * list, registers commentListener with the DataRepository singleton and starts the first load, and
 * onDestroy unregisters it. Helper objects for clicks, item actions, load-more, dialog input and
 * scrolling each receive this activity, and most fields and helper methods are package-visible.
 * The search box is disabled and cannot take focus, so a tap lands on the cover button laid over
 * it, which opens the reply dialog.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.CommentAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Comment;
import com.netease.snailread.entity.CommentPage;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.view.CommentDialog;
import com.netease.snailread.view.RefreshLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class BookListCommentActivity extends BaseActivity
{

    int likePosition = -1;

    int moreRepliesPosition = -1;
    int moreRequestId = -1;
    int replyRequestId = -1;
    /**
     * Holds the value returned by the last add-comment request, and stays -1 until a non-empty
     * comment has been sent.
     */
    int sentCommentId = -1;

    //用于显示一些正在执行的提示
    RelativeLayout loadingLayout;
    //重试布局
    RelativeLayout reloadLayout;
    //评论为空文字提示
    TextView emptyCommentText;

    //评论输入框按钮
    private Button coverButton;
    //搜索框
    EditText searchInput;
    //评论列表
    RefreshLoadMoreListView commentListView;

    //评论列表数据
    List<CommentWrapper> comments;
    //评论Adapter
    CommentAdapter commentAdapter;
    View headerView;

    View replyView;
    //回复弹框
    CommentDialog replyDialog;
    int postedCount;
    int replyPosition;

    //booklist id
    private String bookListId;
    //是否正在加载数据
    boolean isLoading;
    private TextView sendText;

    int pageSize;
    int lastVisibleBottom;
    CommentPage commentPage;

    int likeRequestId = -1;

    final int[] location = new int[2];
    Handler handler = new Handler();

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this Runnable
     * and commentListener already exist when onCreate registers listeners.
     */
    final Runnable pendingTask = new BookListCommentScrollTask(this);

    /**
     * 启动
     */
    public static void start(Context context, String bookListId)
    {
        Intent intent = new Intent();
        intent.putExtra("book_list_id", bookListId);
        intent.setClass(context, BookListCommentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booklist_comment);
        // Without the extra there is nothing to load, so the activity closes before any view is
        // looked up.
        bookListId = getIntent().getStringExtra("book_list_id");
        if (bookListId == null)
        {
            finish();
            return;
        }
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        reloadLayout = (RelativeLayout) findViewById(R.id.rl_reload);
        loadingLayout.setVisibility(View.GONE);

        reloadLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.load_failed_recommend_padding_top), 0, 0);
        reloadLayout.setVisibility(View.GONE);
        reloadLayout.setOnClickListener(new BookListCommentClickListener(this));

        emptyCommentText = (TextView) findViewById(R.id.tv_comment_null);
        searchInput = (EditText) findViewById(R.id.et_search_input);
        searchInput.setHint(R.string.booklist_comment_hint);
        searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // All three calls keep the box from taking input, so a tap reaches the visible
        // coverButton, whose click goes to sendReply.
        searchInput.setEnabled(false);
        searchInput.setClickable(false);
        searchInput.setFocusable(false);
        sendText = ((TextView) findViewById(R.id.tv_cancel));
        sendText.setText(R.string.booklist_comment_send);
        sendText.setOnClickListener(this);
        coverButton = (Button) findViewById(R.id.btn_cover);
        coverButton.setVisibility(View.VISIBLE);
        coverButton.setOnClickListener(this);
        commentListView = (RefreshLoadMoreListView)findViewById(R.id.lv_booklist_comment);
        comments = new ArrayList<CommentWrapper>();
        commentAdapter = new CommentAdapter(this, comments);
        commentAdapter.setItemActionListener(new BookListCommentActionListener(this));
        commentListView.setAdapter(commentAdapter);
        commentListView.setLoadMoreListener(new BookListCommentRefreshListener(this));
        replyDialog = new CommentDialog(this);
        replyDialog.setOnReplyClickListener(new BookListCommentInputListener(this));
        replyDialog.setOnHideListener(new CommentTextListener(this));
        replyView = replyDialog.getContentView();
        setBackIcon();
        // Must follow the adapter's creation, because updateCommentCount writes the count into
        // commentAdapter. The title shows zero until data arrives.
        updateCommentCount(0);
        DataRepository.getInstance().addListener(commentListener);
        loadComments();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(replyDialog.isCommentShowing())
        {
            // Runs the task 100 ms later on a Handler created on the main thread, and only while
            // the reply dialog is showing a comment.
            new Handler().postDelayed(new CommentRefreshTask(this), 100);
        }
    }

    @Override
    protected void onDestroy()
    {
        if(replyDialog != null)
        {
            replyDialog.dismiss();
            replyDialog = null;
        }
        commentListView = null;
        comments = null;
        commentAdapter = null;

        // Unregistration has to happen before the field is nulled, because removeListener needs
        // the same reference that was added in onCreate.
        DataRepository.getInstance().removeListener(commentListener);
        commentListener = null;

        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        // The base class handles the click first, then the switch acts only on the send text and
        // the cover button. Any other id is ignored here.
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.tv_cancel:
                sendComment();
                break;
            case R.id.btn_cover:
                sendReply();
                break;
        }
    }

    /**
     * Built once per activity instance, so the same object is added in onCreate and removed in
     * onDestroy.
     */
    private ResponseCallback commentListener = new BookListCommentListener(this);

    final int getVisibleBottom()
    {
        Rect rect = new Rect();
        // Fills rect with the window's currently visible area in screen coordinates. Its bottom
        // moves up when something, such as the soft keyboard, covers the lower part of the window.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    final void loadComments()
    {
        // Sets isLoading to true and swaps the retry layout for the loading layout before the
        // request is issued. Nothing in this class clears the flag or hides the loading layout
        // again.
        isLoading = true;
        loadingLayout.setVisibility(View.VISIBLE);
        reloadLayout.setVisibility(View.GONE);
        DataRepository.getInstance().requestListBookListComments(bookListId);
    }

    void updateCommentCount(int count)
    {
        // The title string is a format pattern, so a count of 12 is inserted into its placeholder.
        tvTitle.setText(String.format(getString(R.string.booklist_comment), count));
        // the list's heading row reads the count from the adapter
        commentAdapter.setCounts(0, count);
    }

    /**
     * 点赞
     */
    final void likeComment(int position) {
        // position is a list position, which counts the section title row; the change is local
        // only, so 4 likes become 5 and the list redraws.
        position = commentAdapter.toCommentPosition(position);
        // Uses the converted index so the section title row is not counted as a comment.
        Comment comment = comments.get(position).getComment();
        comment.setLikeCount(comment.getLikeCount() + 1);
        comments.get(position).setLiked(true);
        commentAdapter.notifyDataSetChanged();
    }

    private void sendComment() {
        // Surrounding whitespace is trimmed, so text made only of spaces counts as empty and sends
        // nothing.
        String comment = searchInput.getText().toString().trim();
        if (!TextUtils.isEmpty(comment)){
            // Only the returned id is kept here, and the list is not changed locally when a
            // comment is sent.
            sentCommentId = DataRepository.getInstance().requestAddBookListComment(bookListId, comment);
        }
    }

    private void sendReply() {
        // Non-empty text opens the dialog with it, otherwise with the hint, and nothing opens
        // until commentPage has been set.
        if (commentPage == null) {
            return;
        }
        String reply = searchInput.getText().toString().trim();
        if (!TextUtils.isEmpty(reply)){
            // The book list id is passed twice, in two separate argument positions of showComment.
            replyDialog.showComment(commentPage.getExtra(), bookListId, bookListId, reply, false, false);
        }else{
            replyDialog.showWithText(commentPage.getExtra(), bookListId, getString(R.string.booklist_comment_hint), false);
        }
    }

}

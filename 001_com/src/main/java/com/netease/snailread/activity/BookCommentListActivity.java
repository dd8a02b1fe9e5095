/*
 * Comment list screen for one resource, opened by resource id and type or by a target comment
 * whose own resource then takes over. onCreate enables the base layout before super.onCreate,
 * restores the ids from saved state or the intent, and registers dataListener with DataRepository.
 * It then builds the views and reply dialog, starts the load and registers for skin changes.
 * onDestroy reverses these steps: it cancels the running load, dismisses the dialog and removes
 * both listeners. Comments live in the comments list that CommentHeaderAdapter shares, and tapping
 * the comment bar opens the reply dialog after a login check.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.http.core2.Cancelable;
import com.netease.net.comment.CommentListLoader;
import com.netease.snailread.R;
import com.netease.snailread.adapter.CommentAdapter;
import com.netease.snailread.adapter.CommentHeaderAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Comment;
import com.netease.snailread.entity.CommentDraft;
import com.netease.snailread.entity.CommentPage;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.skin.callback.SkinApplyListener;
import com.netease.snailread.util.ScreenUtils;
import com.netease.snailread.view.CommentDialog;
import com.netease.snailread.view.RefreshLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class BookCommentListActivity extends BaseActivity implements SkinApplyListener {

	private View commentBar;
	View retryView;
	RefreshLoadMoreListView commentListView;
    private View loadingView = null;
    private View emptyView = null;
    View footerView;
    TextView promptView;
	CommentDialog replyDialog;
	private Cancelable loadRequest;
    private Comment targetComment;

    /**
     * Each id is -1 until its request is issued; rootRequestId is set only when a target comment
     * exists.
     */
    int listRequestId = -1;
    int moreRequestId = -1;
    int replyRequestId = -1;
    int addRequestId = -1;
    int rootRequestId = -1;

    List<Integer> requestIds = new ArrayList<>();

    List<CommentWrapper> comments;
    CommentHeaderAdapter commentAdapter;
	int pageSize;
	int lastVisibleBottom;
    private int commentMode;
	int commentPosition;
	int statusBarHeight;

	String resourceId;
	String resourceType;
	CommentPage commentPage;

	private String currentUserId;

	public static void startWithResource(Context context, String resourceId, String resourceType) {
		// Callers either pass the resource id and type here or pass a Comment to startWithComment,
		// from which onCreate derives both.
		Intent intent = new Intent(context, BookCommentListActivity.class);
		intent.putExtra("resource_id", resourceId);
		intent.putExtra("resource_type", resourceType);
		context.startActivity(intent);
	}

    public static void startWithComment(Context context, Comment comment) {
        Intent intent = new Intent(context, BookCommentListActivity.class);
        intent.putExtra("extra_target_comment", comment);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate, because BaseActivity.onCreate reads the flag to
		// build the title-bar shell.
		setBaseLayoutEnabled(true);
		super.onCreate(savedInstanceState);

        // Saved state takes priority over the intent, so a recreated activity keeps the values it
        // had.
        if(savedInstanceState != null) {
            resourceId = savedInstanceState.getString("resource_id");
            resourceType = savedInstanceState.getString("resource_type");
            targetComment = savedInstanceState.getParcelable("extra_target_comment");
        } else {
            resourceId = getIntent().getStringExtra("resource_id");
            resourceType = getIntent().getStringExtra("resource_type");
            targetComment = getIntent().getParcelableExtra("extra_target_comment");
        }
        if(targetComment != null) {
            // A target comment overrides any resource id or type passed separately.
            resourceType = targetComment.getResourceType();
            resourceId = targetComment.getResourceId();
        }

		// The listener is registered before loadComments, so the detail request issued there
		// already has a receiver.
		DataRepository.getInstance().addListener(dataListener);
		initViews();
		loadComments();
		
		SkinManager.getInstance().addListener(this);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("resource_id", resourceId);
        outState.putString("resource_type", resourceType);
        outState.putParcelable("extra_target_comment", targetComment);
        super.onSaveInstanceState(outState);
    }

	@Override
	protected void onDestroy() {
        if(loadRequest != null) {
            loadRequest.cancel();
        }
		if(replyDialog != null) {
			replyDialog.dismiss();
			replyDialog = null;
		}
		DataRepository.getInstance().removeListener(dataListener);
		SkinManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	private void initViews() {
		// Goes through BaseActivity, which places the layout in the shell; that is why tvTitle is
		// available on the next lines.
		setContentView(R.layout.activity_book_comment_list);
        setBackIcon();
        tvTitle.setText(R.string.activity_dynamic_detail_comment_title);
        onIndexChanged(0);

        retryView = findViewById(R.id.retry);
        retryView.setOnClickListener(this);

        loadingView = findViewById(R.id.rl_loading);
        loadingView.setVisibility(View.GONE);

		commentListView = (RefreshLoadMoreListView) findViewById(R.id.rv_book_detail);
		comments = new ArrayList<CommentWrapper>();
		commentAdapter = new CommentHeaderAdapter(this, comments);
		commentAdapter.setItemActionListener(commentActionListener);
        commentListView.setAdapter(commentAdapter);
        commentListView.setLoadMoreListener(new BookCommentLoadMoreListener(this));

		replyDialog = new CommentDialog(this, resourceType);
		replyDialog.setOnReplyClickListener(replyClickListener);
        replyView = replyDialog.getContentView();

        commentBar = findViewById(R.id.rl_comment_bar);
        promptView = (TextView) findViewById(R.id.prompt_tv);
        // commentMode is 1 for "BookReview" and 0 otherwise, and it selects which stored draft
        // restoreDraft reads.
        if("BookReview".equals(resourceType)) {
            commentMode = 1;
        } else {
            commentMode = 0;
        }
        // With no user info the id is the empty string.
        currentUserId = UserSession.getInstance().getUserInfo() == null ? "" : UserSession.getInstance().getUserInfo().getUuid();
        restoreDraft();
        commentBar.setOnClickListener(this);

		statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        replyDialog.setOnHideListener(new CommentHintListener(this));
	}
	final void restoreDraft() {
	    // The stored draft is shown in the prompt only when it belongs to this resource and this
	    // user and is non-empty; a draft saved for another book is ignored.
	    CommentDraft draft = CommentDraft.createDraftFromSequence(AppPreferences.getCommentDraft(commentMode));
        if(!draft.getBookId().equals(resourceId) || !draft.getUuid().equals(currentUserId) || draft.getDraft().isEmpty()) {
            return;
        }
        promptView.setText(draft.getDraft());
    }
    private void loadComments() {
        // The retry view calls this again. The detail request is made only for a target comment,
        // while the list load always runs and its handle is kept so onDestroy can cancel it.
        showLoading(true);
        if(targetComment != null) {
            rootRequestId = DataRepository.getInstance().requestCommentDetail(targetComment.getCommentId(), true);
        }
        loadRequest = new CommentListLoader().loadComments(resourceId, resourceType).subscribe(new BookCommentListCallback(this));
	}

	void showLoading(boolean show) {
        if(loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

	void onIndexChanged(int index) {
	}

	@Override
	public void onApplied(boolean isAppSkin) {
		// a new skin redraws the comment rows with its colours
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
	}
	
	final boolean ensureLoggedIn(boolean showHint) {
		// Launches login and returns false when the user is logged out. With showHint false it
		// also does so for a logged-in user whose isFreeAccount() is false; with showHint true
		// only the login state matters.
		if (!UserSession.getInstance().isLoggedIn() || (!showHint && !UserSession.getInstance().isFreeAccount())) {
			LoginActivity.launchForResult(this, 0);
			return false;
		}
		return true;
	}

    void removeCommentById(long commentId) {
        if(commentAdapter != null) {
            commentAdapter.findWrapperById(commentId);
        }
    }

	@Override
	public void finish() {
		// Runs after BaseActivity.finish, so this stay-and-fade pair replaces the base slide-out
		// for this screen.
		super.finish();
		overridePendingTransition(R.anim.base_stay_orig, R.anim.base_slide_alpha_right_out);
	}

	@Override
	protected void onLeftClick() {
		super.onLeftClick();
		try {
			EventTracker.logEvent("", new String[]{});
		} catch (Exception e) {
			
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			EventTracker.logEvent("", new String[]{});
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the title-bar views first; only this screen's own ids are handled
		// below.
		super.onClick(v);
        switch(v.getId()) {
            case R.id.rl_comment_bar:
                EventTracker.logEvent("", new String[]{});
                if(ensureLoggedIn(false)) {
                    replyDialog.showWithText(resourceId, resourceId, getString(R.string.book_detail_add_comment_hint), false);
                    // Posting the scroll task delays it until the list has handled the dialog
                    // opening.
                    commentListView.post(new CommentListScrollTask(this));
                }
                break;
            case R.id.retry:
                loadComments();
                break;
            default:
                break;
		}
	}

    View replyView;
	
	private CommentAdapter.ItemActionListener commentActionListener = new CommentItemActionListener(this);
    
	private CommentDialog.ReplyListener replyClickListener = new CommentReplyListener(this);

    /**
     * Created during construction on the main thread, so its runnables run on the UI thread.
     */
    Handler uiHandler = new Handler();
	final Runnable scrollRunnable = new CommentScrollToReplyTask(this);

	private ResponseCallback dataListener = new BookCommentListCallback2(this);

    int praiseComment(long commentId) {
		return DataRepository.getInstance().requestPraiseComment(commentId);
	}
	int praiseCommentById(long commentId) {
		return DataRepository.getInstance().requestPraiseCommentById(commentId);
	}

    final void showEmptyView(boolean show) {
        // The stub is inflated once, on first use, and its hint is chosen then by resourceType;
        // later calls only toggle visibility.
        if(emptyView == null) {
            ViewStub emptyViewStub = (ViewStub)findViewById(R.id.load_empty_view);
            emptyView = emptyViewStub.inflate();
            ImageView imageView = (ImageView)emptyView.findViewById(R.id.iv_empty_image);
            imageView.setImageResource(R.drawable.illustration_dynamic);
            TextView textView = (TextView)emptyView.findViewById(R.id.tv_empty_text);
            String hint = getString(R.string.activity_comment_list_empty_hint);
            if("Book".equals(resourceType)) {
                hint = getString(R.string.activity_bookcomment_list_empty_hint);
            }
            textView.setText(hint);
        }
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

	final int[] screenLocation = new int[2];
	/**
	 * Returns the bottom edge of the window's visible frame, which moves up when the soft keyboard
	 * covers part of the window.
	 */
	final int getVisibleBottom() {
		final Rect screenRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(screenRect);
		return screenRect.bottom;
	}

}

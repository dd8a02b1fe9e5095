/*
 * Shows one recommendation, passed as a parcelable extra, above its comment list. onCreate checks
 * the extra, registers dataListener with DataRepository, builds the views and sends the detail and
 * comment requests. Their task ids, and those of later actions, are kept in the *RequestId fields,
 * where -1 means none sent. The recommendation view stays hidden until showDynamic binds it. A
 * single CommentDialog instance, created by whichever of showCommentDialog or showReplyDialog runs
 * first, is reused for both new comments and replies.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.CommentAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Comment;
import com.netease.snailread.entity.CommentPage;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.view.CommentDialog;
import com.netease.snailread.view.RefreshLoadMoreListView;
import com.netease.snailread.view.ThreeItemPopup;
import com.netease.snailread.view.dynamics.DynamicBaseView;
import com.netease.snailread.view.dynamics.DynamicDisplayConfig;
import com.netease.snailread.view.dynamics.DynamicViewFactory;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicDetailActivity extends BaseActivity {
	
	/**
	 * Required: when the extra is missing, onCreate shows a toast and finishes without building
	 * any views.
	 */
	RecommendWrapper recommendData;
	/**
	 * Read from the intent, defaulting to false when absent.
	 */
	boolean jumpToComment;
	
	private DynamicBaseView dynamicView;
	RefreshLoadMoreListView commentListView;
	
	private View loadErrorView;
	
	CommentAdapter commentAdapter;
	private TextView commentCountView;

	TextView commentNullView;
	
	private CommentDialog replyDialog;
	
	List<CommentWrapper> comments;
	CommentPage pageInfo;
	
	View loadingView;
	
	int moreRepliesPosition;
	int commentLikePosition;
	int replyPosition;
	
	/**
	 * Set on the shared dialog each time it is shown, so either dialog type reports to the same
	 * listener.
	 */
	private CommentDialog.ReplyListener replyClickListener = new DynamicReplyListener(this);
	
	public static void start(Activity context, RecommendWrapper recommendWrapper, boolean jumpToComment) {
		Intent intent = new Intent(context, DynamicDetailActivity.class);
		intent.putExtra("target_data", recommendWrapper);
		intent.putExtra("jump_to_comment", jumpToComment);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBaseLayoutEnabled(true);
		super.onCreate(savedInstanceState);
		
		recommendData = (RecommendWrapper)getIntent().getParcelableExtra("target_data");
		jumpToComment = getIntent().getBooleanExtra("jump_to_comment", false);
		
		if(null == recommendData) {
			ToastUtils.show(getApplicationContext(), R.string.tip_unknown_error);
			finish();
		} else {
			// Registered before the requests in loadComments are sent.
			DataRepository.getInstance().addListener(dataListener);
			// initViews builds the whole layout. It must run before loadComments, which
			// uses loadingView.
			initViews();
			loadComments();
		}
	}
	
	@Override
	protected void onDestroy() {
		DataRepository.getInstance().removeListener(dataListener);
		if(null != replyDialog) {
			replyDialog.dismiss();
			replyDialog = null;
		}
		super.onDestroy();
	}
	
	private void initViews() {
		setContentView(R.layout.activity_dynamic_detail);
		setBackIcon();
		tvTitle.setText(R.string.activity_dynamic_detail_page_title);
		setRightDrawable(getResources().getDrawable(R.drawable.more_icon));

		loadErrorView = findViewById(R.id.load_error_view);
		
		View headerView = LayoutInflater.from(this).inflate(R.layout.list_header_dynamic_detail, null);
		commentNullView = (TextView)headerView.findViewById(R.id.tv_comment_null);
		commentCountView = (TextView)headerView.findViewById(R.id.tv_comment_count);
		FrameLayout dynamicContainer = (FrameLayout)headerView.findViewById(R.id.fl_dynamic_container);
		// The factory picks the view class from the recommendation's type.
		dynamicView = DynamicViewFactory.create(this, recommendData.getType());
		dynamicContainer.addView(dynamicView);
		DynamicDisplayConfig config = new DynamicDisplayConfig();
		config.index = -1;
		config.mode = 1;
		dynamicView.setConfig(config);
		dynamicView.setActionListener(dynamicActionListener);
		// Kept hidden until showDynamic has bound data to it.
		dynamicView.setVisibility(View.GONE);
		
		loadingView = findViewById(R.id.view_loading);
		
		commentListView = (RefreshLoadMoreListView)findViewById(R.id.lv_dynamic_comment);
		// The header is added before setAdapter, because ListView on older Android versions
		// rejects headers added after an adapter is set.
		commentListView.addHeaderView(headerView);
		// The adapter shares this list, so changes to comments need notifyDataSetChanged to
		// appear.
		comments = new ArrayList<CommentWrapper>();
		commentAdapter = new CommentAdapter(DynamicDetailActivity.this, comments);
		commentAdapter.setItemActionListener(commentActionListener);
		commentListView.setAdapter(commentAdapter);
		commentListView.setLoadMoreListener(new DynamicDetailRefreshListener(this));
		
		commentInputView = findViewById(R.id.rl_comment);
		commentInputView.setOnClickListener(new DynamicDetailCommentInputClickListener(this));
	}
	
	final void showDynamic() {
		// Does nothing until both the view and the data exist, which is only after initViews.
		if(null != dynamicView && null != recommendData) {
			dynamicView.bind(recommendData);
			dynamicView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onRightClick() {
		showReportDialog();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}
	
	/**
	 * The recommend id goes to both queries, once as a number and once as a decimal string. Their
	 * task ids are kept in detailRequestId and commentsRequestId.
	 */
	final void loadComments() {
		// The loading view is shown here; nothing in this method hides it again.
		loadingView.setVisibility(View.VISIBLE);
		
		long bookId = recommendData.getRecommend().getId();
		detailRequestId = DataRepository.getInstance().requestRecommendDetail(bookId);
		
		// The comment query uses the id as a string with the "Recommend" target type.
		commentsRequestId = DataRepository.getInstance().requestListComments("" + bookId, "Recommend");
	}
	
	void showCommentDialog(long bookId) {
		if(null == replyDialog) {
			replyDialog = new CommentDialog(this);
		}
		
		replyDialog.setOnReplyClickListener(replyClickListener);
		// Before any comment page has loaded, pageInfo is null and an empty id is passed.
		replyDialog.showWithText(pageInfo != null ? pageInfo.getId() : "", "" + bookId, getString(R.string.moments_comment_hint), false);
	}
	
	void showReplyDialog(String commentID, long bookId) {
		if(null == replyDialog) {
			// Only created when no dialog exists; if showCommentDialog ran first, its plain
			// CommentDialog is reused here.
			replyDialog = new DynamicCommentDialog(this, this);
		}
		
		replyDialog.setOnReplyClickListener(replyClickListener);
		// The hint is the reply prefix followed directly by the comment id.
		replyDialog.showWithHint("" + bookId, getString(R.string.book_detail_comment_reply) + commentID, true);
	}
	
	private void showReportDialog() {
		// The report popup is anchored to the recommendation view.
		ThreeItemPopup.create(this)
			.hideTitleItem()
			.setConfirmText(R.string.fragment_all_dynamics_report)
			.setCancelText(R.string.fragment_all_dynamics_report_cancel)
			.setOnItemClickListener(new DynamicDetailReportItemListener(this))
			.show()
			.showAt(dynamicView);
	}
	
	void showCommentCount(int count) {
		commentCountView.setText("" + count);
		// the list's heading row reads the count from the adapter
		commentAdapter.setCounts(0, count);
	}
	
	void confirmDelete(final RecommendWrapper wrapper) {
		// The chosen wrapper goes to the listener; the popup is anchored to loadErrorView.
		ThreeItemPopup.create(this)
			.setTitle(R.string.fragment_my_dynamics_confirm_delete_title)
			.setConfirmText(R.string.fragment_my_dynamics_confirm_delete_yes)
			.setCancelText(R.string.fragment_my_dynamics_confirm_delete_cancel)
			.setOnItemClickListener(new ConfirmDeleteListener(this, wrapper))
			.show()
			.showAt(loadErrorView);
	}
	
	void likeComment(int commentPosition) {
		// a list position, which counts the section title row
		commentPosition = commentAdapter.toCommentPosition(commentPosition);
		// Updates only local state: the like count goes up by one and the row is marked liked. An
		// out-of-range position is caught and logged, leaving the list unchanged.
		try {
			Comment comment = comments.get(commentPosition).getComment();
			comment.setLikeCount(comment.getLikeCount() + 1);
			comments.get(commentPosition).setCurrentUserLiked(true);
			commentAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void showEmptyOrError(boolean empty) {
		// Both branches hide the list and the input row. Only the error branch adds retry
		// handlers, on the container, image and text, so a tap anywhere on them retries.
		commentListView.setVisibility(View.GONE);
		commentInputView.setVisibility(View.GONE);
		
		View errorView = findViewById(R.id.load_error_view);
		ImageView errorImg = (ImageView)findViewById(R.id.iv_failed);
		TextView errorHint = (TextView)findViewById(R.id.tv_failed);
		if(empty) {
			errorImg.setImageResource(R.drawable.booklist_content_empty);
			errorHint.setText(R.string.activity_dynamic_detail_content_empty);
		} else {
			errorImg.setImageResource(R.drawable.illustration_error);
			errorHint.setText(R.string.load_failed_retry);
			errorView.setOnClickListener(retryClickListener);
			errorImg.setOnClickListener(retryClickListener);
			errorHint.setOnClickListener(retryClickListener);
		}
	}
	
	final boolean checkLogin() {
		// When not logged in, login is launched for a result with request code 0 and false is
		// returned, so callers should stop the action.
		if (!UserSession.getInstance().isLoggedIn()) {
			LoginActivity.launchForResult(this, 0);
			return false;
		}
		return true;
	}
	
	View commentInputView;
	/**
	 * Task ids for later actions; -1 means no request of that kind has been sent.
	 */
	int likeRequestId = -1;
	int commentsRequestId = -1;
	int deleteRequestId = -1;
	int addCommentRequestId = -1;
	
	int replyRequestId = -1;
	int commentLikeRequestId = -1;
	int pendingFollowId = -1;
	
	int detailRequestId = -1;
	
	private View.OnClickListener retryClickListener = new LoadErrorClickListener(this);

	private DynamicBaseView.DynamicActionListener dynamicActionListener = new DynamicDetailActionListener(this);
	
	private CommentAdapter.ItemActionListener commentActionListener = new CommentActionListener(this);
	
	/**
	 * Built during construction; added in onCreate only when recommendData exists, and removed in
	 * onDestroy.
	 */
	private ResponseCallback dataListener = new DynamicDetailCallback(this);
}

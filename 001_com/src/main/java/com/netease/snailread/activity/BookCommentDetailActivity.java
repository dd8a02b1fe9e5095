/*
 * Shows one comment with its replies. The screen opens either from a comment wrapper or from the
 * user's own comment plus an optional comment it answers. readIntent picks the mode and registers
 * the event listener, which onDestroy removes. initViews fills a list header and binds an adapter
 * to the shared wrappers list. onResume asks DataRepository for the first page of replies. The
 * listener and helper objects call back into the package-private hooks: onCommentsLoaded,
 * appendReply, onPraiseSucceeded and the failure handlers. Those hooks mutate wrappers and refresh
 * the adapter and the counters.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.server.BookEventListener;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.Comment;
import com.netease.snailread.entity.CommentList;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.image.CoverUrlBuilder;
import com.netease.snailread.util.DeviceUtil;
import com.netease.snailread.util.ServerTimeUtil;
import com.netease.snailread.util.ToastUtil;
import com.netease.snailread.view.ReplyDialog;
import com.netease.snailread.view.RefreshLoadMoreListView;
import com.netease.view.ExpandableTextView;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Both launch modes read the same Intent keys that the two static starters write, so a key renamed
 * on one side must be renamed on the other.
 */
public class BookCommentDetailActivity extends BaseActivity {
    private static final String TAG = BookCommentDetailActivity.class.getSimpleName();

    View replyBar;

    private UrlImageView avatarView;
    private View verifyView;
    private ImageView praiseIcon;
    private TextView userNameView;
    private TextView createTimeView;
    private ExpandableTextView contentView;
    private TextView praiseCount;
    private TextView replyCountView;

    private RelativeLayout replyContainer;
    private UrlImageView replyAvatarView;
    private TextView replyUserNameView;
    private TextView replyContentView;

    RefreshLoadMoreListView listView;
    private BaseAdapter adapter;
    
    ReplyDialog replyDialog;

    int screenWidth;
    int keyboardHeight;
    /**
     * True when launched through startWithWrapper. In that mode the author and the praised state
     * come from the wrapper, and no replied-to block is shown.
     */
    private boolean fromWrapper;
    /**
     * Set only in comment mode, when either the replied-to comment or its user is absent. In that
     * case the header's ViewStub is never inflated.
     */
    private boolean noReplyTarget;
    /**
     * Guards the praise click so a second request is never sent. It starts from the wrapper and is
     * otherwise false until onPraiseSucceeded.
     */
    private boolean praised;

    Comment comment;
    private Comment replyComment;
    private UserInfo commentAuthor;
    private UserInfo replyUser;

    View unusedView;

    /**
     * Holds the last result passed to onCommentsLoaded, including null when a load returned
     * nothing.
     */
    CommentList commentListResult;
    /**
     * The same list instance is handed to CommentReplyAdapter. Adding to or clearing it, then
     * calling notifyDataSetChanged, is how rows change.
     */
    private List<CommentWrapper> wrappers;
    private CommentWrapper wrapper;
    /**
     * 0 selects the book comment title and requestPraiseCommentById. Any other value selects the
     * booklist title and requestPraiseComment.
     */
    int commentType;
    final int[] location = new int[2];
    Handler handler = new Handler();

    // Lets the reply listener append a sent reply to the list.
    static void onReplySent(BookCommentDetailActivity activity, CommentWrapper wrapper) {
        activity.appendReply(wrapper);
    }

    public static void startWithWrapper(Context context, CommentWrapper wrapper, int type) {
        Intent intent = new Intent();
        intent.putExtra("comment_wrapper", wrapper);
        intent.putExtra("comment_type", type);
        intent.setClass(context, BookCommentDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * bottom is the viewer's own comment, middle the comment it replies to, and topUser that
     * comment's author. Passing null for middle or topUser hides the replied-to block.
     */
    public static void startWithComments(Context context, Comment bottom, Comment middle, UserInfo topUser, int type) {

        Intent intent = new Intent();
        intent.putExtra("own_comment", bottom);
        intent.putExtra("reply_comment", middle);
        intent.putExtra("reply_user", topUser);
        intent.putExtra("comment_type", type);
        intent.setClass(context, BookCommentDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_comment_detail);
        // readIntent may call finish() when no comment arrived. The isFinishing check stops
        // initViews from dereferencing a null comment.
        readIntent();
        if (isFinishing()) {
            return;
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (commentType == 0) {
            // Runs on every resume, so returning from login or a profile page re-requests page 0
            // of the replies.
            DataRepository.getInstance().requestListReplies(comment.getId(), 0);
        } else {
            DataRepository.getInstance().requestListReplies(comment.getId(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (replyDialog != null) {
            // A dialog still showing when its activity is destroyed leaks its window, so it is
            // closed and the reference dropped.
            replyDialog.dismiss();
            replyDialog = null;
        }
        // Must be the same instance passed to addListener in readIntent, which is why
        // praiseListener is a single field.
        DataRepository.getInstance().removeListener(praiseListener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_content:
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginActivity.launchForResult(this, 0);
                    return;
                }
                // The dialog receives the target comment id as a string and a hint built from the
                // reply prefix string plus the author's nickname.
                replyDialog.showReply(comment.getId() + "", getString(R.string.book_detail_comment_reply) + commentAuthor.getNickName(), true);
                break;
            case R.id.tv_user_name:
            case R.id.iv_avatar:
                UserMainPageActivity.start(this, commentAuthor, true);
                break;
            case R.id.iv_reply_avatar:
            case R.id.tv_reply_user_name:
                // Opens the profile by uuid only, unlike the header author, whose whole UserInfo
                // is passed.
                UserMainPageActivity.startWithUuid(this, replyUser.getUuid(), true);
                break;
            case R.id.tv_reply_content:
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginActivity.launchForResult(this, 0);
                    return;
                }
                replyDialog.showReply(replyComment.getId() + "", getString(R.string.book_detail_comment_reply) + replyUser.getNickName(), true);
                break;
            case R.id.iv_praise:
                // Once praised, clicks fall through silently. There is no unpraise path here.
                if (!praised) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        LoginActivity.launchForResult(this, 0);
                        return;
                    }
                    if (commentType == 0) {
                        DataRepository.getInstance().requestPraiseCommentById(comment.getId());
                    } else {
                        DataRepository.getInstance().requestPraiseComment(comment.getId());
                    }
                }
                break;
        }
    }

    private void readIntent() {
        // Stores the device screen width during setup.
        screenWidth = DeviceUtil.getScreenWidth(this);
        Intent intent = getIntent();
        commentType = intent.getIntExtra("comment_type", 0);
        wrapper = intent.getParcelableExtra("comment_wrapper");
        fromWrapper = true;
        // A wrapper wins when both kinds of extras are present. The own_comment, reply_comment and
        // reply_user extras are then ignored.
        if (wrapper == null) {
            fromWrapper = false;
            comment = intent.getParcelableExtra("own_comment");
            if (comment == null) {
                finish();
                // Returning here skips addListener, so in this case no listener is ever
                // registered.
                return;
            }
            replyComment = intent.getParcelableExtra("reply_comment");
            replyUser = intent.getParcelableExtra("reply_user");
            if (replyComment == null || replyUser == null) {
                noReplyTarget = true;
            } else {
                noReplyTarget = false;
            }
        }
        DataRepository.getInstance().addListener(praiseListener);
    }

    private void initViews() {
        replyDialog = new ReplyDialog(this);
        replyDialog.setOnReplyClickListener(new ReplyClickListener(this));
        replyBar = replyDialog.getReplyBar();

        listView = (RefreshLoadMoreListView) findViewById(R.id.lv_book_comment_detail);
        // Header
        View headerView = LayoutInflater.from(this).inflate(R.layout.list_header_book_comment_detail, null);
        avatarView = (UrlImageView) headerView.findViewById(R.id.iv_avatar);
        verifyView = headerView.findViewById(R.id.view_verify);
        praiseIcon = (ImageView) headerView.findViewById(R.id.iv_praise);
        userNameView = (TextView) headerView.findViewById(R.id.tv_user_name);
        createTimeView = (TextView) headerView.findViewById(R.id.tv_create_time);
        contentView = (ExpandableTextView) headerView.findViewById(R.id.tv_content);
        contentView.setMaxCollapsedLines(6);
        contentView.setContentTextColor(getResources().getColor(R.color.book_desk_dynamic_content_text_color));
        praiseCount = (TextView) headerView.findViewById(R.id.tv_praise);
        replyCountView = (TextView) headerView.findViewById(R.id.tv_reply_num);

        // A ViewStub can be inflated only once, because it removes itself from the parent. The
        // null check keeps this block from running twice.
        if (!fromWrapper && !noReplyTarget && replyContainer == null) {
            replyContainer = (RelativeLayout) ((ViewStub) headerView.findViewById(R.id.view_stub)).inflate();
            replyAvatarView = (UrlImageView) replyContainer.findViewById(R.id.iv_reply_avatar);
            replyUserNameView = (TextView) replyContainer.findViewById(R.id.tv_reply_user_name);
            replyContentView = (TextView) replyContainer.findViewById(R.id.tv_reply_content);
            final View replyVerifyView = replyContainer.findViewById(R.id.view_reply_verify);
            replyAvatarView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Uses the same avatar settings as the header and reply rows, so all three avatar
            // sizes render alike.
            replyAvatarView.setProperty(2, -1, -1, 2, 0);
            replyAvatarView.setIconUrl(CoverUrlBuilder.buildUrl(replyUser.getAvatarUrl()));
            replyAvatarView.setOnClickListener(this);
            replyUserNameView.setText(replyUser.getNickName());
            replyUserNameView.setOnClickListener(this);
            replyContentView.setText(replyComment.getContent());
            replyContentView.setOnClickListener(this);
            if (replyUser.isVerified())
            {
                replyVerifyView.setVisibility(View.VISIBLE);
            }
            else
            {
            	replyVerifyView.setVisibility(View.GONE);
            }
        }
        if (fromWrapper) {
            comment = wrapper.getComment();
            commentAuthor = wrapper.getUser();
            praised = wrapper.isPraised();
        } else {
            // Without a wrapper the comment is the viewer's own, so the session user stands in as
            // author. praised keeps its default false.
            commentAuthor = UserSession.getInstance().getUserInfo();
        }
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarView.setProperty(2, -1, -1, 2, 0);
        avatarView.setIconUrl(CoverUrlBuilder.buildUrl(commentAuthor.getAvatarUrl()));
        avatarView.setOnClickListener(this);
        if (commentAuthor.isVerified())
        {
            verifyView.setVisibility(View.VISIBLE);
        }
        else
        {
        	verifyView.setVisibility(View.GONE);
        }
        userNameView.setText(commentAuthor.getNickName());
        userNameView.setOnClickListener(this);
        createTimeView.setText(ServerTimeUtil.formatTime(this, comment.getCreateTime()));
        contentView.setText(comment.getContent());
        contentView.setOnClickListener(this);
        // The icon is only ever set to selected, never cleared, since praised cannot go from true
        // back to false.
        if (praised) {
            praiseIcon.setSelected(true);
            praiseCount.setSelected(true);
        }
        praiseCount.setText(comment.getPraiseCount() + "");
        praiseIcon.setOnClickListener(this);
        // Shows the count carried by the comment object. appendReply later increments that same
        // field.
        updateReplyCount(comment.getReplyCount());

        if (commentType == 0) {
            tvTitle.setText(R.string.book_comment_detail);
        } else {
            tvTitle.setText(R.string.booklist_comment_detail);
        }
        Drawable drawable = getResources().getDrawable(R.drawable.base_top_bar_back_ic);
        tvLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // The header must be added before setAdapter. The header then counts as list position 0
        // and shifts adapter positions by one in the ListView.
        listView.addHeaderView(headerView);
        wrappers = new ArrayList<CommentWrapper>();
        adapter = new CommentReplyAdapter(this, wrappers);
        listView.setAdapter(adapter);
        listView.setLoadMoreListener(new CommentLoadMoreListener(this));
    }

    /**
     * Returns the bottom edge of the window area not covered by system UI. While the soft keyboard
     * is open, this is smaller than the screen height.
     */
    final int getVisibleBottom() {
        final Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    final Runnable checkRunnable = new CheckRunnable(this);

    /**
     * Created together with the activity and holding a reference to it.
     */
    BookEventListener praiseListener = new DetailEventListener(this);
    
    private void updateReplyCount(int count) {
        // Applies top, left and bottom padding, with a bottom gap used while the list is empty.
        // onCommentsLoaded removes the bottom padding once rows exist.
        replyCountView.setPadding(getResources().getDimensionPixelSize(R.dimen.book_detail_reply_count_padding), getResources().getDimensionPixelSize(R.dimen.book_detail_reply_count_padding), 0, getResources().getDimensionPixelSize(R.dimen.book_detail_reply_count_padding));
        replyCountView.setText(String.format(getString(R.string.book_comment_detail_num), count));
    }

    final void onCommentsLoaded(boolean append, CommentList result) {
        // Ends the load-more indicator first, so it stops even when the result is null or empty.
        listView.stopLoading();
        commentListResult = result;
        // A non-append load replaces the list: it clears the rows and refreshes before new rows
        // are added. A later empty page leaves the list blank.
        if (!append) {
            wrappers.clear();
            adapter.notifyDataSetChanged();
        }
        if (result != null) {
            List<CommentWrapper> replys = result.getComments();
            // A null or empty page changes nothing further, so the reply count's padding keeps its
            // empty-state bottom gap.
            if (replys != null && replys.size() > 0) {
                wrappers.addAll(replys);
                adapter.notifyDataSetChanged();
                replyCountView.setPadding(getResources().getDimensionPixelSize(R.dimen.book_detail_reply_count_padding), getResources().getDimensionPixelSize(R.dimen.book_detail_reply_count_padding), 0, 0);
            }
        }
    }

    final void onLoadFailed() {
        listView.stopLoading();
        ToastUtil.show(this, R.string.book_detail_comment_commit_failed);
    }


    private void appendReply(CommentWrapper wrapper) {
        if (wrapper != null) {
            // Inserting at index size() is a plain append, so a new reply shows as the last row.
            wrappers.add(wrappers.size(), wrapper);
            adapter.notifyDataSetChanged();
            // Updates the in-memory comment so later calls to updateReplyCount see the raised
            // total. For example, a count of 4 becomes 5 and the header shows 5.
            comment.setReplyCount(comment.getReplyCount() + 1);
            updateReplyCount(comment.getReplyCount());
        }
        // Shown even when wrapper is null: the reply is treated as sent, but no row is added.
        ToastUtil.show(this, R.string.book_detail_comment_commit_succeed);
    }

    final void onReplyFailed() {
        ToastUtil.show(this, R.string.book_detail_comment_commit_failed);
    }

    final void onPraiseSucceeded() {
        praised = true;
        praiseIcon.setSelected(true);
        praiseCount.setSelected(true);
        // Shows the stored count plus one without writing it back to comment. Adding 1L makes the
        // sum a long before it becomes text. For example, 12 displays as "13".
        praiseCount.setText((comment.getPraiseCount() + 1L) + "");
    }

    final void onCountChanged(int count) {
    }

    class CommentReplyAdapter extends BaseAdapter {
        /**
         * Keyed by row position and handed to ExpandableTextView. It keeps each reply's expanded
         * or collapsed state when rows scroll away and their views are reused.
         */
        private SparseBooleanArray expandedStates;
        private List<CommentWrapper> items;
        Context context;

        public CommentReplyAdapter(Context context, List<CommentWrapper> items) {
            this.context = context;
            expandedStates = new SparseBooleanArray();
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when rows are inserted before others.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ReplyViewHolder holder;
            // Standard holder pattern: views are looked up once per inflated row and cached in the
            // tag for recycled rows.
            if (convertView == null) {
                holder = new ReplyViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_book_comment_reply, null);
                holder.avatarView = (UrlImageView) convertView.findViewById(R.id.iv_avatar);
                holder.verifyView = convertView.findViewById(R.id.view_verify);
                holder.userNameView = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_create_time);
                holder.contentView = (ExpandableTextView) convertView.findViewById(R.id.tv_content);
                holder.contentView.setMaxCollapsedLines(6);
                holder.contentView.setContentTextColor(getResources().getColor(R.color.book_desk_dynamic_content_text_color));
                holder.dividerView = convertView.findViewById(R.id.view_divider);
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }
            // Hides the divider under the last row only. Since every row rebinds it, a recycled
            // former last row gets its divider back.
            if (position == items.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            CommentWrapper item = items.get(position);
            final Comment comment = item.getComment();
            final UserInfo author = item.getUser();
            // Reload the avatar only when the recycled view shows another url or no image
            if (!holder.avatarView.isCurrentUrl(author.getAvatarUrl()) || holder.avatarView.getDrawable() == null) {
                holder.avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.avatarView.setImageBitmapSkipLayout((Bitmap) null, true);
                holder.avatarView.setImageNeedBackground(true);
                holder.avatarView.setProperty(2, -1, -1, 2, 0);
                holder.avatarView.setIconUrl(CoverUrlBuilder.buildUrl(author.getAvatarUrl()));
            }
            // A new listener is bound on every bind, so a recycled row never opens the previous
            // occupant's profile.
            holder.avatarView.setOnClickListener(new AvatarClickListener(this, author));
            if (author.isVerified())
            {
                holder.verifyView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.verifyView.setVisibility(View.GONE);
            }
            holder.userNameView.setText(author.getNickName());
            holder.createTimeView.setText(ServerTimeUtil.formatTime(context, comment.getCreateTime()));

            final UserInfo replyUserInfo = item.getReplyToUser();

            if (replyUserInfo == null) {
                // Passing the shared state array and the position lets the view restore that row's
                // expanded state.
                holder.contentView.setCollapsibleText(comment.getContent(), expandedStates, position);
            } else {
                // Builds the reply prefix, then the target nickname in the user-name color, then
                // the colon string, then the reply text. Only the nickname span is colored.
                SpannableStringBuilder style = new SpannableStringBuilder();
                SpannableString front = new SpannableString(context.getResources().getString(R.string.book_detail_comment_reply));
                SpannableString userInfoSpan = new SpannableString(replyUserInfo.getNickName());
                SpannableString behind = new SpannableString(context.getResources().getString(R.string.book_detail_comment_colon));
                SpannableString commentSpan = new SpannableString(comment.getContent());
                userInfoSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.book_comment_user_name_text_color)), 0, userInfoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.append(front).append(userInfoSpan).append(behind).append(commentSpan);
                holder.contentView.setCollapsibleText(style, expandedStates, position);
            }

            // Replaced on each bind for the same recycling reason as the avatar listener,
            // targeting this row's comment and author.
            holder.contentView.setOnClickListener(new ContentClickListener(this, comment, author));

            return convertView;
        }

        /**
         * Caches one row's child views in the row's tag so getView skips findViewById on reuse.
         */
        class ReplyViewHolder {
            UrlImageView avatarView;
            View verifyView;
            TextView userNameView;
            TextView createTimeView;
            ExpandableTextView contentView;
            View dividerView;
        }
    }
}

/*
 * A vertical feed card that shows one RecommendWrapper: a shared header (avatar, name, follow),
 * text content, a status row (time, likes, comments, delete) and an attachment area whose view
 * each subclass supplies. The constructor calls initViews, which inflates the shared layout,
 * routes clicks to onClick and asks createAttachView for the attachment. bind later fills the
 * shared views and hands the wrapper to bindAttachment. setConfig stores a DynamicDisplayConfig
 * that bind reads for delete visibility, so it should be called before bind. Clicks and like
 * changes are reported through an optional DynamicActionListener.
 */
package com.netease.snailread.view.dynamics;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.NeteaseRadioButton;
import com.netease.view.UrlImageView;

public abstract class DynamicBaseView extends LinearLayout implements View.OnClickListener{

    /**
     * This class and its listener helpers pass the wrapper field to these callbacks, and that
     * field is null until bind runs.
     */
    public interface DynamicActionListener {
        // 用户
        void onUserClick(RecommendWrapper wrapper);
        // 整个item
        void onItemClick(RecommendWrapper wrapper, int viewType);
        // content div
        void onContentClick(RecommendWrapper wrapper);
        // 关注某人
        void onFollowClick(RecommendWrapper wrapper);
        // 举报
        void onReportClick(RecommendWrapper wrapper);
        // 删除
        void onDeleteClick(RecommendWrapper wrapper);
        // 评论
        void onCommentClick(RecommendWrapper wrapper);
        // 点赞
        void onLikeChanged(RecommendWrapper wrapper, boolean liked);
    }

    /**
     * Assigned in initViews and also used by subclasses' createAttachView to inflate attachment
     * layouts.
     */
    protected LayoutInflater inflater = null;
    protected Context context;

    // base propertys
    protected UrlImageView avatarView;
    protected View authMarkView;
    protected TextView nameView;
    protected View contentContainer;
    protected TextView contentView;
    protected View reportButton;
    protected View avatarContainer;
    protected TextView followView;
    protected View statusContainer;
    protected TextView timestampView;
    protected TextView commentCountView;
    protected View commentContainer;
    protected TextView likeCountView;
    protected View likeContainer;
    protected NeteaseRadioButton likeToggle;
    protected TextView deleteView;
    protected ViewGroup contentRoot;
    protected ViewGroup attachContainer;

    // data relative
    protected RecommendWrapper wrapper;
    /**
     * Read only inside bind; when null, ownership alone decides whether delete shows.
     */
    protected DynamicDisplayConfig displayConfig;
    protected int width;
    protected int height;
    protected DynamicActionListener actionListener;

    /**
     * initViews, and with it the subclass's createAttachView, runs here, before any subclass
     * constructor body or field initializer.
     */
    public DynamicBaseView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setActionListener(DynamicActionListener l) {
        this.actionListener = l;
    }

    // ==================== 基本方法 ===================

    public void setAvatarUrl(String url) {
        // Clearing first means a card rebound to a new wrapper does not keep the previous picture
        // until setIconUrl replaces it.
        if (avatarView != null) {
            // 先清空旧图
            avatarView.setImageBitmapSkipLayout(null, true);
            avatarView.setIconUrl(ImageUrlHelper.toUserIconUrl(url));
        }
    }

    public void setName(String name) {
        if (nameView != null) {
            // Null becomes an empty string, so binding a null name clears the old text instead of
            // keeping it.
            name = name != null ? name.trim() : "";
            nameView.setText(name);
        }
    }

    public void setContent(String content) {
        if (contentView != null) {
            // Same null and trim handling as setName.
            content = content != null ? content.trim() : "";
            contentView.setText(content);
        }
    }

    public void setTimestamp(long timestamp) {
        if (timestampView != null) {
            timestampView.setText(DateFormatUtil.formatTimestamp(AppContext.getAppContext(), timestamp));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the number's space reserved; e.g. 0 hides it, 12 shows the
     * formatted count.
     */
    public void setCommentCount(int count) {
        if (commentCountView != null) {
            commentCountView.setText(JsonUtils.formatCount(count));
            commentCountView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setLikeCount(int count) {
        if (likeCountView != null) {
            likeCountView.setText(JsonUtils.formatCount(count));
            likeCountView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Starts from the wrapper's stored count, not the text on screen, and clamps at zero: stored 5
     * gives 6 for +1 and 4 for -1; stored 0 with -1 gives 0 and hides the number. The wrapper is
     * not changed, so repeated calls do not accumulate.
     */
    public void adjustLikeCount(int delta) {
        if (likeCountView != null && wrapper != null) {
            int count = wrapper.getRecommendCount() + delta;
            if (count < 0) {
                count = 0;
            }
            likeCountView.setText(JsonUtils.formatCount(count));
            likeCountView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setFollowVisible(boolean visible) {
        if (followView != null) {
            followView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setUserAuthorized(boolean authorized) {
        if (authMarkView != null) {
            authMarkView.setVisibility(authorized ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called by bind and by LikeToggleListener; it uses setCheckedWithoutEvent, unlike the
     * setChecked call in onClick.
     */
    public void setHasLiked(boolean liked) {
        if (likeToggle != null) {
            likeToggle.setCheckedWithoutEvent(liked);
        }
    }

    public void setCanDelete(boolean canDelete) {
        if (deleteView != null) {
            deleteView.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        }
    }
    // ===================================================

    // =========== attachment的方法 ============
    protected abstract View createAttachView();
    /**
     * Called from bind only with a non-null wrapper; the subclasses check the wrapper's subtype
     * themselves.
     */
    protected abstract void bindAttachment(RecommendWrapper wrapper);
    /**
     * Called from setConfig only with a non-null config.
     */
    protected abstract void applyAttachConfig(DynamicDisplayConfig config);

    /**
     * 一般情况下，此操作不要重载
     */
    protected void initViews() {
        // Runs during construction, so the subclass's createAttachView sees only state set here or
        // by this class.
        inflater = LayoutInflater.from(getContext());
        setOrientation(LinearLayout.VERTICAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dynamics_view_base_padding);
        int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.dynamics_view_base_padding_bottom);
        // Padding is set before createAttachView, which DynamicPictureView relies on when sizing
        // cells from getPaddingLeft and getPaddingRight.
        setPadding(padding, padding, padding, paddingBottom);

        // 基本结构
        contentRoot = (ViewGroup) inflater.inflate(R.layout.layout_dynamic_base, this);

        // 拿到各个view
        avatarContainer = contentRoot.findViewById(R.id.rl_avatar);
        // Inflating with a non-null root attaches the layout to this view and returns this view,
        // so contentRoot is the card itself and these lookups search the whole card.
        avatarView = (UrlImageView) contentRoot.findViewById(R.id.iv_avatar);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarView.setImageNeedBackground(true);
        avatarView.setProperty(2, -1, -1, 2, 0);
        authMarkView = contentRoot.findViewById(R.id.iv_auth_mark);
        nameView = (TextView) contentRoot.findViewById(R.id.tv_name);
        reportButton = contentRoot.findViewById(R.id.btn_report);
        // Hidden from the start; its click is still registered below.
        reportButton.setVisibility(View.GONE);
        followView = (TextView) contentRoot.findViewById(R.id.tv_follow);
        contentContainer = contentRoot.findViewById(R.id.ll_content);
        contentView = (TextView) contentRoot.findViewById(R.id.tv_content);
        statusContainer = contentRoot.findViewById(R.id.rl_status);
        timestampView = (TextView) contentRoot.findViewById(R.id.tv_timestamp);
        likeContainer = contentRoot.findViewById(R.id.ll_like);
        likeCountView = (TextView) contentRoot.findViewById(R.id.tv_like_count);
        likeToggle = (NeteaseRadioButton) contentRoot.findViewById(R.id.togglebtn_like);
        // Check changes on the like toggle go to LikeToggleListener, which updates the count and
        // notifies actionListener.
        likeToggle.setOnCheckChangedListener(new LikeToggleListener(this));
        commentContainer = contentRoot.findViewById(R.id.ll_comment);
        commentCountView = (TextView) contentRoot.findViewById(R.id.tv_comment_count);
        deleteView = (TextView) contentRoot.findViewById(R.id.tv_delete);
        attachContainer = (ViewGroup) contentRoot.findViewById(R.id.fl_attachment);

        // 添加事件
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        contentContainer.setOnClickListener(this);
        reportButton.setOnClickListener(this);

        followView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        likeContainer.setOnClickListener(this);
        likeToggle.setOnClickListener(this);
        commentContainer.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // Attachment views set their own click listeners in createAttachView; attachContainer's id
        // has no case in onClick, so a click on it alone does nothing.
        attachContainer.setOnClickListener(this);

        // 创建并填入attach
        View attachView = createAttachView();
        // createAttachView runs inside the base constructor before subclass field initializers, so
        // subclass fields it assigns must not have initializers or they would be overwritten. A
        // null result, as DynamicTextView returns, hides the whole attachment area.
        if (attachView != null) {
            // Explicit MATCH_PARENT width and WRAP_CONTENT height, since an attachment inflated
            // with a null parent carries no layout params of its own.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            attachContainer.addView(attachView, params);
            attachContainer.setVisibility(VISIBLE);
        } else {
            attachContainer.setVisibility(GONE);
        }
    }

    /**
     * 绑定动态数据，刷新各项显示
     */
    public void bind(RecommendWrapper wrapper) {
        // The wrapper is stored even when null, so later callbacks receive null, but a null
        // wrapper leaves every displayed value unchanged.
        this.wrapper = wrapper;
        // Follow shows only when the poster is not the current user and getFollowType() returns
        // -1.
        if (wrapper != null) {
            setAvatarUrl(wrapper.getUserImageUrl());
            setName(wrapper.getUserNickName());
            setContent(wrapper.getRecommendTitle());
            setLikeCount(wrapper.getRecommendCount());
            setCommentCount(wrapper.getCommentCount());
            setTimestamp(wrapper.getRecommendTime());
            setUserAuthorized(wrapper.isUserAuth());
            setHasLiked(wrapper.isCurrentUserLiked());
            // deleteMode: 0 表示未设置，1 表示可删除
            if (displayConfig != null && displayConfig.deleteMode != 0) {
                // A nonzero deleteMode overrides ownership: 1 shows delete and any other nonzero
                // value hides it; with no config or mode 0, delete shows only on the current
                // user's own posts.
                setCanDelete(displayConfig.deleteMode == 1);
            } else {
                setCanDelete(isCurrentUser(wrapper.getUser()));
            }
            // 不允许关注自己
            setFollowVisible(!isCurrentUser(wrapper.getUser()) && wrapper.getFollowType() == -1);

            // 修改attachment
            bindAttachment(wrapper);
        }
    }

    /**
     * False for a null user or uuid and whenever nobody is logged in; otherwise compares this uuid
     * with the session user's uuid.
     */
    protected boolean isCurrentUser(UserInfo user) {
        if (user == null || user.getUuid() == null) {
            return false;
        }
        return UserSession.getInstance().isLoggedIn() && user.getUuid().equals(UserSession.getInstance().getUserInfo().getUuid());
    }

    /**
     * Avatar and line settings apply at once, but deleteMode is read only in bind, so call this
     * before bind, or bind again, for it to take effect. Zero fields leave the current state.
     */
    public void setConfig(DynamicDisplayConfig config) {
        this.displayConfig = config;
        if (config != null) {
            // hideAvatar 1 hides the avatar container; any other nonzero value shows it.
            if (config.hideAvatar != 0) {
                avatarContainer.setVisibility(config.hideAvatar == 1 ? View.GONE : View.VISIBLE);
            }
            // contentLineMode 1 removes the line limit; any other nonzero value uses the
            // dynamic_content_max_line resource.
            if (config.contentLineMode != 0) {
                contentView.setMaxLines(config.contentLineMode == 1 ?
                        Integer.MAX_VALUE : context.getResources().getInteger(R.integer.dynamic_content_max_line));
            }
            applyAttachConfig(config);
        }
    }

    // === click ===

    @Override
    public void onClick(View view) {
        // Dispatches on view id, so avatar and name both report onUserClick, and the content text
        // and its container both report onContentClick.
        int id = view.getId();
        switch (id) {
            case R.id.iv_avatar:
            case R.id.tv_name:
                if (actionListener != null) {
                    actionListener.onUserClick(wrapper);
                }
                break;
            case R.id.tv_content:
            case R.id.ll_content:
                if (actionListener != null) {
                    actionListener.onContentClick(wrapper);
                }
                break;
            case R.id.btn_report:
                if (actionListener != null) {
                    actionListener.onReportClick(wrapper);
                }
                break;
            case R.id.tv_follow:
                if (actionListener != null) {
                    actionListener.onFollowClick(wrapper);
                }
                break;
            // Both like views only set the toggle to checked; this method never unchecks it and
            // calls no listener itself.
            case R.id.ll_like:
            case R.id.togglebtn_like:
                // 选中即点赞
                if (likeToggle != null) {
                    likeToggle.setChecked(true);
                }
                break;
            case R.id.ll_comment:
                if (actionListener != null) {
                    actionListener.onCommentClick(wrapper);
                }
                break;
            case R.id.tv_delete:
                if (actionListener != null) {
                    actionListener.onDeleteClick(wrapper);
                }
                break;
            default:
                break;
        }
    }

    // END: click

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records the latest size for subclasses; width and height stay 0 until the first layout
        // pass.
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }
}

/*
 * Shows a bottom, full-width dialog of comment actions: copy, delete, a third "vulgar" action, and
 * cancel. The builder fixes which buttons may appear, and showDialog supplies the title and the
 * comment and reply positions just before showing. onCreate lays out the window and then binds and
 * configures the buttons. onClick turns a button into an action code and sends it, together with
 * the stored positions and the dialog type, to the listener.
 */
package com.netease.snailread.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.skin.SkinManager;

/**
 * 评论操作的对话框
 */
public class CommentOperateDialog extends Dialog implements View.OnClickListener{
	//对话框显示的类型
	private int dialogType = 0;
	private boolean hideVulgar;	//隐藏鄙视
	private boolean hideRemove;	//隐藏删除
	private CharSequence titleText;	//显示的提示信息
	private int commentIndex;	//评论的位置
	private int replyIndex;		//回复的位置
	private boolean isAnswer;	// 是否是答问类型

	/**
	 * Only the builder's flags are copied here; the title and indices arrive later through
	 * showDialog.
	 */
	private CommentOperateDialog(Context context, CommentOperateDialogBuilder builder) {
		super(context, builder.themeResId);
		this.hideVulgar = builder.hideVulgar;
		this.hideRemove = builder.hideRemove;
		this.dialogType = builder.dialogType;
		this.isAnswer = builder.answerMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view has to be set first, because bindViews uses findViewById on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment_operate_dialog);
		configureWindow();
		bindViews();
	}

	private void configureWindow() {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams  params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}

	/**
	 * Reads titleText and replyIndex, so showDialog must set them before show(). Dialog calls
	 * onCreate only on the first show, so a later showDialog call on the same instance does not
	 * run this setup again. A dialog type other than 0 or 1 shows all four buttons and ignores the
	 * hide flags.
	 */
	private void bindViews() {
		Button copyButton = (Button) findViewById(R.id.btn_copy);	//复制按钮
		Button removeButton = (Button) findViewById(R.id.btn_remove);	//删除按钮
		Button cancelButton = (Button) findViewById(R.id.btn_cancel);	//取消按钮
		Button vulgarButton = (Button) findViewById(R.id.btn_vulgar);	//鄙视按钮
		//绑定监听
		copyButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		vulgarButton.setOnClickListener(this);
		TextView  titleTextView = (TextView)findViewById(R.id.title_tv);
		titleTextView.setText(titleText);	//设置提示信息
		if (dialogType == 0) {
			if (hideVulgar) {
				vulgarButton.setVisibility(View.GONE);
			}
			if (hideRemove) {
				removeButton.setVisibility(View.GONE);
			}
		} else if (1 == dialogType) {
			vulgarButton.setVisibility(View.GONE);
			copyButton.setVisibility(View.GONE);
			// A replyIndex of -1 means the target is the comment itself: the delete text and a
			// title are set, and answer mode picks which title. Any other value means a reply, and
			// the title is hidden.
			if (replyIndex == -1) {
				removeButton.setText(R.string.delete_comment);
				titleTextView.setText(this.isAnswer ?  R.string.activity_answer_delete_comment_title : R.string.delete_comment_title);
			} else {
				removeButton.setText(R.string.delete_comment_reply);
				titleTextView.setVisibility(View.GONE);
			}
			
		}
		// The skin is reapplied after the remove button's text may have changed.
		SkinManager.getInstance().refreshView(removeButton);
	}
	
	private OnCommentActionListener actionListener;
	public void setOnClickListener(OnCommentActionListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public void onClick(View v) {
		// Codes are 0 copy, 1 remove, 2 vulgar. Cancel calls cancel() and leaves which at -1, so
		// the listener is not told about it. The positions passed on are those from the most
		// recent showDialog.
		int which = -1;
		switch (v.getId()) {
		case R.id.btn_copy:
			which = 0;
			break;
		case R.id.btn_remove:
			which = 1;
			break;
		case R.id.btn_vulgar:
			which = 2;
			break;
		case R.id.btn_cancel:
			cancel();
			break;
		default:
			break;
		}
		if (which > -1) {
			if (actionListener != null) {
				actionListener.onClick(which, commentIndex, replyIndex, dialogType);
			}
			dismiss();
		}
	}
	
	public interface OnCommentActionListener{
		/**
		 * 响应对评论的操作 <br />
		 * 复制评论，删除评论，对评论表示蔑视，删除回复
		 * @param which	操作：0复制，1删除，2鄙视
		 * @param commentIndex	评论的位置
		 * @param replyIndex	回复的位置，-1是评论
		 * @param dialogType	对话框显示的类型
		 */
		void onClick(int which, int commentIndex, int replyIndex, int dialogType);
	}
	
	public void showDialog(CharSequence title,int commentIndex, int replyIndex) {
		this.commentIndex = commentIndex;
		this.replyIndex = replyIndex;
		this.titleText = title;
		show();
	}
	
	public static class CommentOperateDialogBuilder {
		private Context context;
		private int themeResId = R.style.CommentOperateDialog;
		private boolean hideVulgar;	//隐藏鄙视
		private boolean hideRemove;	//隐藏删除
		/**
		 * Type 0 keeps every button, subject to the hide flags. Type 1 drops copy and vulgar,
		 * leaving delete and cancel.
		 */
		private int dialogType = 0; // 默认显示鄙视、删除、复制、取消。 1显示删除,取消
		private boolean answerMode = false;	//答问模式

		public CommentOperateDialogBuilder(Context context) {
			this.context = context;
		}


		public CommentOperateDialogBuilder setHideRemove(boolean hideRemove) {
			this.hideRemove = hideRemove;
			return this;
		}
		public CommentOperateDialogBuilder setHideVulgar(boolean hideVulgar) {
			this.hideVulgar = hideVulgar;
			return this;
		}
		public CommentOperateDialogBuilder setDialogType(int type) {
			this.dialogType = type;
			return this;
		}
		public CommentOperateDialogBuilder setAnswerMode(boolean answerMode) {
			this.answerMode = answerMode;
			return this;
		}

		public CommentOperateDialog build() {
			return new CommentOperateDialog(context, this);
		}
	}
}

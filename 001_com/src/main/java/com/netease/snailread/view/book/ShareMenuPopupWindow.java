/*
 * Bottom-left popup that lists share targets in a grid, with an optional book header and a cancel
 * button. onContentInflated wires the content: the cancel button and the header call back into
 * this window's onClick. Grid taps go through ShareTargetClickListener, which reads shareAdapter
 * and itemClickedListener from this object to report the chosen share type. The mode given at
 * construction picks the adapter factory and decides whether the cancel button is shown. Cancel
 * taps are reported to the analytics tracker, and so is every call that sets a dismiss listener.
 */
package com.netease.snailread.view.book;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.adapter.ShareTargetAdapter2;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.view.PopupBase;
import com.netease.snailread.view.PopupMenu;

import java.util.List;

public class ShareMenuPopupWindow extends PopupBase implements View.OnClickListener {
	private GridView gridView = null;
	private List<Integer> shareTargets;
	ShareTargetAdapter2 shareAdapter;
	private int mode;

	private String bookId;
	private String bookName;
	private String bookAuthor;
	private String bookCoverUrl;

	public interface OnItemClickedListener {
		void onItemClicked(int itemType);
	}

	OnItemClickedListener itemClickedListener;

	private ShareMenuPopupWindow(Context context) {
		super(context, R.layout.ppw_share_menu, Gravity.BOTTOM | Gravity.LEFT);
	}

	public static ShareMenuPopupWindow create(Context context, List<Integer> data, int mode) {
		return new ShareMenuPopupWindow(context, data, mode);
	}

	/**
	 * The two-argument constructor has already called initView before mode is assigned. On this
	 * path initView therefore runs twice, and only the second run sees the mode.
	 */
	public ShareMenuPopupWindow(Context context, List<Integer> data, int mode) {
		this(context, data);
		this.mode = mode;
		initView();
	}
	
	public ShareMenuPopupWindow(Context context, List<Integer> data) {
		this(context);
		this.shareTargets = data;
		initView();
	}
	
	public void setOnItemClickedListener(OnItemClickedListener listener) {
		this.itemClickedListener = listener;
	}

	@Override
	public void setOnDissmissListener(PopupMenu.OnPopupDismissListener listener) {
		super.setOnDissmissListener(listener);
		EventTracker.trackCommon10();
	}

	@Override
	protected void onContentInflated(View contentView) {
		Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		bindBookDetail(contentView);

		gridView = (GridView) contentView.findViewById(R.id.gridview_share_target);
		
		// A positive mode builds the adapter through the mode-aware factory and shows the cancel
		// button. Zero or a negative mode uses the plain adapter and leaves the button's
		// visibility as the layout sets it.
		if (mode > 0) {
			shareAdapter = ShareTargetAdapter2.create(context, shareTargets, mode);
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			shareAdapter = new ShareTargetAdapter2(context, shareTargets);
		}
		
		gridView.setAdapter(shareAdapter);
		
		gridView.setOnItemClickListener(new ShareTargetClickListener(this));
	}

	private void bindBookDetail(View contentView) {
		// Without a book id the stub is never inflated, so the header is absent and onClick never
		// receives its view.
		if (bookId == null || bookId.isEmpty()) {
			return ;
		}

		ViewStub stub = (ViewStub) contentView.findViewById(R.id.share_book_detail_stub);
		View detailView = stub.inflate();

		Context context = detailView.getContext();
		
		// The id is stored as a tag only outside the book detail screen. onClick opens a detail
		// page only when that tag is a String, so inside the detail screen a tap on the header
		// just dismisses the popup.
		if (!(context instanceof BookDetailActivity)) {
			detailView.setTag(bookId);
		}

		TextView nameText = (TextView) detailView.findViewById(R.id.tv_book_name);
		TextView authorText = (TextView) detailView.findViewById(R.id.tv_book_author);
		ImageView coverView = (ImageView) detailView.findViewById(R.id.iv_book_cover);

		nameText.setText(bookName);
		authorText.setText(bookAuthor);
		detailView.setOnClickListener(this);

		// A null cover URL leaves the cover image as laid out. Name and author are set in any
		// case, even when they are null.
		if (bookCoverUrl != null) {
			ImageLoader.getInstance().load(new ImageOptions()
					.setContext(coverView.getContext())
					.setImageView(coverView)
					.setUrl(bookCoverUrl)
					.validate());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_book_detail_view:
			Object tag = v.getTag();
			if (tag instanceof String) {
				String id = (String) tag;
				EventTracker.trackCommon9("reader", id);
				BookDetailActivity.launch(v.getContext(), id);
				dismiss();
			} else {
				dismiss();
			}
			break;
		case R.id.btn_cancel:
			dismiss();
			// The popup is dismissed first, and the tracking call follows on each cancel tap.
			EventTracker.trackCommon10();
			break;
		default:
			break;
		}
	}

	@Override
	protected int getAnimationStyle() {
		return R.style.AnimationPopup;
	}
}

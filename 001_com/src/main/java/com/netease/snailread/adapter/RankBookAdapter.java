/*
 * Shows a ranked list of books as cover rows, with up to two list positions turned into header
 * rows: one with today's date and one for earlier entries. setTitlePositions records which
 * positions are headers and the date to show. bindViewHolder checks each position against those
 * values and either fills the header text or binds the RankBookEntry's book. Header rows still
 * take a slot in the books list, because the item count is the list's size. Row clicks go to one
 * shared RankBookClickListener, with the position stored in the row's tag.
 */
package com.netease.snailread.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.RankBookEntry;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.JsonUtils;

import java.util.List;

public class RankBookAdapter extends RecyclerView.Adapter {

	Activity activity;
	List<RankBookEntry> books;

	/**
	 * Cover size in pixels: 102 dp wide and 1.4 times as tall. For example, at density 3 this is
	 * 306 by 428 px after truncation.
	 */
	private final int coverWidth;
	private final int coverHeight;
	private final int titleLeftMargin;
	private boolean hideRankNumber = false;
	/**
	 * A value of -1 means no header: adapter positions are never negative, so no row matches until
	 * setTitlePositions is called.
	 */
	private int todayTitlePosition = -1;
	private int earlyTitlePosition = -1;
	/**
	 * Passed to JsonUtils.formatDate to build the today header's text.
	 */
	private int todayTimestamp = -1;
	private View.OnClickListener itemClickListener = new RankBookClickListener(
			RankBookAdapter.this);

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		RankBookViewHolder viewHolder = (RankBookViewHolder) holder;
		bindViewHolder(viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createHolder(parent, viewType);
	}

	public RankBookAdapter(Activity context, List<RankBookEntry> books) {
		this.activity = context;
		this.books = books;
		this.coverWidth = JsonUtils.dp2px(context, 102.0F);
		this.coverHeight = (int) (coverWidth * 1.4f);
		// Left margin for header text: the screen width less three covers and two 17 dp gaps,
		// divided by six, plus 7 dp. Example at density 3 on a 1080 px screen: (1080 - 918 - 102)
		// / 6 + 21 = 10 + 21 = 31 px.
		titleLeftMargin = (DeviceNetworkUtil.getScreenWidth(context)
				- coverWidth * 3 - JsonUtils.dp2px(context, 17.0F) * 2) / 6
				+ JsonUtils.dp2px(context, 7.0F);

		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(13.0F);
		new StaticLayout("",
						textPaint, JsonUtils.dp2px(context, 90.0F),
						Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
	}

	public RankBookViewHolder createHolder(ViewGroup parent, int viewType) {
		View itemView = activity.getLayoutInflater().inflate(
				R.layout.list_item_rank_book, parent, false);
		return new RankBookViewHolder(itemView);
	}

	public void bindViewHolder(RankBookViewHolder holder, int position) {
		try {
			// Header positions are checked before books, so the entry stored at a header position
			// is never bound as a book.
			if (position == earlyTitlePosition) {
				holder.showHeaderTitle(new SpannableString(activity
						.getString(R.string.activity_subject_early_title)));
			} else if (position == todayTitlePosition) {
				String title = String.format(activity
                        .getString(R.string.activity_subject_today_title),
						JsonUtils.formatDate(todayTimestamp));
				SpannableString span = new SpannableString(
						title);
				try {
					span.setSpan(
							new ForegroundColorSpan(activity.getResources()
									.getColor(R.color.color_b3b3b3)),
							title.indexOf(""),
                            title.indexOf("") + 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					holder.showHeaderTitle(span);
				} catch (Exception e) {
					holder.showHeaderTitle(span);
				}
			} else {
				RankBookEntry bookEntry = books.get(position);
				holder.bindBook(bookEntry.getBook(), position);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("RankBookAdapter",
					"when onBindViewHolder throws" + e.getMessage());
		}
	}

	@Override
	public int getItemCount() {
		return books != null ? books.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// View types are 0 for the today header, 1 for the early header and 2 for book rows; all
		// of them use the same layout.
		return position == todayTitlePosition ? 0 : position == earlyTitlePosition ? 1 : 2;
	}

	/**
	 * Only stores the values and triggers no refresh, so rows already bound keep their layout
	 * until they are rebound.
	 */
	public void setTitlePositions(int todayTitlePosition, int earlyTitlePosition, int todayTime, boolean hideRankNumber) {
		this.todayTitlePosition = todayTitlePosition;
		this.earlyTitlePosition = earlyTitlePosition;
		this.todayTimestamp = todayTime;
		this.hideRankNumber = hideRankNumber;

	}

	/**
	 * Takes effect only for rows bound afterwards, since nothing is refreshed here.
	 */
	public void setHideRankNumber(boolean hideRankNumber) {
		this.hideRankNumber = hideRankNumber;
	}

	class RankBookViewHolder extends RecyclerView.ViewHolder {

		ImageView coverView;
		TextView rankNumberView;
		TextView bookTitleView;
		TextView readCountView;
		TextView headerTitleView;
		View rootView;
		View bookRowView;

		RankBookViewHolder(View itemView) {
			super(itemView);
			this.rootView = itemView;
			coverView = (ImageView) itemView.findViewById(R.id.iv_book_cover);
			rankNumberView = (TextView) itemView.findViewById(R.id.iv_top_three);
			bookTitleView = (TextView) itemView.findViewById(R.id.tv_book_title);
			readCountView = (TextView) itemView.findViewById(R.id.tv_read_count);
			headerTitleView = (TextView) itemView.findViewById(R.id.tv_title);
			bookRowView = itemView.findViewById(R.id.rl_book);
		}

		public void bindBook(BookWrapper book, int position) {

			// A null book switches the row to the header layout and leaves the header text as it
			// was.
			if (book == null) {
				coverView.setVisibility(View.GONE);
				rankNumberView.setVisibility(View.GONE);
				bookTitleView.setVisibility(View.GONE);
				readCountView.setVisibility(View.GONE);
				bookRowView.setVisibility(View.GONE);
				headerTitleView.setVisibility(View.VISIBLE);
			} else {
				coverView.setVisibility(View.VISIBLE);
				rankNumberView.setVisibility(View.VISIBLE);
				bookTitleView.setVisibility(View.VISIBLE);
				readCountView.setVisibility(View.VISIBLE);
				bookRowView.setVisibility(View.VISIBLE);
				headerTitleView.setVisibility(View.GONE);

				BookInfoEntity bookInfo = book.getBookInfo();
				if (bookInfo != null) {
					String bookName = bookInfo.title;

					bookTitleView.setText(bookName);
					bookTitleView.setTag(bookName);
					// The title is also kept as the view's tag, and a RankBookRunnable for this
					// holder is posted to run after 200 ms.
					bookTitleView.postDelayed(new RankBookRunnable(this), 200);

					// The rank is position + 1, shown only for positions 0 to 2: position 0 shows
					// 1. From position 3 on, the rank is INVISIBLE, so its space is kept.
					if(hideRankNumber) {
						rankNumberView.setVisibility(View.GONE);
					} else {
						// only the top three entries show their rank
						if (position < 3) {
							rankNumberView.setVisibility(View.VISIBLE);
							rankNumberView.setText(String.valueOf(position + 1));
						} else {
							rankNumberView.setVisibility(View.INVISIBLE);
						}
					}

					// The cover size is set on every bind so recycled rows get the same
					// dimensions, and the image is requested scaled to that size.
					ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
					layoutParams.width = coverWidth;
					layoutParams.height = coverHeight;
					coverView.setLayoutParams(layoutParams);

					ImageLoader.getInstance().load(
							new ImageOptions()
                                    .setImageView(coverView)
                                    .setUrlScaled(bookInfo.imageUrl, coverWidth, coverHeight)
                    			    .setContext(activity).validate());

					// The entry is read again by position for its rank tip. An empty tip makes the
					// view INVISIBLE, so the row's layout does not shift.
					RankBookEntry rankBookEntry = books.get(position);
					if (rankBookEntry != null
							&& !TextUtils.isEmpty(rankBookEntry.getRankTip())) {
						readCountView.setText(rankBookEntry.getRankTip());
						readCountView.setVisibility(View.VISIBLE);
					} else {
						readCountView.setVisibility(View.INVISIBLE);
					}

					// The position goes into the tag so the shared click listener can tell which
					// row was tapped.
					rootView.setOnClickListener(itemClickListener);
					rootView.setTag(position);
				}


			}
		}

		/**
		 * Hides every book part and shows the given text. The margin applies only when the
		 * header's params are RelativeLayout.LayoutParams, and any exception leaves the row as is.
		 */
		private void showHeaderTitle(Spannable spannable) {
			try {
				coverView.setVisibility(View.GONE);
				rankNumberView.setVisibility(View.GONE);
				bookTitleView.setVisibility(View.GONE);
				readCountView.setVisibility(View.GONE);
				bookRowView.setVisibility(View.GONE);
				headerTitleView.setVisibility(View.VISIBLE);
				headerTitleView.setText(spannable);

				ViewGroup.LayoutParams layoutParams = headerTitleView.getLayoutParams();
				if (layoutParams instanceof RelativeLayout.LayoutParams) {
					((RelativeLayout.LayoutParams) layoutParams).setMargins(titleLeftMargin, 0, 0, 0);
				}
				headerTitleView.setLayoutParams(layoutParams);
			} catch (Exception ignored) {
			}
		}
	}
}

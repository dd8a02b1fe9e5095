/*
 * A search screen, opened for a result, that looks up notes and book text for a query typed or
 * passed in as the author extra, optionally scoped by the book-name extra. doSearch cancels any
 * pending tasks and sends a tag search and a text search through the shared DataRepository.
 * Replies reach searchCallback, which is registered in onCreate and removed in onDestroy. Results
 * are drawn as preview sections of at most five rows each. showCategory switches to a full
 * ListView of one category, and collapseResults or Back returns to the preview. The two
 * ResultAdapter instances feed both views, and their limited flag decides whether they expose five
 * rows or all of them.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.book.model.ReadingRecord;
import com.netease.snailread.book.model.TextSearchInfo;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentSearchActivity extends BaseActivity {

	private View backButton;
	View deleteButton;
	private View cancelButton;
	EditText searchInput;
	
	private View previewScroll;
	private View baiduCategoryView;
	private TextView baiduSearchView;
	private LinearLayout previewLayout;
	private TextView resultCategoryView;
	private ListView moreResultList;
	private LinearLayout moreResultLayout;

	/**
	 * Passed with every search request as the book scope; restored from saved state or the intent
	 * and never changed afterwards.
	 */
	private String shareBookName = null;
	/**
	 * Starts as the author extra, then is overwritten by doSearch with each searched text, so it
	 * always holds the last query; the Baidu link and saved state both read it.
	 */
	private String shareAuthor = null;
	
	/**
	 * Task ids from DataRepository; -1 means no request has been sent yet, and doSearch only
	 * cancels ids other than -1.
	 */
	int textSearchTaskId = -1;
	int tagSearchTaskId = -1;
	
	/**
	 * Rebuilt by each showNoteResults or showBookResults call and shared by the preview rows and
	 * the full list; null until that category has returned results.
	 */
	ResultAdapter noteAdapter = null;
	ResultAdapter bookAdapter = null;
	
	/**
	 * True while the full list is shown; Back and the back icon use it to collapse the list before
	 * leaving the screen.
	 */
	private boolean showingResults = false;
	
	/**
	 * Timestamps of the last note results with duplicates dropped, rebuilt on every non-empty note
	 * reply.
	 */
	ArrayList<Long> addedResultIds = null;
	
	/**
	 * Category last passed to showCategory: 0 is notes, 1 is books.
	 */
	int currentTab;

	/**
	 * Started for a result so cancelSearch can report RESULT_CANCELED; the slide-in animation is
	 * paired with the slide-out in finish.
	 */
	public static void start(Activity context, String author, String bookName, int requestCode) {
		Intent intent = new Intent(context, ContentSearchActivity.class);
		intent.putExtra("share_bookname", bookName);
		intent.putExtra("share_author", author);
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.base_stay_orig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.setBaseLayoutEnabled(false);
		
		// Extras are read before super.onCreate. Saved state takes priority over the intent so
		// that a recreated screen keeps the last searched text, which doSearch stored in
		// shareAuthor.
		if (savedInstanceState != null) {
			shareBookName = savedInstanceState.getString("share_bookname");
			shareAuthor = savedInstanceState.getString("share_author");
		} else {
			if(getIntent().hasExtra("share_bookname")) {
				shareBookName = getIntent().getStringExtra("share_bookname");
			}
			if(getIntent().hasExtra("share_author")) {
				shareAuthor = getIntent().getStringExtra("share_author");
			}
		}
				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_search);
		
		initViews();
		onKeyboardVisibilityChanged(true, -1);
		
		// Must follow initViews, because the prefilled search writes to searchInput and the Baidu
		// views.
		prefillSearch();
		
		DataRepository.getInstance().addListener(searchCallback);
	}
	
	@Override
	protected void onDestroy() {
		// Detaches the callback so replies arriving after destruction no longer reach this screen.
		DataRepository.getInstance().removeListener(searchCallback);
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// By now shareAuthor holds the last query rather than the original extra.
		outState.putString("share_bookname", shareBookName);
		outState.putString("share_author", shareAuthor);
	}
	
	private void initViews() {
		backButton = findViewById(R.id.sv_preview);
		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		
		deleteButton = findViewById(R.id.iv_search_text_delete);
		deleteButton.setOnClickListener(this);
		
		cancelButton = findViewById(R.id.tv_do_cancel);
		cancelButton.setOnClickListener(this);
		
		searchInput = (EditText)findViewById(R.id.edttxt_input_search_content);
		searchInput.setOnEditorActionListener(new ContentSearchEditorListener(this));
		searchInput.addTextChangedListener(new ContentSearchTextWatcher(this));
		
		previewScroll = findViewById(R.id.sv_preview);
		previewLayout = (LinearLayout)findViewById(R.id.ll_result_preview);
		
		moreResultLayout = (LinearLayout)findViewById(R.id.ll_more_result);
		resultCategoryView = (TextView)findViewById(R.id.tv_result_category);
		moreResultList = (ListView)findViewById(R.id.listview_more_result);
		moreResultList.setOnItemClickListener(new ContentSearchItemClickListener(this));
		
		baiduCategoryView = findViewById(R.id.ll_baidu_category);
		baiduSearchView = (TextView)findViewById(R.id.tv_search_baidu);
		baiduSearchView.setOnClickListener(this);
		// false shows the preview scroll and hides the back icon and the full list; true does the
		// reverse.
		setPreviewMode(false);
	}

	private void prefillSearch() {
		// A null or empty author leaves the input blank and sends no request.
		if(!TextUtils.isEmpty(shareAuthor)) {
			searchInput.setText(shareAuthor);
			doSearch();
		}
	}
	
	/**
	 * Any earlier task ids are handed to cancelTask before new queries replace them. The preview is
	 * cleared even when the input is empty. In that case only a toast is shown and the old ids are
	 * kept.
	 */
	final void doSearch() {
		if(-1 != tagSearchTaskId) {
			DataRepository.getInstance().cancelTask(tagSearchTaskId);
		}
		
		if(-1 != textSearchTaskId) {
			DataRepository.getInstance().cancelTask(textSearchTaskId);
		}
		// The Baidu row is hidden and the old sections are removed up front, so a failed or empty
		// query leaves nothing from the previous search on screen.
		baiduCategoryView.setVisibility(View.GONE);
		previewLayout.removeAllViews();
		
		String text = searchInput.getText().toString();
		if (TextUtils.isEmpty(text)) {
			//搜索内容为空
			ToastUtils.show(R.string.content_search_input_is_empty);
		} else {
			tagSearchTaskId = DataRepository.getInstance().requestTagSearch(text, shareBookName);
			textSearchTaskId = DataRepository.getInstance().requestTextSearch(text, shareBookName);
			
			shareAuthor = text;
			// The highlight assumes the query ends the formatted string: with a 3-character query
			// and a 12-character result, the span covers indices 9 to 12.
			SpannableString keyString = new SpannableString(String.format(getString(R.string.content_search_result_search_by_baidu), shareAuthor));
			keyString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.content_search_result_highlight_text_color)), keyString.length() - shareAuthor.length(), keyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			baiduSearchView.setText(keyString);
			baiduCategoryView.setVisibility(View.VISIBLE);
		}
	}
	
	void showNoteResults(List<ReadingRecord> results) {
		// An empty reply adds no section, so the cleared preview stays as doSearch left it.
		if(null == results || results.size() == 0) {
			return;
		}
		
		if(null == addedResultIds) {
			addedResultIds = new ArrayList<Long>();
		} else {
			addedResultIds.clear();
		}
		
		// Duplicate timestamps are stored once, for example [t1, t2, t1] becomes [t1, t2]; the
		// displayed count still uses results.size().
		for(ReadingRecord record : results) {
			if(!addedResultIds.contains(record.timestamp)) {
				addedResultIds.add(record.timestamp);
			}
		}
		
		View noteLayoutView = getLayoutInflater().inflate(R.layout.list_search_content_result, null);
		
		TextView noteCategoryText = (TextView)noteLayoutView.findViewById(R.id.tv_result_category);
		int totalNoteResultNum = results.size();
		noteCategoryText.setText(String.format(getString(R.string.content_search_result_category_note), totalNoteResultNum));
		
		TextView moreNoteButton = (TextView)noteLayoutView.findViewById(R.id.tv_show_more);
		// More than five results shows the "more" row; exactly five shows none, because every
		// result already fits in the preview.
		if(totalNoteResultNum > 5) {
			moreNoteButton.setText(R.string.content_search_show_more_note_result);
			moreNoteButton.setVisibility(View.VISIBLE);
			moreNoteButton.setOnClickListener(new ContentSearchBackClickListener(this));
		} else {
			moreNoteButton.setVisibility(View.GONE);
		}
		
		LinearLayout listLayout = (LinearLayout)noteLayoutView.findViewById(R.id.list_view_result);
		noteAdapter = new ResultAdapter(results, 0, true);
		// The adapter is limited, so at most five rows are built here, each a detached view that
		// is not linked to a ListView.
		for(int i = 0; i < 5 && i < noteAdapter.getCount(); i ++) {
			View view = noteAdapter.getView(i, null, listLayout);
			// The tag holds the row index, for the note click listener to read.
			view.setTag(i);
			view.setOnClickListener(new ContentSearchNoteClickListener(this));
			listLayout.addView(view);
		}
		
		// Inserted at index 0 so the note section sits above the book section whichever reply
		// arrives first.
		previewLayout.addView(noteLayoutView, 0);
	}
	
	void showBookResults(List<TextSearchInfo> results) {
		if(null == results || results.size() == 0) {
			return;
		}
		
		View bookLayoutView = getLayoutInflater().inflate(R.layout.list_search_content_result, null);
		
		TextView bookCategoryText = (TextView)bookLayoutView.findViewById(R.id.tv_result_category);
		int totalBookResultNum = results.size();
		bookCategoryText.setText(String.format(getString(R.string.content_search_result_category_book), totalBookResultNum));
		
		TextView moreBookButton = (TextView)bookLayoutView.findViewById(R.id.tv_show_more);
		if(totalBookResultNum > 5) {
			moreBookButton.setText(R.string.content_search_show_more_book_result);
			moreBookButton.setVisibility(View.VISIBLE);
			moreBookButton.setOnClickListener(new ContentSearchModeClickListener(this));
		} else {
			moreBookButton.setVisibility(View.GONE);
		}
		
		LinearLayout listLayout = (LinearLayout)bookLayoutView.findViewById(R.id.list_view_result);
		bookAdapter = new ResultAdapter(results, 1, true);
		for(int i = 0; i < 5 && i < bookAdapter.getCount(); i ++) {
			View view = bookAdapter.getView(i, null, listLayout);
			// Unlike the note rows, the tag holds the result object itself.
			view.setTag((TextSearchInfo)bookAdapter.getItem(i));
			view.setOnClickListener(new ContentSearchResultClickListener(this));
			listLayout.addView(view);
		}
		
		// Appended last, below any note section.
		previewLayout.addView(bookLayoutView);
	}
	
	private void setPreviewMode(boolean enabled) {
		if(enabled) {
			backButton.setVisibility(View.VISIBLE);
			previewScroll.setVisibility(View.GONE);
			moreResultLayout.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
			previewScroll.setVisibility(View.VISIBLE);
			moreResultLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The adapter is unlimited before it is attached, so the header count and list show every
	 * result. With a null adapter or an unknown category the list is left unchanged, but the
	 * screen still switches to list mode.
	 */
	void showCategory(int category) {
		currentTab = category;
		switch(category) {
		case 0:
			if(null != noteAdapter) {
				noteAdapter.setLimited(false);
				noteAdapter.notifyDataSetChanged();
				resultCategoryView.setText(String.format(getString(R.string.content_search_result_category_note), noteAdapter.getCount()));
				moreResultList.setAdapter(noteAdapter);
			}
			break;
		case 1:
			if(null != bookAdapter) {
				bookAdapter.setLimited(false);
				bookAdapter.notifyDataSetChanged();
				resultCategoryView.setText(String.format(getString(R.string.content_search_result_category_book), bookAdapter.getCount()));
				moreResultList.setAdapter(bookAdapter);
			}
			break;
		}
		
		showingResults = true;
		setPreviewMode(true);
	}
	
	/**
	 * Restores the five-row limit on both adapters so they again match the preview sections.
	 */
	void collapseResults() {
		setPreviewMode(false);
		if(null != noteAdapter) {
			noteAdapter.setLimited(true);
			noteAdapter.notifyDataSetChanged();
		}
		
		if(null != bookAdapter) {
			bookAdapter.setLimited(true);
			bookAdapter.notifyDataSetChanged();
		}
		
		showingResults = false;
	}
	
	void openBaiduSearch() {
		if(null != shareAuthor) {
			// Uri.encode percent-escapes the query so spaces and non-ASCII text are valid in the
			// wd parameter.
			String url = "https://www.baidu.com/s?wd=" + Uri.encode(shareAuthor);
			if(null != url) {
				try {
					BrowserActivity.start(ContentSearchActivity.this, url, getString(R.string.content_search_result_webpage_title));
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.base_stay_orig, R.anim.slide_bottom_out);
	}

	@Override
	public void onBackPressed() {
		// The first Back closes the full list; only a Back from the preview leaves the screen.
		if(showingResults) {
			collapseResults();
		} else {
			super.onBackPressed();
		}
	}
	
	void cancelSearch() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		
		// The delete icon only clears the input; it sends no search.
		switch(v.getId()) {
		case R.id.img_back:
			if(showingResults) {
				collapseResults();
			} else {
				cancelSearch();
			}
			break;
		case R.id.tv_do_cancel:
			cancelSearch();
			break;
		case R.id.iv_search_text_delete:
			if(null != searchInput) {
				searchInput.setText("");
			}
			break;
		case R.id.tv_search_baidu:
			openBaiduSearch();
			break;
		}
		
	}
	
	/**
	 * Serves either notes (type 0) or book text hits (type 1) from one class; results arrive as
	 * Object and are cast according to type. Any other type yields an empty adapter.
	 */
	class ResultAdapter extends BaseAdapter {
		class ViewHolder {
			TextView textView;
		}
		
		private List<TextSearchInfo> bookResults = null;
		private List<ReadingRecord> noteResults = null;
		private boolean limited = false;
		private int type;
		
		public ResultAdapter(Object results, int type, boolean limited) {
			this.type = type;
			switch(type) {
			case 0:
				this.noteResults = (List<ReadingRecord>)results;
				break;
			case 1:
				this.bookResults = (List<TextSearchInfo>)results;
				break;
			}
			
			this.limited = limited;
		}
		
		public void setLimited(boolean limited) {
			this.limited = limited;
		}
		
		@Override
		public int getCount() {
			int count = 0;
			switch(type) {
			case 0:
				count = noteResults != null ? noteResults.size() : count;
				break;
			case 1:
				count = bookResults != null ? bookResults.size() : count;
				break;
			}
			// While limited, the count is capped at five: 8 results give 5 when limited and 8 when
			// not.
			return limited && count > 5 ? 5 : count;
		}

		@Override
		public Object getItem(int position) {
			switch(type) {
			case 0:
				// A position past the end returns null instead of throwing.
				return noteResults != null && noteResults.size() > position ? noteResults.get(position) : null;
			case 1:
				return bookResults != null && bookResults.size() > position ? bookResults.get(position) : null;
			}
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			ViewHolder holder = null;
			// A fresh row caches its TextView in a ViewHolder tag; a recycled row reuses that
			// holder.
			if(null == itemView) {
				itemView = getLayoutInflater().inflate(R.layout.list_search_content_note_item, null);
				
				holder = new ViewHolder();
				holder.textView = (TextView)itemView.findViewById(R.id.tv_result_content);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder)itemView.getTag();
			}
			
			switch(type) {
			case 0:
				{
					ReadingRecord record = (ReadingRecord)getItem(position);
					SpannableString matchString = new SpannableString(record.name);			
			        // record.start and record.end index into record.name and mark the matched
			        // text.
			        matchString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.content_search_result_highlight_text_color)), record.start, record.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			        holder.textView.setText(matchString);
				}
				break;
			case 1:
				{
					TextSearchInfo searchInfo = (TextSearchInfo)getItem(position);
					SpannableString matchString = new SpannableString("..." + searchInfo.snippet + "...");				
					// The snippet is wrapped in "...", which shifts every offset by 3, and
					// matchEnd is treated as inclusive, hence the +1. With snippetStart 100,
					// matchStart 104 and matchEnd 106, the span is 7 to 10, covering snippet
					// characters 4 to 6.
					matchString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.content_search_result_highlight_text_color)), searchInfo.matchStart - searchInfo.snippetStart + 3, searchInfo.matchEnd - searchInfo.snippetStart + 3 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				
					holder.textView.setText(matchString);
				}
				break;
			}
			
			return itemView;
		}
		
	}
	
	/**
	 * Built during construction with this activity; onCreate registers it and onDestroy removes
	 * it.
	 */
	private ResponseCallback searchCallback = new ContentSearchResultReceiver(this);
}

/*
 * Shows one author's name and description above a list of that author's books, for the author
 * passed as the "author_info" parcelable extra. onCreate reads the author first and returns early
 * when it is missing, so views, the adapter and the repository listener are set up only for a
 * valid author. initViews puts the description in a list header that cannot be selected, binds
 * BookListAdapter to the shared books list and asks DataRepository for the author's books. The
 * listener added in onCreate is removed in onDestroy, and tapping a row opens that book's detail
 * page.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.data.ActivityEventListener;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.view.ExpandableTextView;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class AuthorInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Callback object handed to DataRepository; it is registered only after a valid author is
     * loaded and is unregistered in onDestroy.
     */
    private ActivityEventListener eventListener = new AuthorInfoEventListener(this);

    private AuthorEntity author;
    
    private TextView authorNameView;
    
    private ExpandableTextView descriptionView;

    private ListView listView;
    
    BaseAdapter adapter;
    
    /**
     * The same list instance is given to BookListAdapter, so the adapter shows whatever this list
     * holds; it stays null if onCreate returned before initViews.
     */
    List<BookWrapper> books;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window and title-bar settings are made before super.onCreate and setContentView
        // run.
        getWindow().setBackgroundDrawable(null);
        setTitleBarEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_info);
        loadAuthorFromIntent();
        // No author means no views and no listener; when only the extra was missing, finish() has
        // already been requested.
        if (author == null) {
            return;
        }
        initViews();
        DataRepository.getInstance().addListener(eventListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addListener in onCreate so the repository stops calling into this finished
        // activity.
        DataRepository.getInstance().removeListener(eventListener);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation for the screen underneath, while this one slides out toward the
        // bottom.
        overridePendingTransition(0, R.anim.base_slide_bottom_out);
    }
    
    AuthorEntity authorDetail;

    // Link to the next page of the author's books; loadingMore is true while it is being fetched.
    String nextUrl;
    boolean loadingMore;

    /**
     * Example: the header holds ListView position 0, so tapping position 1 opens books.get(0) and
     * position 3 opens books.get(2).
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position is shifted by the list header
        BookDetailActivity.launch(this, books.get(position-1));
    }

    /**
     * A missing or null "author_info" extra requests finish() and leaves author null; a null
     * intent leaves author null without finishing, and onCreate's null check stops setup in both
     * cases.
     */
    private void loadAuthorFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            author = intent.getParcelableExtra("author_info");
            if (author == null) {
                finish();
            }
        }
    }

    private void initViews() {
        // The header is added with isSelectable false, so it never reaches onItemClick but still
        // shifts every row position by one.
        View headerView = LayoutInflater.from(this).inflate(R.layout.list_header_author_info, null);
        findViewById(R.id.view_top).setOnClickListener(new TopViewClickListener(this));

        authorNameView = (TextView) this.findViewById(R.id.tv_author);

        descriptionView = (ExpandableTextView) headerView.findViewById(R.id.tv_expandable);
        
        listView = (ListView) this.findViewById(R.id.lv_author);
        listView.addHeaderView(headerView, null, false);
        
        books = new ArrayList<BookWrapper>();
        adapter = new BookListAdapter(this, books);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ListScrollListener(this));
        listView.setOnItemClickListener(this);
         
        authorNameView.setText(author.name);
        // A null or empty description hides the expandable view rather than showing an empty
        // block.
        if(TextUtils.isEmpty(author.description)){
        	descriptionView.setVisibility(View.GONE);
        }else{
        	descriptionView.setText(author.description);
        }
     
        // The book request is sent last, after the adapter is attached to the books list.
        DataRepository.getInstance().requestAuthorBooks(author.authorId);
    }
    
    /**
     * getCount treats a null list as empty, while getItem and getView index the list directly.
     */
    class BookListAdapter extends BaseAdapter {
        
        private Context context;
        
        private List<BookWrapper> books;
        
        public BookListAdapter(Context context, List<BookWrapper> books){
            this.context = context;
            this.books = books;
        }

        @Override
        public int getCount() {
            return books != null ? books.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a new row caches its four child views in its tag, and a
            // recycled row reads them back instead of searching again.
            BookItemHolder holder = null;
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_author_book, null);
                holder = new BookItemHolder();
                holder.cover = (UrlImageView) convertView.findViewById(R.id.iv_cover);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.author = (TextView) convertView.findViewById(R.id.tv_author);
                holder.description = (TextView) convertView.findViewById(R.id.tv_description);
                convertView.setTag(holder);
            }else{
                holder = (BookItemHolder) convertView.getTag();
            }
            
            BookInfoEntity book = books.get(position).getBookInfo();
            
            // A recycled row already showing this book's cover keeps it; otherwise the image is
            // cleared first so the previous book's cover does not stay visible while the new URL
            // loads.
            if(!holder.cover.isCurrentUrl(book.imageUrl)
                    || holder.cover.getDrawable() == null){
                holder.cover.setImageBitmapSkipLayout((Bitmap) null, true);
                holder.cover.setImageNeedBackground(true);
                holder.cover.setProperty(2, -1, -1, 2, 0);
                holder.cover.setIconUrl(book.imageUrl);
            }
            holder.name.setText(book.title);
            
            AuthorEntity[] authors = books.get(position).getAuthors();
            StringBuilder authorsName = new StringBuilder();
            // Each name is followed by a space, so authors A and B give "A B "; a null array shows
            // the search_author_null string and an empty array shows empty text.
            if (authors != null) {
                for (AuthorEntity author : authors) {
                    authorsName.append(author.name).append(" ");
                }
            } else {
                authorsName.append(getResources().getString(R.string.search_author_null));
            }
            holder.author.setText(authorsName.toString());
            holder.description.setText(book.description);
            return convertView;
        }
        
        class BookItemHolder{
            UrlImageView cover;
            TextView name;
            TextView author;
            TextView description;
        }
        
    }            
}

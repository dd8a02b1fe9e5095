package com.netease.snailread.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.CategoryEntity;
import com.netease.snailread.entity.Provider;

public class BookCopyrightActivity extends BaseActivity {
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both settings come before super.onCreate, so the base class starts its own setup with
        // them already applied.
        getWindow().setBackgroundDrawable(null);
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_copyright);
        View top = findViewById(R.id.view_top);
        BookCopyrightBackListener listener = new BookCopyrightBackListener(this);
        top.setOnClickListener(listener);

        TextView tvPub = (TextView) findViewById(R.id.tv_provider_content);
        TextView tvTime = (TextView) findViewById(R.id.tv_publish_time_content);
        TextView tvTotalWord = (TextView) findViewById(R.id.tv_text_num_content);
        TextView tvCategory = (TextView) findViewById(R.id.tv_category_content);
        TextView tvIsbn = (TextView) findViewById(R.id.tv_isbn);


        // The wrapper and each of its three parts are checked separately, so a missing part only
        // leaves its own fields with their layout text.
        BookWrapper wrapper = getIntent().getParcelableExtra("book_wrapper");
        if (wrapper != null) {
            BookInfoEntity entity = wrapper.getBookInfo();
            if (entity != null) {
                // Prefixing "" selects the String overload of setText; a bare int would be read as
                // a string resource id.
                tvTime.setText("" + entity.publishTime);
                tvTotalWord.setText("" + entity.wordCount);
                tvIsbn.setText(entity.isbn);
            }
            CategoryEntity category = wrapper.getCategory();
            if (category != null) {
                tvCategory.setText(category.name);
            }
            Provider provider = wrapper.getProvider();
            if (provider != null) {
                tvPub.setText(provider.getName());
            }

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so it applies to this closing transition: nothing animates in
        // and this screen slides out downward.
        overridePendingTransition(0, R.anim.base_slide_bottom_out);
    }

}

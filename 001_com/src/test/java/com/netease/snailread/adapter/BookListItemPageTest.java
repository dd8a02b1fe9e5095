package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.entity.BLIBaseRemark;
import com.netease.snailread.entity.BLITextRemark;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.listener2.OnItemClickListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One book's page of a book list, bound as BookListItemFragment does: the book at the head, the
 * list owner's remarks under it and a footer.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListItemPageTest {

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bookPageShowsBookAndRemarksAndOpensTheBook() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookWrapper dune = new BookWrapper(new JSONObject().put("book", new JSONObject().put("bookId", "b1").put("title", "Dune")));
        BLITextRemark remark = new BLITextRemark(new JSONObject().put("type", "Text").put("remark", "A desert epic"));
        final List<String> clicked = new ArrayList<>();
        final List<BLIBaseRemark> clickedRemarks = new ArrayList<>();
        BookListItemDetailAdapter adapter = new BookListItemDetailAdapter(activity,
                new ArrayList<BLIBaseRemark>(Collections.singletonList(remark)), dune,
                new OnItemClickListener<BLIBaseRemark>() {
                    @Override
                    public void onItemClick(View view, int position, BLIBaseRemark data) {
                        clicked.add("remark " + position);
                        clickedRemarks.add(data);
                    }
                }, 1);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // head, the remark, footer
        assertEquals(3, adapter.getItemCount());
        View head = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Dune", ((TextView) head.findViewById(R.id.tv_book_title)).getText().toString());
        assertEquals(activity.getString(R.string.search_author_null),
                ((TextView) head.findViewById(R.id.tv_book_author)).getText().toString());
        View text = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("A desert epic", ((TextView) text.findViewById(R.id.tv_description)).getText().toString());

        text.findViewById(R.id.root).performClick();
        assertEquals(Collections.singletonList("remark 1"), clicked);
        assertSame(remark, clickedRemarks.get(0));

        head.findViewById(R.id.url_image_view_book_cover).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
    }
}

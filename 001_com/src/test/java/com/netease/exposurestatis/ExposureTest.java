package com.netease.exposurestatis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.exposurestatis.detector.LinearPaddingDetector;
import com.netease.exposurestatis.view.ExposureFrameLayout;
import com.netease.exposurestatis.view.ExposureRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A feed list of exposure items as the read-trend screen builds it: once an item has stayed at
 * least half visible for the exposure time, its position is reported, once.
 */
@RunWith(RobolectricTestRunner.class)
public class ExposureTest {

    private ExposureRecyclerView list;
    private final List<Integer> reported = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ExposureRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        final LinearPaddingDetector detector = new LinearPaddingDetector();
        final ExposureListener listener = new ExposureListener() {
            @Override
            public void onExposure(View view, int position) {
                reported.add(position);
            }
        };
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ExposureFrameLayout item = new ExposureFrameLayout(parent.getContext());
                item.setExposureDetector(detector);
                item.setExposureListener(listener);
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ExposureFrameLayout) holder.itemView).setPosition(position);
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        android.widget.FrameLayout root = new android.widget.FrameLayout(activity);
        root.addView(list, new android.widget.FrameLayout.LayoutParams(480, 500));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        reported.clear();
    }

    private void waitFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void itemsThatStayVisibleAreReportedOnce() {
        list.checkExposure();
        waitFor(400);
        assertEquals("not before the exposure time", 0, reported.size());
        waitFor(200);
        // items 0 and 1 fill 0..400; item 2 shows 100 of its 200 px, which is enough (0.5)
        assertEquals("[0, 1, 2]", reported.toString());

        // checking again while they stay visible reports nothing new
        list.checkExposure();
        waitFor(600);
        assertEquals(3, reported.size());

        // scroll so that 0 and 1 leave: items 3 and 4 (half shown) come in and are reported
        list.scrollBy(0, 400);
        waitFor(600);
        assertEquals("[0, 1, 2, 3, 4]", reported.toString());

    }

    @Test
    public void listRangeDetectorTakesTheListHeight() {
        com.netease.snailread.view.exposure.ExposureDetectorImpl detector = new com.netease.snailread.view.exposure.ExposureDetectorImpl();
        // item 2 shows 100 of 200 px in the 500 px list; item 1 all of it
        assertEquals(1, detector.detect(list.getChildAt(1)).getState());
        assertEquals(1, detector.detect(list.getChildAt(2)).getState());
        assertEquals(2, detector.detect(list.getChildAt(2)).getPosition());
    }

    @Test
    public void hidingBeforeTheExposureTimeDropsTheReport() {
        list.checkExposure();
        waitFor(200);
        list.setExposureVisible(false);
        waitFor(600);
        assertEquals(0, reported.size());
    }
}

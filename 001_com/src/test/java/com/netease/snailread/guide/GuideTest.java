package com.netease.snailread.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.netease.common.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The newbie guides the book shelf (set-top text box) and the reading screen (note target with a
 * tip) show: once per user, over the activity, gone on time or on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private Activity activity;
    private int dismissed;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aGuideShowsUntilMarkedShownForThatUser() {
        GuideManager guides = GuideManager.getInstance();
        guides.setUserId("reader-1");
        assertTrue(guides.shouldShow("book_settop"));
        guides.markShown("book_settop");
        assertFalse(guides.shouldShow("book_settop"));
        // another guide, and the same guide for another reader, still show
        assertTrue(guides.shouldShow("note_manage"));
        guides.setUserId("reader-2");
        assertTrue(guides.shouldShow("book_settop"));
        guides.setUserId(null);
        assertTrue(guides.shouldShow("book_settop"));
    }

    @Test
    public void textBoxGuideShowsAfterItsDelayAndGoesAfterItsTime() {
        TextBoxGuide item = new TextBoxGuide(activity);
        item.setArrow(true, 3);
        item.setAnchor(200, 300, 1);
        item.setText("Tap here to set a book on top");
        GuidePopup guide = new GuidePopup.Builder(activity).setCancelable(false).addItem(item).build();
        guide.setOnDissmissListener(new GuidePopup.DismissListener() {
            @Override
            public void onDismiss() {
                dismissed++;
            }
        });
        int before = decor().getChildCount();

        guide.showDelayed(100L, 5000L);
        assertEquals(before, decor().getChildCount());
        idle(100);
        assertTrue(guide.isShowing());
        assertEquals(before + 1, decor().getChildCount());
        assertSame(activity, item.getContext());
        assertTrue(item.getParent() != null);

        idle(5000);
        assertFalse(guide.isShowing());
        assertEquals(before, decor().getChildCount());
        assertEquals(1, dismissed);
        // dismissing again tells nobody
        guide.dismiss();
        assertEquals(1, dismissed);
    }

    @Test
    public void tappingTheTargetHandsTheTapOnAndClosesTheGuide() {
        final View[] tapped = new View[1];
        GuideTargetView target = new GuideTargetView(activity);
        target.setSize(100, 100);
        target.setMargins(50, 0, 0, 40);
        target.setAlign(RelativeLayout.ALIGN_PARENT_BOTTOM);
        target.setOnTargetClickListener(new GuideTargetView.OnTargetClickListener() {
            @Override
            public void onTargetClick(View v) {
                tapped[0] = v;
            }
        });
        GuideTipView tip = new GuideTipView(activity);
        tip.setText("Your notes are here");
        tip.setPosition(100, 500, 1);
        GuideView guide = new GuideView.Builder(activity).setCancelable(false).addView(tip).addView(target).build();
        guide.setOnDissmissListener(new GuideView.DismissListener() {
            @Override
            public void onDismiss() {
                dismissed++;
            }
        });

        guide.show(200L, 5000L);
        idle(200);
        assertTrue(guide.isShowing());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
        assertEquals(100, params.width);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        target.performClick();
        assertSame(target, tapped[0]);
        assertFalse(guide.isShowing());
        assertNull(target.getParent() == null ? null : ((View) target.getParent()).getParent());
        assertEquals(1, dismissed);
        // its own timer no longer fires
        idle(5000);
        assertEquals(1, dismissed);
    }
}

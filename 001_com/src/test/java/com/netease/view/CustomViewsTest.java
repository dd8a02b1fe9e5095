package com.netease.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.nim.uikit.view.progressbars.CircularProgressBar;
import com.netease.snailread.R;
import com.netease.view.flowlayout.FlowLayout;
import com.netease.view.flowlayout.FlowTagAdapter;
import com.netease.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's own widgets as the screens use them: built from their layout attributes, drawn with
 * native graphics, and driven by touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    private <V extends View> V attach(V view, int width, int height) {
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        relayout();
        return view;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void switchButtonTogglesOnTapAndDragAndDraws() {
        SwitchButton button = attach(new SwitchButton(activity), 102, 62);
        final List<Boolean> events = new ArrayList<>();
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                events.add(isChecked);
            }
        });

        tap(button, 20, 30);
        settle();
        assertTrue(button.isChecked());
        assertEquals(1f, button.getThumbPosition(), 0.001f);
        // checked: the track is the "on" colour
        assertEquals(0xFF00897B, draw(button).getPixel(8, 31));

        // dragging the thumb back to the left half switches it off
        drag(button, 80, 5, 30);
        settle();
        assertFalse(button.isChecked());
        assertEquals(Arrays.asList(true, false), events);

        // a short drag that ends in the same half leaves it as it was
        drag(button, 20, 40, 30);
        settle();
        assertFalse(button.isChecked());

        // set by the screen without telling the listener
        button.setCheckedImmediatelyNoEvent(true);
        assertTrue(button.isChecked());
        assertEquals(2, events.size());

        button.setEnabled(false);
        tap(button, 20, 30);
        assertTrue(button.isChecked());
    }

    @Test
    public void rangeSliderMovesToTheNearestSlotAndReportsTheRange() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rsv_rangeCount, "5")
                .addAttribute(R.attr.rsv_filledColor, "#FFFF0000")
                .build();
        RangeSliderView slider = attach(new RangeSliderView(activity, attrs), 440, 40);
        final List<String> ranges = new ArrayList<>();
        slider.setOnSlideListener(new RangeSliderView.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(int start, int end) {
                ranges.add(start + "-" + end);
            }
        });
        assertEquals(5, slider.getRangeCount());

        // slots lie at 20, 120, 220, 320, 420; 300 is nearest to slot 3
        drag(slider, slider.slotX(0), 300, 20);
        assertEquals(3, slider.getCurrentIndex());
        tap(slider, 430, 20);
        assertEquals(4, slider.getCurrentIndex());
        // the same slot again reports nothing
        tap(slider, 415, 20);
        assertEquals(Arrays.asList("0-3", "0-4"), ranges);

        // set by the screen: no report, clamped to the slots
        slider.setInitialIndex(9);
        assertEquals(4, slider.getCurrentIndex());
        slider.setInitialIndex(1);
        assertEquals(2, ranges.size());

        Bitmap bitmap = draw(slider);
        // filled up to the thumb at slot 1, empty after it
        assertEquals(Color.RED, bitmap.getPixel((int) slider.slotX(1), 20));
        assertEquals(0xFFD6D6D6, bitmap.getPixel((int) slider.slotX(3) + 30, 20));
    }

    @Test
    public void expandableTextExpandsAndCollapses() {
        View header = LayoutInflater.from(activity).inflate(R.layout.list_header_author_info, root, false);
        ExpandableTextView text = (ExpandableTextView) header.findViewById(R.id.tv_expandable);
        text.setMaxCollapsedLines(2);
        final List<Boolean> states = new ArrayList<>();
        text.setOnExpandStateChangeListener(new ExpandableTextView.ExpandStateListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                states.add(isExpanded);
            }
        });
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            longText.append("line ").append(i).append('\n');
        }
        text.setText(longText);
        attach(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        settle();

        TextView toggle = (TextView) text.findViewById(R.id.expand_collapse);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(2, text.getTextView().getMaxLines());
        int collapsed = text.getHeight();

        toggle.performClick();
        settle();
        root.layout(0, 0, 480, 800);
        assertTrue(text.isExpanded());
        assertEquals(activity.getString(R.string.book_detail_collapse), toggle.getText().toString());
        assertTrue(text.getHeight() > collapsed);

        toggle.performClick();
        settle();
        relayout();
        assertFalse(text.isExpanded());
        assertEquals(collapsed, text.getHeight());
        assertEquals(Arrays.asList(true, false), states);
    }

    @Test
    public void shortTextHasNoToggleAndEmptyTextHidesTheView() {
        View header = LayoutInflater.from(activity).inflate(R.layout.list_header_author_info, root, false);
        ExpandableTextView text = (ExpandableTextView) header.findViewById(R.id.tv_expandable);
        text.setText("one line");
        attach(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        assertEquals(View.GONE, text.findViewById(R.id.expand_collapse).getVisibility());
        text.setText("");
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void tagFlowLayoutWrapsLinesAndSelectsTags() {
        TagFlowLayout layout = attach(new TagFlowLayout(activity), 300, ViewGroup.LayoutParams.WRAP_CONTENT);
        final List<String> clicks = new ArrayList<>();
        layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                clicks.add(((TextView) view).getText().toString());
                return true;
            }
        });
        final List<String> words = new ArrayList<>(Arrays.asList("alpha", "beta", "gamma", "delta"));
        // the form of getView that SearchUserActivity overrides
        FlowTagAdapter<String> adapter = new FlowTagAdapter<String>(words) {
            @Override
            public View getView(TagFlowLayout parent, int position, String s) {
                TextView tv = new TextView(activity);
                tv.setText(s);
                tv.setLayoutParams(new ViewGroup.MarginLayoutParams(120, 40));
                return tv;
            }
        };
        layout.setAdapter(adapter);
        relayout();

        // two 120 px tags fit a 300 px line
        assertEquals(4, layout.getChildCount());
        assertEquals(2, layout.getLineCount());
        assertEquals(80, layout.getHeight());
        assertEquals(120, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(40, layout.getChildAt(2).getTop());

        layout.getChildAt(2).performClick();
        layout.getChildAt(0).performClick();
        assertEquals(Arrays.asList("gamma", "alpha"), clicks);
        assertTrue(layout.getChildAt(2).isSelected());
        assertEquals("[2, 0]", layout.getSelectedList().toString());
        layout.getChildAt(2).performClick();
        assertFalse(layout.getChildAt(2).isSelected());

        // one selection at a time moves it
        layout.setMaxSelectCount(1);
        layout.getChildAt(3).performClick();
        assertFalse(layout.getChildAt(0).isSelected());
        assertEquals("[3]", layout.getSelectedList().toString());

        words.add("epsilon");
        adapter.notifyDataChanged();
        assertEquals(5, layout.getChildCount());
        assertTrue(layout.getSelectedList().isEmpty());
    }

    @Test
    public void pullHoverScrollViewFollowsAPullAtTheTopAndSpringsBack() {
        PullHoverScrollView scroll = new PullHoverScrollView(activity);
        View content = new View(activity);
        scroll.addView(content, new FrameLayout.LayoutParams(480, 2000));
        attach(scroll, 480, 800);
        final List<String> events = new ArrayList<>();
        scroll.setOnReboundListener(new PullHoverScrollView.ReboundListener() {
            @Override
            public void onRebound() {
                events.add("rebound");
            }

            @Override
            public void onReboundStateChanged(boolean atTop) {
                events.add("back " + atTop);
            }
        });
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 100, 100 + 40 * i, 0));
        }
        // damped: less than the 200 px the finger moved
        float pulled = content.getTranslationY();
        assertTrue("pulled " + pulled, pulled > 50 && pulled < 200);
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        settle();
        assertEquals(0f, content.getTranslationY(), 0.01f);
        assertEquals(Arrays.asList("rebound", "back true"), events);

        // with pulling off it only scrolls
        scroll.setDisablePull(true);
        scroll.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 200, MotionEvent.ACTION_DOWN, 100, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 216, MotionEvent.ACTION_MOVE, 100, 300, 0));
        assertEquals(0f, content.getTranslationY(), 0.01f);
    }

    /** Every custom view of the part, as a layout builds it: (Context, AttributeSet). */
    private static final String[] CUSTOM_VIEWS = {
            "com.netease.exposurestatis.view.ExposureFrameLayout",
            "com.netease.exposurestatis.view.ExposureLinearLayout",
            "com.netease.exposurestatis.view.ExposureListView",
            "com.netease.exposurestatis.view.ExposureRecyclerView",
            "com.netease.exposurestatis.view.ExposureRelativeLayout",
            "com.netease.exposurestatis.view.NestExposureLinearLayout",
            "com.netease.nim.uikit.view.progressbars.CircularProgressBar",
            "com.netease.snailread.pageindicator.CustomViewPager",
            "com.netease.snailread.pageindicator.IconPageIndicator",
            "com.netease.snailread.pageindicator.RoundTabPageIndicator",
            "com.netease.snailread.pageindicator.SlidePageIndicator",
            "com.netease.snailread.pageindicator.TabPageIndicator",
            "com.netease.snailread.pageindicator.TabView",
            "com.netease.snailread.view.AutoWrapLayout",
            "com.netease.snailread.view.CanControlDispatchEventFrameLayout",
            "com.netease.snailread.view.CommentEditText",
            "com.netease.snailread.view.DrawLineGraphView",
            "com.netease.snailread.view.NeteaseRadioButton",
            "com.netease.snailread.view.NumberView",
            "com.netease.snailread.view.OCRCustomImageView",
            "com.netease.snailread.view.ParallaxListView",
            "com.netease.snailread.view.PullUpView",
            "com.netease.snailread.view.RefreshLoadMoreListView",
            "com.netease.snailread.view.StatusBarView",
            "com.netease.snailread.view.TailorView",
            // TimeProgressView reads its colour from the skin, which the app starts: not here
            "com.netease.snailread.view.WaterRippleButton",
            "com.netease.snailread.view.cacheimg.GalleryViewPager",
            "com.netease.snailread.view.cacheimg.TouchImageView",
            "com.netease.snailread.view.cropimage.NeteaseCropImageView",
            "com.netease.snailread.view.dynamics.SimpleNoteView",
            "com.netease.snailread.view.BookShelfView",

            "com.netease.snailread.view.exposure.BookParticularGuessExposureLayout",
            "com.netease.snailread.view.loopviewpager.LoopViewPager",
            "com.netease.view.CircleBorderImage",
            "com.netease.view.DegreeCircularProgressView",
            "com.netease.view.DetailViewPager",
            "com.netease.view.ExpandableTextView",
            "com.netease.view.GestureFrameLayout",
            "com.netease.view.LayerLayout",
            "com.netease.view.MaskTailorView",
            "com.netease.view.NestPullToRefreshRecyclerView",
            "com.netease.view.PullHoverScrollView",
            "com.netease.view.PullToRefreshRecyclerView",
            "com.netease.view.RangeSliderView",
            "com.netease.view.SwitchButton",
            "com.netease.view.flowlayout.FlowLayout",
            "com.netease.view.flowlayout.TagFlowLayout",
            // the served animation view the like buttons use
            "com.airbnb.lottie.LottieAnimationView",
    };

    @Test
    public void everyCustomViewBuildsFromLayoutAttributesAndDraws() throws Exception {
        List<String> failures = new ArrayList<>();
        for (String name : CUSTOM_VIEWS) {
            try {
                Class<?> type = Class.forName(name);
                View view;
                try {
                    view = (View) type.getConstructor(android.content.Context.class, AttributeSet.class)
                            .newInstance(activity, Robolectric.buildAttributeSet().build());
                } catch (NoSuchMethodException e) {
                    // built only in code
                    view = (View) type.getConstructor(android.content.Context.class).newInstance(activity);
                }
                // views that hide until they get content are shown for the check
                view.setVisibility(View.VISIBLE);
                root.removeAllViews();
                attach(view, 240, 160);
                assertTrue(name + " has no width", view.getWidth() > 0);
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            } catch (Throwable t) {
                failures.add(name + ": " + t);
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    @Test
    public void progressViewsReadTheirAttributesAndDraw() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cpb_color, "#FF0000FF")
                .addAttribute(R.attr.cpb_stroke_width_ratio, "0.2")
                .addAttribute(android.R.attr.indeterminate, "true")
                .build();
        CircularProgressBar bar = attach(new CircularProgressBar(activity, attrs), 100, 100);
        assertNotNull(bar.getIndeterminateDrawable());
        Bitmap bitmap = draw(bar);
        boolean blue = false;
        for (int x = 0; x < 100 && !blue; x++) {
            for (int y = 0; y < 100 && !blue; y++) {
                blue = bitmap.getPixel(x, y) == Color.BLUE;
            }
        }
        assertTrue(blue);

        AttributeSet degreeAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dcp_circleColor, "#FF00FF00")
                .addAttribute(R.attr.dcp_diameter, "30px")
                .build();
        DegreeCircularProgressView degree = attach(new DegreeCircularProgressView(activity, degreeAttrs), 30, ViewGroup.LayoutParams.WRAP_CONTENT);
        degree.setSweepAngle(360);
        assertEquals(30, degree.getMeasuredHeight());
        Bitmap ring = draw(degree);
        assertEquals(Color.GREEN, ring.getPixel(15, 5));
    }

    @Test
    public void aRowSavedOpenCollapsesToItsFirstLinesAtFullStrength() {
        View header = LayoutInflater.from(activity).inflate(R.layout.list_header_author_info, root, false);
        ExpandableTextView text = (ExpandableTextView) header.findViewById(R.id.tv_expandable);
        text.setMaxCollapsedLines(2);
        attach(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            longText.append("line ").append(i).append('\n');
        }
        // a list row whose saved state shows the full text
        SparseBooleanArray states = new SparseBooleanArray();
        states.put(0, false);
        text.setText(longText, states, 0);
        relayout();
        text.findViewById(R.id.expand_collapse).performClick();
        settle();
        relayout();
        int height = text.getHeight();
        int lines = text.getTextView().getHeight();
        assertEquals(1f, text.getTextView().getAlpha(), 0.01f);
        // as the same row bound again collapsed: the first lines and the toggle below them
        text.setText(longText, states, 0);
        relayout();
        assertEquals(text.getHeight(), height);
        assertEquals(text.getTextView().getHeight(), lines);
    }

    private void relayout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}

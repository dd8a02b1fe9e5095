package com.netease.snailread.view.book.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import com.netease.snailread.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading settings menu: each choice (page animation, line spacing, text indent, the switches)
 * reaches the setting listener under its own name and value.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSettingMenuTest {

    private final List<String> calls = new ArrayList<>();
    private BookSettingMenu menu;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        menu = new BookSettingMenu(activity);
        activity.setContentView(menu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 720, 900);
        shadowOf(Looper.getMainLooper()).idle();
        menu.setOnBookSettingListener(new BookSettingMenu.OnBookSettingListener() {
            public void onTurnPageByVolumeChanged(boolean v) { calls.add("volume:" + v); }
            public void onShowQuestionEntryChanged(boolean v) { calls.add("question:" + v); }
            public void onShowTimerChanged(boolean v) { calls.add("timer:" + v); }
            public void onPageAnimationChanged(int v) { calls.add("flip:" + v); }
            public void onOppositeDemoClick() { calls.add("demo"); }
            public void onTurnPageOppositeChanged(boolean v) { calls.add("opposite:" + v); }
            public void onEyeProtectChanged(boolean v) { calls.add("eye:" + v); }
            public void onTextIndentChanged(boolean v) { calls.add("indent:" + v); }
            public void onFlipDirectionChanged(int v) { calls.add("fontSize:" + v); }
            public void onLineSpaceChanged(int v) { calls.add("lineSpace:" + v); }
            public void onFontSizeChanged(int a, int b) { calls.add("range:" + a + "-" + b); }
        });
    }

    private void click(int id) {
        View v = menu.findViewById(id);
        assertTrue("view " + id, v != null);
        v.performClick();
    }

    @Test
    public void pageAnimationLineSpacingAndIndentReachTheListener() {
        click(R.id.book_page_turn_none);
        click(R.id.book_page_turn_slide);
        click(R.id.book_page_turn_simulation);
        click(R.id.book_page_turn_translation);
        click(R.id.cb_linespace_0);
        click(R.id.cb_linespace_2);
        click(R.id.book_text_indent_off);
        assertEquals("[flip:0, flip:2, flip:3, flip:1, lineSpace:0, lineSpace:2, indent:false]",
                calls.toString());
    }

    @Test
    public void eachSwitchReportsItsOwnSetting() {
        int[] ids = {R.id.sb_turnpage_volume, R.id.sb_show_question_entry, R.id.sb_show_timer,
                R.id.sb_turnpage_opposite, R.id.sb_eye_protect_mode};
        for (int id : ids) {
            CompoundButton b = (CompoundButton) menu.findViewById(id);
            b.setChecked(!b.isChecked());
        }
        assertEquals(5, calls.size());
        assertTrue(calls.toString(), calls.get(0).startsWith("volume:"));
        assertTrue(calls.toString(), calls.get(1).startsWith("question:"));
        assertTrue(calls.toString(), calls.get(2).startsWith("timer:"));
        assertTrue(calls.toString(), calls.get(3).startsWith("opposite:"));
        assertTrue(calls.toString(), calls.get(4).startsWith("eye:"));
    }
}

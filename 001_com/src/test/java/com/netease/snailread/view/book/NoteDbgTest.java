package com.netease.snailread.view.book;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.netease.snailread.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteDbgTest {
    static void dump(View v, String ind) {
        System.out.println("DBG " + ind + v.getClass().getName() + " lp=" + (v.getLayoutParams() == null ? null : v.getLayoutParams().getClass().getName()) + " id=" + v.getId());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void dbg() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("DBG factory=" + LayoutInflater.from(activity).getFactory2() + " " + LayoutInflater.from(activity).getFactory());
        dump(LayoutInflater.from(activity).inflate(R.layout.book_note_grid_item, new FrameLayout(activity), false), "");
    }
}

package com.netease.snailread.view.book.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.font.FontInfo;
import com.netease.snailread.skin.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's font list: the system font comes first; tapping a downloaded font picks it, tapping
 * one not yet downloaded asks for its download.
 */
@RunWith(RobolectricTestRunner.class)
public class FontManageMenuTest {

    private static FontInfo font(long id, String name, boolean downloaded) {
        FontInfo f = new FontInfo();
        f.setId(id);
        f.setName(name);
        f.setDownloaded(downloaded);
        f.setState(0);
        f.setSize(1024 * 1024);
        return f;
    }

    @Test
    public void aDownloadedFontIsPickedAndAnotherIsDownloaded() {
        // as SrApp does at start
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FontManageMenu menu = new FontManageMenu(activity);
        activity.setContentView(menu);
        final List<String> calls = new ArrayList<>();
        menu.setOnFontManageListener(new FontManageMenu.OnFontManageListener() {
            @Override
            public void onFontSelected(FontInfo font) {
                calls.add("select:" + font.getName());
            }

            @Override
            public void onFontDownload(FontInfo font) {
                calls.add("download:" + font.getName());
            }
        });
        List<FontInfo> fonts = new ArrayList<>();
        fonts.add(font(7, "Kai", true));
        fonts.add(font(8, "Song", false));
        menu.setFontList(fonts);
        menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) menu.findViewById(R.id.rv_font_list);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_font_status).performClick();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_font_status).performClick();
        assertEquals("[select:Kai, download:Song]", calls.toString());
    }
}

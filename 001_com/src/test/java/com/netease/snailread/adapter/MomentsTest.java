package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.netease.snailread.R;
import com.netease.snailread.listener2.OnItemClickListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Moments with pictures, bound as their screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String picture(String name) throws Exception {
        File file = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The pictures picked for a new moment, with the add tile at the end and at most nine cells. */
    @Test
    public void pickedPicturesShowWithDeleteButtonsAndTheAddTile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> paths = new ArrayList<>();
        paths.add(picture("a.png"));
        paths.add(picture("b.png"));
        paths.add("key_add_more_image");
        final List<Integer> clicks = new ArrayList<>();
        MomentsAddImageAdapter adapter = new MomentsAddImageAdapter(activity, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int position, String data) {
                clicks.add(position);
            }
        }, paths);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, adapter.getItemCount());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        View add = list.findViewHolderForAdapterPosition(2).itemView;
        assertNotNull(((ImageView) second.findViewById(R.id.iv_image)).getDrawable());
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.iv_delete).getVisibility());

        add.findViewById(R.id.iv_image).performClick();
        second.findViewById(R.id.iv_delete).performClick();
        assertEquals(Integer.valueOf(-1), clicks.get(0));
        assertEquals(Integer.valueOf(1), clicks.get(1));

        // the screen drops the picture from the shared list, then tells the adapter
        paths.remove(1);
        adapter.removeItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getItemCount());

        paths.addAll(0, Collections.nCopies(9, paths.get(0)));
        assertEquals(9, adapter.getItemCount());
    }
}

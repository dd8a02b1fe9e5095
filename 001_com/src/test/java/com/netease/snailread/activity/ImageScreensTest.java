package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Jobs: browse a set of images (gallery, image preview from a dynamic), see an avatar large, and
 * crop a picture for the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {
    private BackendStub stub;
    private Activity launcher;
    private final ArrayList<String> urls = new ArrayList<>(Arrays.asList(
            "https://nos.example/covers/1001.jpg", "https://nos.example/covers/1002.jpg", "https://nos.example/covers/1003.jpg"));

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void galleryOpensAtTheChosenImageAndCountsAsItTurns() {
        GalleryImgBrowserActivity.start(launcher, urls, 1);
        GalleryImgBrowserActivity gallery = started(GalleryImgBrowserActivity.class);
        ViewPager pager = gallery.findViewById(R.id.gallery_view_pager_sample_gallery);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", ((TextView) gallery.findViewById(R.id.img_index)).getText().toString());
        assertEquals("/3", ((TextView) gallery.findViewById(R.id.img_num)).getText().toString());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", ((TextView) gallery.findViewById(R.id.img_index)).getText().toString());
    }

    @Test
    public void previewOfADynamicsImagesShowsWhereOneIs() {
        ImagePreviewActivity.startForUrls(launcher, urls, 2);
        ImagePreviewActivity preview = started(ImagePreviewActivity.class);
        ViewPager pager = preview.findViewById(R.id.viewPager_images);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(preview.getString(R.string.activity_image_preview_position, 3, 3),
                ((TextView) preview.findViewById(R.id.tv_position)).getText().toString());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(preview.getString(R.string.activity_image_preview_position, 1, 3),
                ((TextView) preview.findViewById(R.id.tv_position)).getText().toString());
    }

    @Test
    public void anAvatarPreviewShowsOneImageWithoutPosition() {
        ImagePreviewActivity.startForAvatar(launcher, "https://nos.example/avatar/2001.jpg");
        ImagePreviewActivity preview = started(ImagePreviewActivity.class);
        assertFalse(preview.isFinishing());
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewPager_images)).getAdapter().getCount());
        assertEquals(View.GONE, preview.findViewById(R.id.rl_position_area).getVisibility());
    }

    /** On a phone's graphics (native), as a user sets an avatar: the album's picture is cropped, saved and uploaded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAlbumPictureIsCroppedAndUploadedAsTheAvatar() throws Exception {
        stub.store().signIn(2001);
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", new UserInfo(stub.store().user(2001))));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UserBasicInformationActivity info = Robolectric.buildActivity(UserBasicInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserBasicInformationActivity.class)).setup().get();
        info.findViewById(R.id.relativelayout_head).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ppw_three_two).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent cropIntent = shadowOf(info).getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        final ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        final com.netease.snailread.view.cropimage.NeteaseCropImageView view = crop.findViewById(R.id.crop_image_view);
        waitFor(() -> view.getImageBitmap() != null);
        crop.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String path = shadowOf(crop).getResultIntent().getStringExtra("return_path_extra");
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertNotNull("no cropped picture at " + path, cropped);
        assertEquals(cropped.getWidth(), cropped.getHeight());

        shadowOf(info).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        info.findViewById(R.id.tv_right).performClick();
        waitFor(info::isFinishing);
        JSONObject image = null;
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").endsWith("/user/info.json") && "POST".equals(r.optString("method"))) {
                image = r.getJSONArray("files").getJSONObject(0);
            }
        }
        assertNotNull("the avatar was not sent", image);
        assertEquals("image", image.getString("name"));
        assertTrue(image.getInt("size") > 0);
    }
}

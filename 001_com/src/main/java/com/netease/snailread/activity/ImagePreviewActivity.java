/*
 * Shows one or more remote images in a swipeable pager and lets the user save the image on the
 * current page. There are two entry modes. The avatar mode wraps a single URL and also decodes a
 * default avatar bitmap for the adapter. The multi mode takes a URL list plus a start index and
 * shows an "n / total" indicator. onCreate reads the intent, binds views and then builds the pager
 * in that order, because each step depends on fields set by the one before. To save, the activity
 * first looks up the image's file in the HTTP cache, and falls back to writing the decoded bitmap
 * if no file is found.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.cache.CacheEntry;
import com.netease.http.cache.CacheManager;
import com.netease.imagecache.BitmapCache;
import com.netease.imagecache.BitmapUtils;
import com.netease.snailread.R;
import com.netease.snailread.adapter.ImagePreviewAdapter;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.CryptoUtils2;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewActivity extends BaseActivity {
    private View rootView;
    private GestureDetector gestureDetector;
    /**
     * Single image URL from the avatar entry point; in that mode it becomes the only element of
     * imageUrls.
     */
    private String url;

    private ArrayList<String> imageUrls;
    /**
     * True only when launched through startForAvatar; it selects the adapter constructor that also
     * receives the decoded default avatar bitmap.
     */
    private boolean isAvatar;
    /**
     * Set from key_is_preview_class; only the multi mode shows the position area and jumps to an
     * initial page.
     */
    private boolean isMultiPreview = false;

    private ViewPager viewPager;
    private TextView positionText;
    private View positionArea;

    /**
     * Filled lazily on the first save; getCachedImagePath reads screenSize[0] to build the sized
     * URL, so it must be set before that call.
     */
    private int[] screenSize;
    /**
     * Non-null only in avatar mode after a successful decode; it is recycled in onDestroy and is
     * the fallback source when saving.
     */
    private Bitmap bitmap;
    /**
     * Zero-based page index. It is used as the index into imageUrls when saving and is shown
     * one-based in the indicator.
     */
    int currentPosition = 0;
    private int totalCount = 0;
    private ViewPager.OnPageChangeListener pageChangeListener = new ImagePreviewPageListener(this);

    /**
     * Single-image entry; the extras are read back in readIntent's non-multi branch.
     */
    public static void startForAvatar(Context context, String avatarUrl) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("extra_url", avatarUrl);
        intent.putExtra("extra_for_avatar", true);
        context.startActivity(intent);
    }

    /**
     * Multi-image entry; currentPosition is the zero-based page to open first.
     */
    public static void startForUrls(Context context, ArrayList<String> urls, int currentPosition) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putStringArrayListExtra("extra_urls", urls);
        intent.putExtra("key_is_preview_class", true);
        intent.putExtra("key_preview_current_position", currentPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must run first: initViews reads isMultiPreview, and setupViewPager reads
        // imageUrls and isAvatar.
        setBaseLayoutEnabled(false);
        setContentView(R.layout.activity_image_preview);
        readIntent();
        initViews();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        // The isRecycled check keeps the bitmap from being recycled twice, and the field is
        // cleared once recycle succeeds.
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
                bitmap = null;
            } catch (Exception e) {
                // ignore
            }
        }
        super.onDestroy();
    }

    private void readIntent() {
        Intent intent = getIntent();
        isMultiPreview = intent.getBooleanExtra("key_is_preview_class", false);
        if (isMultiPreview) {
            imageUrls = intent.getStringArrayListExtra("extra_urls");
            currentPosition = intent.getIntExtra("key_preview_current_position", 0);
        } else {
            url = intent.getStringExtra("extra_url");
            isAvatar = intent.getBooleanExtra("extra_for_avatar", false);
            // A null URL leaves imageUrls null, which sends the activity into the finish branch
            // below.
            if (url != null) {
                imageUrls = new ArrayList<>();
                imageUrls.add(url);
            }
        }
        if (imageUrls == null) {
            this.finish();
            return;
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.fl_root);
        viewPager = (ViewPager) findViewById(R.id.viewPager_images);
        positionText = (TextView) findViewById(R.id.tv_position);
        positionArea = findViewById(R.id.rl_position_area);
        if (!isMultiPreview) {
            positionArea.setVisibility(View.GONE);
        }
        // The detector must exist before setupViewPager, which hands it to the adapter.
        gestureDetector = new GestureDetector(this, new ImagePreviewGestureListener(this));
    }

    private void setupViewPager() {
        // Guards the null list left after a finish() in readIntent, so the indicator then reads "1
        // / 0".
        totalCount = imageUrls != null ? imageUrls.size() : 0;
        ImagePreviewAdapter adapter = null;
        // If decoding the resource throws, adapter stays null and the pager is given a null
        // adapter.
        if (isAvatar) {
            try {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.account_avatar_default_large);
                adapter = new ImagePreviewAdapter(this, gestureDetector, imageUrls, bitmap);
            } catch (Exception e) {
            }
        } else {
            adapter = new ImagePreviewAdapter(this, gestureDetector, imageUrls);
        }
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (isMultiPreview) {
            // Only the multi mode honours the start index; single mode stays on page 0.
            viewPager.setCurrentItem(currentPosition);
        }
        updatePositionText();
    }

    boolean consumeTouch(MotionEvent event) {
        return true;
    }

    final void showMenu() {
        ImageSavePopup pop = new ImageSavePopup(this, this, R.layout.ppw_public_three_item, 83);
        pop.show(rootView, -1, -2, 0);
    }

    final void saveImage() {
        // Timestamped name, so each save creates a new file instead of overwriting an earlier one.
        String filepath = CacheManager.getImagePath() + System.currentTimeMillis() + ".jpg";
        try {
            if (screenSize == null) {
                screenSize = new int[2];
                screenSize = DeviceNetworkUtil.getScreenSize(this);
            }

            // Looks up the cached file of the currently shown URL with unbounded (-1) width and
            // height.
            String imagePath = getCachedImagePath(imageUrls.get(currentPosition), -1, -1, BitmapCache.withBit9(2, true));
            File file = null;
            if (!TextUtils.isEmpty(imagePath)) {
                file = new File(imagePath);
            }
            if (file != null && file.exists() && file.isFile()) {
                File newfile = new File(filepath);
                if (BitmapUtils.copyFileAndScan(newfile, file, getApplicationContext()))
                    ToastUtils.show(this, getString(R.string.image_already_save_to_format_text, CacheManager.getImagePath()));
                else
                    ToastUtils.show(this, R.string.image_to_be_saved_error_text);
            } else {
                // With no cached file, only avatar mode has a bitmap to write; otherwise nothing
                // is saved and no toast appears.
                if (bitmap != null) {
                    saveBitmapToFile(filepath);
                }
            }
        } catch (Exception e) {
            ToastUtils.show(this, R.string.image_to_be_saved_error_text);
        }
    }

    private void saveBitmapToFile(String filepath) {
        if (bitmap != null) {
            if (BitmapUtils.saveBitmap(bitmap, filepath
                    , Bitmap.CompressFormat.JPEG, getApplicationContext())) {
                ToastUtils.show(this, getString(R.string.image_already_save_to_format_text, CacheManager.getImagePath()));
            } else {
                ToastUtils.show(this, R.string.image_to_be_saved_error_text);
            }
        }
    }

    /**
     * Returns null for an empty URL or a cache miss. The URL is first sized to the screen width,
     * then turned into a cache key, and the cache is queried with the MD5 of that key.
     */
    private String getCachedImagePath(String url, int displayWidth, int displayHeight, int cAttr) {
        String imagePath = null;
        if (!TextUtils.isEmpty(url)) {
            url = ImageUrlHelper.toSizedUrl(url, screenSize[0]);
            String cacheKey = BitmapCache.buildKey(url, displayWidth, displayHeight, cAttr);
            CacheEntry entry = CacheManager.getHttpEntry(CryptoUtils2.md5(cacheKey), false);
            if (entry != null) {
                imagePath = entry.getFilePath();
            }
        }
        return imagePath;
    }

    final void updatePositionText() {
        // Converts to one-based display, e.g. currentPosition 2 with 5 images shows 3 and 5.
        positionText.setText(String.format(getString(R.string.activity_image_preview_position),
                currentPosition + 1, totalCount));
    }
}

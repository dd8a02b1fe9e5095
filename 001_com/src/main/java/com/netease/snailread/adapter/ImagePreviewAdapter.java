/*
 * A ViewPager adapter that shows one full-width preview image per page. Each page is inflated
 * fresh and its frame layout is given the shared GestureDetector. The page shows singleBitmap if
 * that is set; otherwise it loads the URL for its position, sized to the screen width, and shows
 * placeholderBitmap first when one was given. The screen size is fetched once on the first page
 * and reused for the rest.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.R;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.view.GestureFrameLayout;
import com.netease.view.PreviewImageView;

import java.util.List;

public class ImagePreviewAdapter extends PagerAdapter {
    private Context context;
    private GestureDetector gestureDetector;
    private List<String> urls;
    private Bitmap singleBitmap;
    private Bitmap placeholderBitmap;
    private int[] screenSize;

    public ImagePreviewAdapter(Context context, GestureDetector gestureDetector, List<String> urls) {
        this.context = context;
        this.gestureDetector = gestureDetector;
        this.urls = urls;
    }

    /**
     * The placeholder bitmap is shown on each URL-backed page before setIconUrl is called.
     */
    public ImagePreviewAdapter(Context context, GestureDetector gestureDetector, List<String> urls, Bitmap placeholder) {
        this(context, gestureDetector, urls);
        this.placeholderBitmap = placeholder;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_image_preview, null);
        GestureFrameLayout gestureLayout = (GestureFrameLayout) view.findViewById(R.id.activity_image_scan);
        gestureLayout.setGestureDetector(gestureDetector);
        // The screen size is fetched lazily on the first instantiated page and cached for later
        // pages.
        if (screenSize == null) {
            screenSize = new int[2];
            screenSize = DeviceNetworkUtil.getScreenSize(context);
        }
        PreviewImageView imageView = (PreviewImageView) view.findViewById(R.id.iv_big);
        imageView.setImageBitmapSkipLayout(null, true);
        imageView.setImageNeedBackground(true);
        imageView.setNeedRequest(false);
        imageView.setProperty(2, -1, -1, 2, 0);
        if (singleBitmap != null) {
            imageView.setImageBitmap(singleBitmap);
        } else {
            if (placeholderBitmap != null) {
                imageView.setImageBitmap(placeholderBitmap);
            }
            // position indexes urls directly, and the screen width sets the size requested through
            // toSizedUrl.
            String previewUrl = urls.get(position);
            imageView.setIconUrl(ImageUrlHelper.toSizedUrl(previewUrl, screenSize[0]));
        }
        // Only the width is forced to the screen width; the height stays as the layout defines it.
        if (screenSize != null && screenSize[0] >= 0 && screenSize[1] >= 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = screenSize[0];
            imageView.setLayoutParams(params);
        }
        // The inflated page itself is returned as the key object, which is why isViewFromObject
        // compares by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // With singleBitmap set there is exactly one page. Otherwise the page count is the URL
        // count, and 0 when urls is null.
        return singleBitmap != null ? 1 : (urls == null ? 0 : urls.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

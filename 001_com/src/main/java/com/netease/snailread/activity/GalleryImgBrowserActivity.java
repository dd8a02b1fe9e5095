/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching intent, one fragment
 * per page, and lets the user copy the image on the current page into a save directory. initData
 * reads the URL list and a start position, which is either an index or a URL to look up.
 * showImages builds the pager adapter, jumps to the start page and attaches listeners, and
 * updateIndex keeps the "n/total" counter in step. Each page fragment loads its image on a
 * background thread. Saving reads a file path and type that are stored as tags on the image view
 * of the fragment the adapter last marked as primary.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.StatusBarUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.cacheimg.GalleryViewPager;
import com.netease.snailread.view.cacheimg.ImageLoader;
import com.netease.snailread.view.cacheimg.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GalleryImgBrowserActivity extends BaseActivity2 {
    private ImagePagerAdapter adapter;
    private ArrayList<String> imgList;

    private String topicId;
    private int browseIndex;
    private String curImgUrl;

    private GalleryViewPager viewPager;
    private TextView indexText;
    private TextView totalText;
    private ImageView saveButton;

    /**
     * The helper receives this activity. The package-private final methods below, updateIndex and
     * saveCurrentImage, can be called from such same-package helpers.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new GalleryPageChangeListener(this);

    private View.OnClickListener saveClickListener = new GallerySaveClickListener(this);

    /**
     * Only the list and the index are put in the intent, so initData gets null for the current-URL
     * and topic extras, and showImages then starts from the index.
     */
    public static void start(Context context, ArrayList<String> imgUrls, int index) {
        Intent intent = new Intent(context, GalleryImgBrowserActivity.class);
        intent.putStringArrayListExtra("extra_topic_img_list", imgUrls);
        intent.putExtra("extra_topic_browse_index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void applyWindowTint() {
        StatusBarUtils.setStatusBarColor(this, Color.BLACK);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gallery_view_pager_sample;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void initData() {
        Intent curIntent = getIntent();
        // This is null when the extra is absent, which makes showImages use browseIndex instead of
        // looking up a URL.
        this.curImgUrl = curIntent.getStringExtra("extra_topic_cur_img_url");
        this.topicId = curIntent.getStringExtra("extra_topic_id");
        this.imgList = curIntent.getStringArrayListExtra("extra_topic_img_list");
        this.browseIndex = curIntent.getIntExtra("extra_topic_browse_index", 0);
    }

    @Override
    protected void initViews() {
        viewPager = (GalleryViewPager) findViewById(R.id.gallery_view_pager_sample_gallery);
        indexText = (TextView) findViewById(R.id.img_index);
        totalText = (TextView) findViewById(R.id.img_num);
        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(saveClickListener);
    }

    @Override
    protected void loadData() {
        showImages();
    }

    @Override
    protected ResponseCallback getResponseCallback() {
        return null;
    }

    @Override
    protected void onErrorClick() {
        // The position is read before setAdapter, because the pager moves to a fresh adapter
        // starting from its first page; restoring it keeps the user on the same image after the
        // retry.
        int index = viewPager.getCurrentItem();
        adapter = new ImagePagerAdapter(imgList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        adapter.notifyDataSetChanged();
        hideErrorPage();
    }


    /**
     * The index is zero-based. For example, index 2 in a list of 5 shows "3" and "/5".
     */
    final void updateIndex(int index) {
        indexText.setText(String.valueOf(index + 1));
        totalText.setText("/" + this.imgList.size());
    }

    private void showImages() {
        saveButton.setVisibility(View.VISIBLE);
        adapter = new ImagePagerAdapter(imgList);
        viewPager.setAdapter(adapter);
        int startIndex = 0;
        // An empty or null curImgUrl means the caller chose a position by index. Otherwise the URL
        // is searched in the list.
        if (TextUtils.isEmpty(curImgUrl)) {
            startIndex = browseIndex;  // 从指定图片索引启动相应预览子页面
        } else {
            startIndex = indexOfCurrentUrl(imgList);  // 从指定图片地址启动相应预览子页面
        }
        viewPager.setCurrentItem(startIndex);
        // The page listener is attached only after setCurrentItem, so the initial jump is not
        // reported to it; the counter is set explicitly by updateIndex below.
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setOnSideListener(new GalleryEdgeListener(this));
        updateIndex(startIndex);
    }

    /**
     * The first matching entry wins, and 0 is returned when nothing matches or the list is empty.
     * For example, for the list [a, b, a] and URL a the result is 0, and for an unknown URL the
     * gallery opens on the first page.
     */
    private int indexOfCurrentUrl(ArrayList<String> imgList){
        int index = 0;
        for(int i = 0; i < imgList.size(); i++){
            if(imgList.get(i).equals(curImgUrl)){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 点击保存后启动保存任务
     */
    final void saveCurrentImage() {
        // Both values come from the fragment most recently passed to setPrimaryItem, which is the
        // page in view.
        String bmpFile = adapter.getCurrentFilePath();
        int imageType = adapter.getCurrentImageType();

        // The path is empty when the page has no drawable or no path tag yet, for example while
        // still loading. That case falls straight through to the error toast.
        if (!TextUtils.isEmpty(bmpFile)) {
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                File srcFile = new File(bmpFile);
                if(srcFile.exists()){
                    String fileName; // 保存的文件名字
                    String dir = CacheManager.getImageSaveDir(); // 保存的目录
                    // Type 1 gets a .gif name and type 0 gets a .jpg name. The name is the
                    // directory string followed directly by the current millisecond count and the
                    // extension.
                    switch (imageType) {
                        case 0:
                            fileName = dir + System.currentTimeMillis() + ".jpg";
                            break;
                        case 1:
                            fileName = dir + System.currentTimeMillis() + ".gif";
                            break;
                        default:
                            fileName = null;
                    }

                    File dstFile = new File(fileName);
                    File parentDir = dstFile.getParentFile();
                    // Missing parent directories are created first, because FileOutputStream
                    // cannot create them.
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs(); // 先创建相应的目录
                    }
                    in = new FileInputStream(srcFile);
                    out = new FileOutputStream(dstFile);

                    // The file is copied in 1024-byte chunks until read returns -1. Only count
                    // bytes are written each time, since the last chunk is usually shorter than
                    // the buffer.
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }

                    // 将下载文件刷新到图库
                    MediaScannerConnection.scanFile(this, new String[]{fileName}, null, null);
                    ToastUtils.show(this, getString(R.string.image_already_save_to_format_text, dir));
                    // Returning here skips the error toast, while the finally block still closes
                    // both streams.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ToastUtils.show(this, getString(R.string.image_to_be_saved_error_text));
    }

    /**
     * 在后台线程中加载图片并显示到 TouchImageView
     */
    private static void loadImageAsync(Context context, final TouchImageView view, String url, int targetWidth, int targetHeight, boolean cropToFit, final ProgressBar progressBar) {
        // A new plain thread is started for each call, and each page creation makes one call.
        Thread thread = new Thread(new GalleryImageLoadTask(context, url, targetWidth, targetHeight, view, progressBar, cropToFit));
        thread.start();
    }

    static void loadImage(final Context context, final TouchImageView view, String url, boolean cropToFit, final ProgressBar progressBar) {
        ImageLoader.load(context, view, url, null, new GalleryImageLoadListener(progressBar, cropToFit, view));
    }

    /**
     * The URL is first rewritten for the requested size. Integer.MIN_VALUE is Glide's
     * original-size marker. get() blocks until the download finishes, so this method must run off
     * the main thread. The result is null when the context or URL is missing or the download
     * fails.
     */
    static File getCachedImageFile(Context context, String imageUrl, final int targetWidth, final int targetHeight) {
        File file = null;
        if (context != null && !TextUtils.isEmpty(imageUrl)) {
            String url = ImageUrlHelper.getSizedUrl(imageUrl, targetWidth, targetHeight);
            try {
                file = Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * The URL travels in the arguments bundle so that it is restored when the state pager adapter
     * recreates the fragment.
     */
    public static final class GalleryFragment extends Fragment implements TouchImageView.OnTapListener {

        public static GalleryFragment newInstance(String imageUrl) {
            GalleryFragment frag = new GalleryFragment();
            Bundle args = new Bundle();
            args.putString("imageUrl", imageUrl);
            frag.setArguments(args);
            return frag;
        }

        private String getCurrentFilePath() {
            View view = getView();
            TouchImageView imageView = (TouchImageView)view.findViewById(R.id.imageview);
            // A path is returned only once a drawable is set and the path tag exists, so the save
            // action works only after the image has actually been shown.
            if (imageView != null && imageView.getDrawable() != null && imageView.getTag(R.id.topic_gallery_img_file_path) != null) {
                return (String)imageView.getTag(R.id.topic_gallery_img_file_path);
            }
            return null;
        }

        private int getCurrentImageType(){
            View view = getView();
            TouchImageView imageView = (TouchImageView)view.findViewById(R.id.imageview);
            // A missing tag, or a tag that is not an Integer, falls back to type 0, which saves
            // the image as a .jpg.
            if(imageView != null && imageView.getTag(R.id.topic_gallery_img_type) != null && imageView.getTag(R.id.topic_gallery_img_type) instanceof Integer){
                return (int)imageView.getTag(R.id.topic_gallery_img_type);
            }else{
                return 0; // 默认以jpeg格式保存
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is inflated without a parent, so the layout parameters of its root are
            // not applied.
            View v = inflater.inflate(R.layout.gallery_view_pager_sample_item, null);
            TouchImageView imageview = (TouchImageView) v.findViewById(R.id.imageview);
            imageview.setOnTapListener(this);
            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            Bundle args = getArguments();
            String imageUrl = args.getString("imageUrl");
            // The fragment's activity is passed with -1 for both target sizes and cropToFit false;
            // the load task receives the image view and progress bar to update.
            loadImageAsync(getActivity(), imageview, imageUrl, -1, -1, false, progressBar);
            return v;
        }

        @Override
        public void onSingleTap() {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onDoubleTap() {
        }
    }

    private final class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> urls;
        /**
         * When true, the next getItemPosition call returns POSITION_NONE once, which makes the
         * pager recreate that page, and then the flag is cleared.
         */
        private Boolean needsRefresh = false;
        private GalleryFragment currentFragment;

        ImagePagerAdapter(ArrayList<String> urls) {
            super(GalleryImgBrowserActivity.this.getSupportFragmentManager());
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return this.urls.size();
        }

        @Override
        public int getItemPosition(Object object) {
            if (needsRefresh) {
                needsRefresh = false;
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public Fragment getItem(int index) {
            return createFragment(index);
        }

        public GalleryFragment createFragment(int index) {
            return GalleryFragment.newInstance(urls.get(index));
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The visible page is tracked here so that the save action can reach its image view
            // through getCurrentFilePath and getCurrentImageType.
            currentFragment = (GalleryFragment) object;
        }

        public String getCurrentFilePath(){
            return currentFragment.getCurrentFilePath();
        }

        public int getCurrentImageType(){
            return currentFragment.getCurrentImageType();
        }
    }
}

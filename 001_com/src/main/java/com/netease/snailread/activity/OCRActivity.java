/*
 * Lets the user mark a horizontal band of a photo and sends just that band for text recognition.
 * The launch extras give the image path, whether it came from the album, a BookTag and, only
 * through launchFromBookDetail, a from_book_detail flag. recognizeImage asks BitmapCache to load
 * the file through ocrImageCallback. cropAndRecognize maps the TailorView selection from view
 * pixels to bitmap pixels, writes the cropped strip to a temp JPEG and passes that file to
 * DataRepository, keeping the returned requestId. Click, text and response handling sit in
 * listener objects built with this activity, and cacheCallback is registered in onCreate and
 * removed in onDestroy.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.http.cache.CacheManager;
import com.netease.imagecache.BitmapCache;
import com.netease.imagecache.BitmapUtils;
import com.netease.snailread.R;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.view.OCRCustomImageView;
import com.netease.snailread.view.TailorView;

public class OCRActivity extends BaseActivity{
    private String filePath;
    ImageView imageView;
    TextView recognizeButton;
    TextView nextStepView;
    EditText resultEdit;
    ScrollView imageScrollView;
    OCRCustomImageView ocrImageView;
    TailorView tailorView;
    /**
     * Full decoded image; it must be set before cropAndRecognize runs, since its height and width
     * drive the crop.
     */
    Bitmap sourceBitmap;
    View retryView;
    LinearLayout editLayout;

    StringBuilder recognizedText;
    /**
     * Id returned by requestOcrImage; stays -1 until a crop has been sent.
     */
    int requestId = -1;
    boolean isFromAlbum;
    BookTag bookTag;
    boolean fromBookDetail;
    /**
     * Both launchers put the same three extras; only launchFromBookDetail adds from_book_detail,
     * which onCreate otherwise reads as false.
     */
    public static void launch(Context context, String filePath, boolean isFromAlbum, BookTag bookTag) {
        Intent intent = new Intent(context,OCRActivity.class);
        intent.putExtra("file_path",filePath);
        intent.putExtra("is_from_album",isFromAlbum);
        intent.putExtra("book_tag",bookTag);
        context.startActivity(intent);
    }

    public static void launchFromBookDetail(Context context, String filePath, boolean isFromAlbum, BookTag bookTag) {
        Intent intent = new Intent(context,OCRActivity.class);
        intent.putExtra("file_path",filePath);
        intent.putExtra("is_from_album",isFromAlbum);
        intent.putExtra("book_tag",bookTag);
        intent.putExtra("from_book_detail",true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);

        // The listener is registered before the extras are read, so the early-finish path below
        // still ends in onDestroy, where it is removed.
        DataRepository.getInstance().addListener(cacheCallback);
        setContentView(R.layout.activity_ocr);

        // Any exception while reading the extras finishes the screen before views are wired or the
        // image is loaded.
        try {
            Intent intent = getIntent();
            if(null != intent) {
                filePath = intent.getStringExtra("file_path");
                isFromAlbum = intent.getBooleanExtra("is_from_album",false);
                bookTag = intent.getParcelableExtra("book_tag");
                fromBookDetail = intent.getBooleanExtra("from_book_detail",false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return ;
        }
        initViews();
        recognizeImage();
        onKeyboardVisibilityChanged(true, -1);
    }

    private void initViews(){
        TextView tvLeftBack = (TextView) findViewById(R.id.tv_left_back);
        tvLeftBack.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.base_top_bar_back_ic), null, null, null);
        tvLeftBack.setOnClickListener(clickListener);
        imageView = (ImageView) findViewById(R.id.iv_ocr_image);
        recognizeButton = (TextView) findViewById(R.id.tv_ocr);
        recognizeButton.setOnClickListener(clickListener);
        nextStepView = (TextView) findViewById(R.id.tv_next_step);
        nextStepView.setOnClickListener(clickListener);
        resultEdit = (EditText) findViewById(R.id.et_result);
        resultEdit.addTextChangedListener(new OcrTextWatcher(this));
        imageScrollView = (ScrollView) findViewById(R.id.sv_image);
        ocrImageView = (OCRCustomImageView) findViewById(R.id.iv_image);
        tailorView = (TailorView) findViewById(R.id.tailorview_ocr);
        retryView = findViewById(R.id.tv_retry_orc);
        retryView.setOnClickListener(clickListener);
        retryView.setVisibility(View.GONE);
        editLayout = (LinearLayout) findViewById(R.id.linearLayout_ocr_edit);
    }

    private void recognizeImage() {
        // With no path nothing is loaded, and the screen stays without an image.
        if (filePath == null) {
            return;
        }
        String path = filePath;
        if (!path.startsWith("file://")) {
            path = "file://" + path;
        }
        recognizedText = new StringBuilder();
        BitmapCache.getInstance().loadImage(recognizedText,0,path,ocrImageCallback,-1,-1, 260,0);
    }

    final void showResultState(){
        editLayout.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        cropAndRecognize();
    }

    private final BitmapCache.ImageCallback ocrImageCallback = new OcrResultListener(this);

    private final View.OnClickListener clickListener = new OcrClickListener(this);

    /**
     * Disables the button and the crop box while a request is pending; they are re-enabled here
     * only when saving the crop fails.
     */
    final void cropAndRecognize(){
        recognizeButton.setText(R.string.ocr_recognizing);
        recognizeButton.setEnabled(false);
        tailorView.setDrapCropBoxEnable(false);
        // Only the vertical extent of the selection is used; each crop spans the full bitmap
        // width.
        RectF rectF  = tailorView.getSelectRect();
        Bitmap croppedBitmap =null;
        if(isFromAlbum){
            int viewHeight = imageScrollView.getHeight();
            int imageHeight = ocrImageView.getHeight();
            int startY = 0;
            int cropHeight = 0;
            // When the image is at least as tall as the scroll viewport, the selection top is in
            // viewport coordinates, so the scroll offset is added to get a position within the
            // image.
            if(imageHeight>=viewHeight){//image view can scroll
                startY = (int) (imageScrollView.getScrollY()+rectF.top);
                cropHeight = (int) rectF.height();
            }else{//image view can't scroll
                // A selection starting at or below the image's bottom edge has nothing to crop;
                // one that runs past the bottom is clipped to the image height.
                if(rectF.top>=imageHeight){
                    Toast.makeText(this, R.string.ocr_invalid_selection_area, Toast.LENGTH_SHORT).show();
                    return;
                }
                startY = (int) rectF.top;
                if(rectF.bottom >= imageHeight)
                    cropHeight = imageHeight-startY;
                else
                    cropHeight = (int) rectF.height();
            }
            int bitMapHeight = sourceBitmap.getHeight();
            // Converts view pixels to bitmap pixels with integer division: in a 500-pixel-tall
            // image view showing a 1000-pixel bitmap, startY 100 and height 150 become 200 and
            // 300.
            startY = startY*bitMapHeight/imageHeight;
            cropHeight = cropHeight*bitMapHeight/imageHeight;
            croppedBitmap = Bitmap.createBitmap(sourceBitmap,0, startY, sourceBitmap.getWidth(), cropHeight);
        }else{
            // Camera images are mapped against the ImageView height, with no scroll offset.
            int viewHeight = imageView.getHeight();
            int startY = (int) rectF.top;
            int cropHeight = (int) rectF.height();

            int bitMapHeight = sourceBitmap.getHeight();
            startY = startY*bitMapHeight/viewHeight;
            cropHeight = cropHeight*bitMapHeight/viewHeight;
            croppedBitmap = Bitmap.createBitmap(sourceBitmap,0, startY, sourceBitmap.getWidth(), cropHeight);
        }
        // This local filePath shadows the field, so the crop goes to a fresh temp path while the
        // source path is kept.
        String filePath = CacheManager.getTempImagePath();
        if(BitmapUtils.saveBitmap(croppedBitmap, filePath, Bitmap.CompressFormat.JPEG, getApplicationContext()))
            requestId = DataRepository.getInstance().requestOcrImage(filePath);
        else{
            Toast.makeText(this, R.string.ocr_analyze_fail, Toast.LENGTH_SHORT).show();
            recognizeButton.setText(R.string.ocr_start_recognize);
            recognizeButton.setEnabled(true);
            tailorView.setDrapCropBoxEnable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(cacheCallback);
    }

    /**
     * Created at construction, so it exists before onCreate registers it; the same instance is
     * removed in onDestroy.
     */
    private final ResponseCallback cacheCallback = new OcrCallback(this);
}

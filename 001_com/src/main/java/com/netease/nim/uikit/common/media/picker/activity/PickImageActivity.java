package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;

import java.util.ArrayList;

/**
 * 选图片：交给系统相册选取（可多选，最多 muti_select_size_limit 张），
 * 选好后以 "photo_list"（PhotoInfo 列表）返回给调用方。
 */
public class PickImageActivity extends Activity {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_MUTI_SELECT_MODE = "muti_select_mode";
    public static final String EXTRA_MUTI_SELECT_SIZE_LIMIT = "muti_select_size_limit";
    public static final String EXTRA_DONE_TEXT = "done_text";
    public static final String RESULT_PHOTO_LIST = "photo_list";

    private static final int REQUEST_PICK = 1;

    public static void start(Activity activity, int requestCode, int from, boolean multiSelect, int limit, int doneTextRes) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_MUTI_SELECT_MODE, multiSelect);
        intent.putExtra(EXTRA_MUTI_SELECT_SIZE_LIMIT, limit);
        intent.putExtra(EXTRA_DONE_TEXT, doneTextRes);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MUTI_SELECT_MODE, false));
            try {
                startActivityForResult(pick, REQUEST_PICK);
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int limit = getIntent().getIntExtra(EXTRA_MUTI_SELECT_SIZE_LIMIT, 1);
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        for (Uri uri : uris) {
            if (photos.size() >= limit) {
                break;
            }
            String path = pathOf(uri);
            if (path != null) {
                PhotoInfo info = new PhotoInfo();
                info.setAbsolutePath(path);
                info.setFilePath(path);
                info.setChoose(true);
                photos.add(info);
            }
        }
        Intent result = new Intent();
        result.putExtra(RESULT_PHOTO_LIST, photos);
        setResult(RESULT_OK, result);
        finish();
    }

    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

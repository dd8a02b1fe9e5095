/*
 * Background task that fetches the image of the activity's welfare banner through Glide and copies
 * the downloaded file to the path that CacheManager gives for that image URL. ReadBookCallback
 * starts it once a banner with a non-empty image URL arrives.
 */
package com.netease.snailread.activity;

import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.util.FileUtil2;
import com.netease.snailread.util.JsonUtils;

import java.io.File;

class CoverCacheTask extends AsyncTask
{
    final ReadBookCallback callback;

    protected Void cacheCover(Void... params)
    {
        try
        {
            // The requested size is 22dp converted to pixels, used for both width and height.
            int size = JsonUtils.dpToPx(callback.activity, 22F);
            // get() blocks until the download finishes, which is why this runs from doInBackground
            // and not on the UI thread.
            File file = Glide.with(callback.activity).load(callback.activity.adEntry.getImageUrl()).downloadOnly(size, size).get();
            if(file != null && file.exists())
            {
                String path = CacheManager.getCacheFilePath(callback.activity.adEntry.getImageUrl());
                JsonUtils.prepareFilePath(path);
                FileUtil2.copyFile(new File(path), file);
            }
        }
        catch(Exception exception) { }
        // Returns null whether or not the copy happened, since any exception above is caught and
        // ignored.
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return cacheCover((Void[])params);
    }

    CoverCacheTask(ReadBookCallback readBookCallback)
    {
        super();
        callback = readBookCallback;
    }
}

/*
 * Builds camera-capture and gallery-pick intents and turns their results into a local image file
 * path. Paths are fixed under CacheManager's temp directory, and cacheDir is created before either
 * intent is built. The camera writes to photo_big, which getPathFromIntent returns when the result
 * intent is null or resolution throws. Other results go through resolveImagePath, which reads the
 * MediaStore DATA column and maps document-provider image URIs to a media-store id lookup.
 */
package com.netease.snailread.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.netease.http.cache.CacheManager;

import java.io.File;


public class PhotoFileUtil {
	
	/**
	 * Evaluated at class load, so CacheManager must already be able to report its temp path.
	 */
	private static File cacheDir = new File(CacheManager.getTempPath());
	private static String photoPath = new File(cacheDir, "photo_big").getPath();
	private static String profilePath = new File(cacheDir, "profile").getPath();
	
	public static String getProfilePath() {
		return profilePath;
	}
	
	private static void ensureCacheDir() {
		if(!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	
	public static Intent createCameraIntent() {
		ensureCacheDir();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full image to photoPath instead of returning it in the result
		// intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		return intent;
	}
	public static Intent createPickIntent() {
		ensureCacheDir();
		Uri pathUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		return new Intent(Intent.ACTION_PICK, pathUri);
	}
	
	public static String getPathFromIntent(Context context, Intent data) {
		try {
			// A null result intent is taken to mean the camera wrote to photoPath.
			return data == null ? photoPath : resolveImagePath(context, data);
		} catch(Exception e) {
			return photoPath;
		}
	}
	
	public static String getPathFromUri(Context context, Intent data) {
		// Returns null for a null intent, a null URI, an empty cursor or a failed read. When the
		// query returns no cursor, the URI's own path is returned.
		String result = null;
		if(null != data) {
			Uri uri = data.getData();
			if(null != uri) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
				try {
					if(null != cursor) {
						if(cursor.moveToFirst()) { 
							result = cursor.getString(0);
						}
					} else {
						result = uri.getPath();
					}
				} catch(Exception e) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return result;
	}
	
	private static String resolveImagePath(Context context, Intent data) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		String imagePath = null;
		Uri mediaUri = data.getData();

		Cursor cursor = context.getContentResolver().query(mediaUri, filePathColumn, null, null, null);
		try {
			if (cursor == null) {
				// With no cursor, the URI's path is used as the file path.
				imagePath = mediaUri.getPath();
			} else if(mediaUri.toString().
					contains("content://com.android.providers.media.documents/document/image")) {
				//Convert "content://com.android.providers.media.documents/document/image:123"
				//or "content://com.android.providers.media.documents/document/image%3A123" to correct Uri: "content://media/external/images/media/123"
				String id = Uri.decode(mediaUri.toString());
				// For ".../document/image:123" the text after the last colon is "123", which is
				// then looked up by _id in external images.
				id = id.substring(id.lastIndexOf(":") + 1); // now id is: "123"
				Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						filePathColumn, " _id = ?", new String[] { id }, null);
				try {
					if (imageCursor.moveToFirst()) { 
						imagePath = imageCursor.getString(0);
					}
				} catch(Exception e) {
				} finally {
					if (imageCursor != null) {
						imageCursor.close();
					}
				}
			} else {
				if(cursor.moveToFirst()) { 
					imagePath = cursor.getString(0);
				}
			}
		} catch(Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Null when nothing was found or an exception occurred.
		return imagePath;
	}
}

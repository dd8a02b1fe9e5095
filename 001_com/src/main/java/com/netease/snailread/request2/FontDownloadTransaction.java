/*
 * Loads the font list and downloads single fonts, with the work chosen by the type the factory
 * sets. For a list (2950), execute first posts the fonts already stored by FontDao, then requests
 * the server list; onSuccess merges that list into the database and posts the sorted result. For a
 * download (2951), execute adds a resource child for fontPath. onChildSuccess then unzips the
 * loaded file into the font directory and marks the font downloaded in FontDao. fontId and
 * fontPath are set only by createFontDownload and are read when the download child reports back.
 */
package com.netease.snailread.request2;

import com.netease.common.Logger;
import com.netease.http.task.ResultTask;
import com.netease.snailread.database.FontDao;
import com.netease.snailread.font.FontInfo;
import com.netease.snailread.font.FontManager;
import com.netease.snailread.bitmap.JsonObjectTask;
import com.netease.snailread.bitmap.LoadedImage;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestGroup;
import com.netease.snailread.bitmap.ResourceTransaction;
import com.netease.snailread.util.FileUtils;
import com.netease.util.ZipUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FontDownloadTransaction extends RequestGroup {

    /**
     * Set only for the download type; results and failures of the download echo fontId back to the
     * caller.
     */
    private long fontId;
    private String fontPath;

    protected FontDownloadTransaction(int type) {
        super(type);
    }

    public static FontDownloadTransaction createFontList() {
        return new FontDownloadTransaction(2950);
    }

    public static FontDownloadTransaction createFontDownload(long fontId, String fontPath) {
        FontDownloadTransaction task = new FontDownloadTransaction(2951);
        task.fontId = fontId;
        task.fontPath = fontPath;
        return task;
    }

    @Override
    public void execute() {
        switch (getType()) {
            case 2950:
                Map<Long, FontInfo> dbMap = FontDao.queryAll();
                List<FontInfo> cachedFonts;
                // The cached list is posted at once with TRUE as its first value; a null or empty
                // table gives null rather than an empty list.
                if (dbMap == null || dbMap.size() <= 0) {
                    cachedFonts = null;
                } else {
                    cachedFonts = new ArrayList<>(dbMap.values());
                }
                postResult(0, new ParamBundle(Boolean.TRUE, cachedFonts));
                // The server list follows through onSuccess, which posts a second result for the
                // same list request.
                notifyResult(com.netease.snailread.request.api.ApiRequest.get("/extra/font.json"));
                break;

            case 2951:
                addChild(ResourceTransaction.createEpubFull(fontPath));
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(int statusCode, Object data) {
        // Anything that is not a JSONObject is reported as a failure with code 0 and no data.
        if (data == null || !(data instanceof JSONObject)) {
            onFailure(0, null);
            return;
        }

        // 处理结果返回
        JSONObject json = (JSONObject) data;
        switch (getType()) {
            case 2950:
                JSONArray fontArray = json.optJSONArray("fonts");
                // Keyed by id in server order; if the array repeats an id, the later entry wins,
                // and entries that FontInfo.parseFromJson turns into null are dropped.
                Map<Long, FontInfo> dataMap = new LinkedHashMap<>();
                if (fontArray != null) {
                    for (int i = 0; i < fontArray.length(); i++) {
                        JSONObject obj = fontArray.optJSONObject(i);
                        FontInfo font = FontInfo.parseFromJson(obj);
                        if (font != null) {
                            dataMap.put(font.getId(), font);
                        }
                    }
                }

                // 合并本地字体
                Map<Long, FontInfo> dbMap = FontDao.queryAll();
                if (dbMap == null) {
                    dbMap = new LinkedHashMap<>();
                }

                boolean isChange = false;
                // Ids to delete are gathered first and removed afterwards, because removing from
                // dbMap while iterating its keySet view would throw
                // ConcurrentModificationException.
                List<Long> deleteIdList = new ArrayList<>();
                Set<Long> dbIds = dbMap.keySet();
                // 删除本地不在服务端的字体（已下载的除外）
                for (long dbId: dbIds) {
                    // A downloaded font stays in the database even when the server no longer lists
                    // it. Example: db holds 1 (downloaded) and 2 (not), server sends only 3; only
                    // 2 is deleted.
                    if (!dataMap.containsKey(dbId) && !dbMap.get(dbId).isDownloaded()) {
                        deleteIdList.add(dbId);
                    }
                }
                for (long deleteId: deleteIdList) {
                    FontDao.deleteById(deleteId);
                    dbMap.remove(deleteId);
                    isChange = true;
                }
                // 同步改变过的数据
                Set<Long> dataIds = dataMap.keySet();
                for (long dataId: dataIds) {
                    if (dbMap.containsKey(dataId)) {
                        FontInfo srcFont = dbMap.get(dataId);
                        FontInfo desFont = dataMap.get(dataId);
                        // A changed zip URL makes the local files stale: the stored font takes the
                        // new URL and is marked not downloaded, keeping its other stored fields.
                        if (!srcFont.getZipUrl().equals(desFont.getZipUrl())) {
                            srcFont.setZipUrl(desFont.getZipUrl());
                            srcFont.setDownloaded(false);
                            FontDao.updateFont(srcFont);
                            isChange = true;
                        }
                    } else {
                        // Ids the server lists for the first time go into both the map and the
                        // table.
                        dbMap.put(dataId, dataMap.get(dataId));
                        FontDao.insertFont(dataMap.get(dataId));
                        isChange = true;
                    }
                }

                // The list holds server fonts plus kept downloaded ones in ascending id order;
                // continuing the example above, it is [1, 3] with isChange true, since a row was
                // deleted and one inserted.
                List<FontInfo> fontList = new ArrayList<>(dbMap.values());
                Collections.sort(fontList, new FontIdComparator());
                postResult(0, new ParamBundle(isChange, fontList));
                break;

            default:
                break;
        }
    }

    @Override
    public void onChildSuccess(int code, int type, int serial, Object data) {
        switch (type) {
            case 124:
                // Only a LoadedImage is unzipped; any other data is reported as a failure for
                // fontId.
                if (data != null && data instanceof LoadedImage) {
                    LoadedImage image = (LoadedImage) data;
                    if (image.loader != null) {
                        try {
                            // The directory is derived from fontPath and created before unzipping,
                            // so unzipAll has somewhere to write.
                            String fontDir = FontManager.getFontDir(fontPath);

                            // 确保字体目录已被创建
                            FileUtils.ensureDirectory(fontDir);

                            // 解压字体文件到字体目录
                            String result = ZipUtil.unzipAll(image.loader, fontDir);
                            // unzipAll signals failure with null; only a non-null result marks the
                            // font downloaded and posts fontId with fontPath.
                            if (result != null) {
                                FontDao.updateDownloaded(fontId, true);
                                postResult(0, new ParamBundle(fontId, fontPath));
                            } else {
                                Logger.error("SrFontDownloadTransaction", "" + fontId);
                                postStatus(code, fontId);
                            }
                        } catch (Exception e) {
                            Logger.error("SrFontDownloadTransaction", "" + e.getMessage());
                            postStatus(code, fontId);
                        }
                    }
                } else {
                    postStatus(code, fontId);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onChildError(int code, int type, int serial, Object data) {
        switch (type) {
            case 124:
                // A failed download child reports its code together with fontId, so the caller can
                // tell which font failed.
                postStatus(code, fontId);
                break;

            default:
                break;
        }
    }

    @Override
    public ResultTask newTask(Object result, int mode, int code) {
        // Each result is wrapped in a JsonObjectTask bound to this group.
        return new JsonObjectTask(this, result, mode, code);
    }
}

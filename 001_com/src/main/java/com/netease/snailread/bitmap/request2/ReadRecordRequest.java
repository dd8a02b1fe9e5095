package com.netease.snailread.bitmap.request2;

import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.database.ReadLeftTimeDao;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.ExpirableFlag;
import com.netease.snailread.entity.ReadRecord;
import com.netease.snailread.entity.TimeRange;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Read time: the time left today kept on the device (800 read, 802 write), the reading records
 * synced to the server (811), the free-time quota (806), the free time granted (810) and the
 * welfare banners for gaining free time (812). A time left is a TimeRange of (day start, time
 * left, end of the bought period), in JSON "timestamp", "leftTime", "tradeEndTimestamp".
 */
public class ReadRecordRequest extends RequestBase {
    private String account;
    private long timestamp;
    private ReadRecord record;
    private TimeRange range;
    private String key;

    protected ReadRecordRequest(int type) {
        super(type);
    }

    /** The time left stored on the device for the account and day; posts a TimeRange or null. */
    public static ReadRecordRequest recordReadTime(String account, long dayStart) {
        ReadRecordRequest request = new ReadRecordRequest(800);
        request.account = account;
        request.timestamp = dayStart;
        return request;
    }

    /** Sends a reading record (null for none) and gets back the server's and the device's time left. */
    public static ReadRecordRequest saveRecord(String account, ReadRecord record) {
        ReadRecordRequest request = new ReadRecordRequest(811);
        request.account = account;
        request.record = record;
        return request;
    }

    /** Stores the time left on the device, replacing the day's earlier value. */
    public static ReadRecordRequest saveRange(String account, TimeRange range) {
        ReadRecordRequest request = new ReadRecordRequest(802);
        request.account = account;
        request.range = range;
        return request;
    }

    /** The quota of free time the user may still claim. */
    public static ReadRecordRequest listRecords() {
        return new ReadRecordRequest(806);
    }

    /** The welfare banners of the given kind ("GainFreeTime"). */
    public static ReadRecordRequest deleteRecords(String key) {
        ReadRecordRequest request = new ReadRecordRequest(812);
        request.key = key;
        return request;
    }

    /** Claims the day's free time. */
    public static ReadRecordRequest fetchRecords(String account) {
        ReadRecordRequest request = new ReadRecordRequest(810);
        request.account = account;
        return request;
    }

    /** Sends a reading record without waiting for anyone to read the answer. */
    public static ReadRecordRequest updateRecord(String account, ReadRecord record) {
        return saveRecord(account, record);
    }

    @Override
    public void execute() {
        ApiRequest request = null;
        switch (getType()) {
            case 800:
                postResult(0, ReadLeftTimeDao.findLeftTime(timestamp, account));
                finish();
                return;
            case 802:
                if (range != null) {
                    if (ReadLeftTimeDao.hasLeftTime(range.getStart(), account)) {
                        ReadLeftTimeDao.updateLeftTime(range, account);
                    } else {
                        ReadLeftTimeDao.insertLeftTime(range, account);
                        ReadLeftTimeDao.deleteOtherTimestamps(range.getStart(), account);
                    }
                }
                postResult(0, null);
                finish();
                return;
            case 806:
                request = ApiRequest.get("/readtime/quota.json");
                break;
            case 810:
                request = ApiRequest.post("/readtime/free/get.json");
                break;
            case 811:
                request = ApiRequest.postJson("/readtime/sync.json");
                JSONArray records = new JSONArray();
                if (record != null) {
                    records.put(record.toJson());
                }
                request.setBody(records.toString());
                break;
            case 812:
                request = ApiRequest.get("/readtime/welfare.json");
                request.addQueryParam("type", key);
                break;
        }
        if (request != null) {
            notifyResult(request);
        }
    }

    static TimeRange toRange(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new TimeRange(json.optLong("timestamp"), json.optLong("leftTime"), json.optLong("tradeEndTimestamp"));
    }

    @Override
    protected void onSuccess(int code, Object result) {
        JSONObject json = result instanceof JSONObject ? (JSONObject) result : null;
        switch (getType()) {
            case 806: {
                JSONObject quota = json != null ? json.optJSONObject("freeTime") : null;
                postResult(0, quota == null ? null : new ExpirableFlag(quota.optLong("createTime"),
                        quota.optLong("endTime"), quota.optLong("lastTime"), quota.optBoolean("enabled")));
                break;
            }
            case 810:
            case 811:
                if (json == null) {
                    postResult(0, null);
                } else {
                    postResult(0, new ParamBundle(toRange(json.optJSONObject("leftTime")),
                            toRange(json.optJSONObject(getType() == 810 ? "payTime" : "deviceTime"))));
                }
                break;
            case 812: {
                List<BannerEntity> banners = new ArrayList<BannerEntity>();
                JSONArray array = json != null ? json.optJSONArray("banners") : null;
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        banners.add(new BannerEntity(array.optJSONObject(i)));
                    }
                }
                postResult(0, banners);
                break;
            }
        }
    }
}

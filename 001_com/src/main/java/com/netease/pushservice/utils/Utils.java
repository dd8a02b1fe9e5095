package com.netease.pushservice.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.event.EventType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * 推送的公用方法：消息 id、设备 uuid、服务版本、主题与消息 JSON 的拼装、事件表。
 */
public class Utils {
    private static final Random random = new Random();

    /**
     * 各种消息里按顺序给出的值的字段名
     */
    private static final Map<MessageType, String[]> FIELDS = new HashMap<MessageType, String[]>();

    static {
        FIELDS.put(MessageType.verify, new String[]{"sdkKey", "port"});
        FIELDS.put(MessageType.uninstall, new String[]{"uuid"});
        FIELDS.put(MessageType.reconnect2, new String[]{"uuid", "broadcast", "attachment", "users", "network", "ip"});
        FIELDS.put(MessageType.ack, new String[]{"user", "types", "lastReceiveTime"});
        FIELDS.put(MessageType.register, new String[]{"uuid", "model", "os", "sdkVersion", "domain", "token", "msgId"});
        FIELDS.put(MessageType.reg_bind, new String[]{"debug", "user", "uuid", "specifyTime", "msgId", "signature", "token", "packageName", "serviceVersion"});
        FIELDS.put(MessageType.bind, new String[]{"uuid", "model", "os", "sdkVersion", "nonce", "token", "msgId", "user", "specifyTime", "signature", "packageName", "serviceVersion"});
        FIELDS.put(MessageType.cancel_bind, new String[]{"user", "msgId", "uuid"});
        FIELDS.put(MessageType.ordinary, new String[]{"msgId", "domain", "uuid"});
        FIELDS.put(MessageType.reportInfo, new String[]{"msgId", "domain", "uuid"});
    }

    public static String generateMsgId(MessageType type) {
        return type + "_" + System.currentTimeMillis() + "_" + random.nextInt(100000);
    }

    /**
     * 设备 uuid，第一次生成后保存
     */
    public static String generateUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
        String uuid = prefs.getString("NETEASE_UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("NETEASE_UUID", uuid).commit();
        }
        return uuid;
    }

    /**
     * 提供推送服务的应用包名：本应用
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 本应用中推送服务的版本（NetEasePushMessageService_V1 为 1）；没有声明该服务时为 0
     */
    public static int getServiceVersion(Context context) {
        try {
            ComponentName name = new ComponentName(context, "com.netease.pushservice.core.NetEasePushMessageService_V1");
            if (context.getPackageManager().getServiceInfo(name, 0) != null) {
                return 1;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * 设备上是否有比本服务（V1）更新的推送服务：只有本应用的服务，没有更新的
     */
    public static boolean hasLargerVersionService(Context context) {
        return getServiceVersion(context) > 1;
    }

    public static String transformTopic(MessageType type, String domain) {
        return domain + "/" + type;
    }

    /**
     * 发给服务器的消息：{"type":..., 各字段..., "ext": map, "ids": set}
     */
    public static String transformJSONData(MessageType type, Map map, Set<String> set, String... values) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.toString());
            String[] fields = FIELDS.get(type);
            for (int i = 0; values != null && i < values.length; i++) {
                String field = fields != null && i < fields.length ? fields[i] : (fields == null && i == 0 ? "code" : "v" + i);
                json.put(field, values[i]);
            }
            if (map != null) {
                json.put("ext", new JSONObject(map));
            }
            if (set != null) {
                json.put("ids", new JSONArray(set));
            }
        } catch (JSONException e) {
            LogUtil.e("Utils", "transform json failed", e);
        }
        return json.toString();
    }

    public static String getHttpResponse(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static int getRandomNum(int bound) {
        return bound <= 0 ? 0 : random.nextInt(bound);
    }

    /**
     * 0 到 max 毫秒之间的随机等待时间
     */
    public static int randomWaitTime(int max) {
        return max <= 0 ? 0 : random.nextInt(max);
    }

    public static void addEvent(Map<Context, List<EventHandler>> map, Context context, EventHandler handler) {
        List<EventHandler> list = map.get(context);
        if (list == null) {
            list = new ArrayList<EventHandler>();
            map.put(context, list);
        }
        list.add(handler);
    }

    public static void processEvent(Map<Context, List<EventHandler>> map, EventType type) {
        List<EventHandler> all = new ArrayList<EventHandler>();
        for (List<EventHandler> list : map.values()) {
            all.addAll(list);
        }
        for (EventHandler handler : all) {
            handler.processEvent(new Event(type, type.toString(), null));
        }
    }
}

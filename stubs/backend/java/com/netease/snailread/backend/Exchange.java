package com.netease.snailread.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's servers: one request as the stand-in received it (through the proxy, a
 * CONNECT tunnel, or a /batch entry), with its parameters gathered from the query, a form body,
 * the text parts of a multipart body and the fields of a JSON body, and the answer being built.
 */
public final class Exchange {
    public final String method;
    public final String scheme;
    public final String host;
    public final String path;
    public final String query;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final byte[] body;
    /** first value of each parameter, in the order received */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** the file parts of a multipart body */
    public final List<Part> files = new ArrayList<>();

    int status = 200;
    String contentType = "application/json;charset=utf-8";
    byte[] answer = new byte[0];
    final Map<String, String> answerHeaders = new LinkedHashMap<>();

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public Exchange(String method, String scheme, String host, String target, Map<String, String> headers, byte[] body) {
        this.method = method.toUpperCase(Locale.ROOT);
        this.scheme = scheme;
        this.host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                this.headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
            }
        }
        this.body = body == null ? new byte[0] : body;
        int q = target.indexOf('?');
        this.path = q < 0 ? target : target.substring(0, q);
        this.query = q < 0 ? "" : target.substring(q + 1);
        parseForm(query);
        readBody();
    }

    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON (object or array), or null when it is not JSON. */
    public Object bodyJson() {
        String text = bodyText().trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text);
            }
        } catch (Exception e) {
            // not JSON
        }
        return null;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    public long longParam(String name, long fallback) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /** A comma-separated parameter as a list; empty when missing. */
    public List<String> listParam(String name) {
        List<String> list = new ArrayList<>();
        String v = params.get(name);
        if (v != null) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    public void json(Object json) {
        contentType = "application/json;charset=utf-8";
        answer = String.valueOf(json).getBytes(StandardCharsets.UTF_8);
    }

    public void bytes(String type, byte[] data) {
        contentType = type;
        answer = data;
    }

    public void status(int code) {
        status = code;
    }

    public int getStatus() {
        return status;
    }

    public String answerText() {
        return new String(answer, StandardCharsets.UTF_8);
    }

    /** What a test or the log shows for this request. */
    public JSONObject describe() {
        JSONObject o = new JSONObject();
        try {
            o.put("method", method);
            o.put("url", scheme + "://" + host + path + (query.isEmpty() ? "" : "?" + query));
            o.put("params", new JSONObject(params));
            o.put("contentType", header("content-type"));
            o.put("size", body.length);
            JSONArray fs = new JSONArray();
            for (Part p : files) {
                JSONObject f = new JSONObject();
                f.put("name", p.name);
                f.put("fileName", p.fileName);
                f.put("contentType", p.contentType);
                f.put("size", p.data.length);
                fs.put(f);
            }
            o.put("files", fs);
            o.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            // only strings and numbers go in
        }
        return o;
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            k = decode(k);
            v = decode(v);
            if (!params.containsKey(k)) {
                params.put(k, v);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void readBody() {
        if (body.length == 0) {
            return;
        }
        String type = header("content-type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        String first = bodyText().trim();
        boolean jsonText = first.startsWith("{") || first.startsWith("[");
        if (lower.startsWith("application/x-www-form-urlencoded") && !jsonText) {
            parseForm(bodyText());
        } else if (lower.startsWith("multipart/")) {
            parseMultipart(type);
        } else {
            Object json = bodyJson();
            if (json instanceof JSONObject) {
                JSONObject o = (JSONObject) json;
                for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    Object v = o.opt(k);
                    if (!params.containsKey(k) && v != null && !(v instanceof JSONObject) && !(v instanceof JSONArray)) {
                        params.put(k, String.valueOf(v));
                    }
                }
            } else if (json == null && type == null) {
                // a raw body with no type may still be a form
                String text = bodyText();
                if (text.contains("=") && !text.contains("\n") && !text.contains(" ")) {
                    parseForm(text);
                }
            }
        }
    }

    private void parseMultipart(String type) {
        int b = type.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.indexOf('"', 1));
        }
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the delimiter
            byte[] data = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    fileName = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    partType = line.substring(13).trim();
                }
            }
            if (fileName != null) {
                files.add(new Part(name, fileName, partType, data));
            } else if (name != null && !params.containsKey(name)) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String line, String name) {
        String l = line.toLowerCase(Locale.ROOT);
        int i = l.indexOf("; " + name + "=\"");
        if (i < 0) {
            i = l.indexOf(";" + name + "=\"");
            if (i < 0) {
                return null;
            }
            i += 1;
        } else {
            i += 2;
        }
        int s = i + name.length() + 2;
        int e = line.indexOf('"', s);
        return e < 0 ? null : line.substring(s, e);
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The url of a /batch entry: the app sends POST entries' urls Base64-encoded. */
    static String batchUrl(String url) {
        if (url == null) {
            return "";
        }
        if (url.startsWith("/") || url.startsWith("http")) {
            return url;
        }
        try {
            return new String(Base64.getDecoder().decode(url.trim()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            try {
                return new String(Base64.getMimeDecoder().decode(url), StandardCharsets.UTF_8);
            } catch (Exception e2) {
                return url;
            }
        }
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

package com.netease.pushservice.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * 推送服务的数据文件（如 uninstall.dat、local_ip.dat、register_domain.dat），放在外部存储的
 * netease/pushservice 目录下，同一设备上的各应用共用。属性文件按 key=value 保存，值文件一行一个。
 */
public class FileUtil {
    private static File root;

    public static synchronized void setRoot(File dir) {
        root = dir;
    }

    private static synchronized File file(String name) {
        if (root == null) {
            root = new File(Environment.getExternalStorageDirectory(), "netease/pushservice");
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        return new File(root, name);
    }

    public static boolean dataFileExists(String name) {
        return file(name).exists();
    }

    public static boolean deleteFile(String name) {
        return file(name).delete();
    }

    private static Properties load(String name) {
        Properties properties = new Properties();
        File f = file(name);
        if (f.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(f);
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(in);
            }
        }
        return properties;
    }

    public static synchronized String getProperty(String name, String key) {
        return load(name).getProperty(key);
    }

    public static synchronized void writeProperty(String name, String key, String value) {
        if (key == null || value == null) {
            return;
        }
        Properties properties = load(name);
        properties.setProperty(key, value);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file(name));
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public static synchronized Set<String> getValues(String name) {
        Set<String> values = new LinkedHashSet<String>();
        File f = file(name);
        if (!f.exists()) {
            return values;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(f));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    values.add(line.trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(reader);
        }
        return values;
    }

    public static synchronized void writeValue(String name, String value) {
        if (value == null || getValues(name).contains(value)) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file(name), true);
            writer.write(value + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(writer);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}

/*
 * File helpers built on java.io. Path-string methods convert through toFile, which maps paths
 * StringUtil.isEmpty accepts to null, so the File-based methods treat them as absent. writeObject
 * serializes an object through GZIP, XORs the first bytes and writes the file; readObject reads
 * it, undoes the XOR with the same helper, then unzips and deserializes, so the two must stay in
 * step. writeStream and readToStream share a 1024-byte copy loop and pass their streams to
 * IoUtil.closeQuietly, and the size helpers return -1 for missing targets.
 */
package com.netease.snailread.util;

import android.text.TextUtils;

import com.netease.common.StringUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileUtil2 {

    /**
     * 通过前置一个点，来将隐藏文件
     * 
     * @param path 文件路径
     * @return 新文件路径
     */
    public static String hideFileName(String path) {
        // A null or empty path is returned unchanged.
        if (path == null || path.length() == 0) {
            return path;
        }
        File file = new File(path);
        // A dot goes in after the last slash: "/a/b/c.txt" becomes "/a/b/.c.txt", a bare "c.txt"
        // (lastSlash -1, dir 0) becomes ".c.txt", and a path ending in a slash is left as is.
        int lastSlash = path.lastIndexOf("/");
        int dir = lastSlash + 1;
        if (dir < path.length()) {
            path = path.substring(0, dir) + "." + path.substring(dir);
            if (file.exists()) {
                // The rename result is not checked, so the new path is returned even when the file
                // was missing or the rename failed.
                file.renameTo(new File(path));
            }
        }
        return path;
    }

    /**
     * 把字节数组写入文件
     * 
     * @param path 文件路径
     * @param append 是否追加
     * @param bytes 数据
     * @return 是否写入成功
     **/
    public static boolean writeBytes(String path, boolean append, byte[] bytes) {
        // Creates missing parent directories and the file, then writes or appends the bytes; any
        // exception, such as from a path without a parent or from null bytes, gives false.
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file, append);
            fos.write(bytes);
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void startFileCheck() {
        try {
            // Runs FileCheckTask on a new thread so the storage check and logging do not block the
            // caller; a failure to start the thread is ignored.
            new Thread(new FileCheckTask()).start();
        }catch (Exception e){
        }
    }

    /**
     * 将对象存储到文件中
     * 
     * @param obj
     * @param path
     */
    public static void writeObject(Object obj, String path) {
        // A null object or empty path writes nothing.
        if (TextUtils.isEmpty(path) || obj == null) {
            return;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(buffer);
            ObjectOutputStream oos = new ObjectOutputStream(gzip);
            oos.writeObject(obj);
            // Closing the object stream also finishes the GZIP stream, which writes its trailer;
            // toByteArray must come after this or the buffer would hold an incomplete archive.
            oos.flush();
            oos.close();
            gzip.close();
            buffer.close();
            byte[] out = buffer.toByteArray();

            // 对开头的一部分字节做异或混淆
            obfuscate(out);

            File file = new File(path);
            // Parent directories are made only when the file is new; an existing file is
            // overwritten, not appended to.
            if (!file.exists()) {
                File parent = file.getParentFile();
                parent.mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(out);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件中读取对象
     * 
     * @param path
     */
    public static Object readObject(String path) {
        // Returns null for an empty path, a missing file, a read or format error, or an unknown
        // class.
        Object result = null;
        if (TextUtils.isEmpty(path)) {
            return result;
        }
        try {
            FileInputStream fis = new FileInputStream(path);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
            byte[] buff = new byte[1024];
            int i = 0;
            while ((i = fis.read(buff)) != -1) {
                buffer.write(buff, 0, i);
            }
            buffer.close();
            fis.close();
            byte[] gzippedBytes = buffer.toByteArray();
            // 还原开头被异或混淆的字节
            obfuscate(gzippedBytes);
            ByteArrayInputStream baos = new ByteArrayInputStream(gzippedBytes);
            GZIPInputStream gin = new GZIPInputStream(baos);
            ObjectInputStream ois = new ObjectInputStream(gin);
            result = ois.readObject();
            ois.close();
            gin.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * XORs in place the first 30 bytes, or all of them if the array is shorter, with a fixed mask:
     * a 10-byte array changes entirely, a 100-byte one only in bytes 0 to 29, and null is ignored.
     */
    private static void obfuscate(byte[] out) {
        if (out == null) {
            return;
        }
        final int obfuscateLength = 30;
        final int byte_value = 0xd2;
        int obfuscateNum = out.length > obfuscateLength ? obfuscateLength : out.length;
        for (int i = 0; i < obfuscateNum; i++) {
            out[i] = (byte) (out[i] ^ byte_value);
        }
    }

    public static File toFile(String path) {
        return StringUtil.isEmpty(path) ? null : new File(path);
    }

    public static boolean pathExists(String path) {
        return fileExists(toFile(path));
    }

    public static boolean fileExists(File file) {
        return (file != null) && file.exists();
    }

    public static boolean isExistingDir(File dir) {
        return fileExists(dir) && dir.isDirectory();
    }

    public static boolean isExistingFile(File file) {
        return fileExists(file) && file.isFile();
    }

    /**
     * True when dir already is a directory or mkdirs creates it; an existing plain file at that
     * path gives false.
     */
    public static boolean ensureDir(File dir) {
        return (dir != null) && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean ensureFile(String filePath) {
        return ensureFile(toFile(filePath));
    }

    /**
     * An existing entry counts only if it is a plain file; otherwise the parent directory is
     * ensured and the file created, and createNewFile gives false if something appears at the path
     * in between.
     */
    public static boolean ensureFile(File file) {
        boolean res = false;
        if (file != null) {
            if (file.exists()) {
                res = file.isFile();
            } else if (ensureDir(file.getParentFile())) {
                try {
                    res = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * @param from 原文件
     * @param to 新文件
     * @param deleteFrom 拷贝完成后是否删除原文件
     */
    private static boolean copyFileWithCheck(File from, File to, boolean deleteFrom) {
        // Rejects a missing or non-file source and, so nothing is overwritten, any existing plain
        // file at the destination.
        if (from == null || to == null) {
            return false;
        }
        if (!from.exists() || !from.isFile()) {
            return false;
        }
        if (to.exists() && to.isFile()) {
            return false;
        }
        if (!ensureDir(to.getParentFile())) {
            return false;
        }
        try {
            // The new FileInputStream goes to writeStream, which hands it to IoUtil.closeQuietly;
            // when deleteFrom is set, success also requires the source to be deleted.
            if (writeStream(to, new FileInputStream(from), false)) {
                return !deleteFrom || deleteFile(from);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Arguments are destination first, then source, the reverse of copyFileWithCheck.
     */
    public static boolean copyFile(String to, String from) {
        return copyFile(toFile(to), toFile(from));
    }

    /**
     * @param to 新文件
     * @param from 原文件
     */
    public static boolean copyFile(File to, File from) {
        return copyFileWithCheck(from, to, false);
    }

    public static boolean deleteFile(File file) {
        // A missing file counts as deleted; an existing directory is never deleted and gives
        // false.
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    public static boolean writeStream(String filePath, InputStream in, boolean append) {
        return writeStream(toFile(filePath), in, append);
    }

    public static boolean writeStream(File file, InputStream in, boolean append) {
        // ensureFile creates the target and its parents first; a null argument or an existing
        // directory gives false.
        if (file != null && in != null && ensureFile(file)) {
            BufferedOutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(file, append));
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, len);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both the caller's input stream and the output go to IoUtil.closeQuietly here, on
                // success and failure alike.
                IoUtil.closeQuietly(in, out);
            }
        }
        return false;
    }

    /**
     * Null for a null or missing file or a read error; the stream is handed on to readToStream,
     * which passes it to IoUtil.closeQuietly.
     */
    public static byte[] readBytes(File file) {
        byte[] result = null;
        if (file != null) {
            try {
                FileInputStream fis = new FileInputStream(file);
                result = readAllBytes(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static long sizeOfPath(String dirPath) {
        return dirSize(toFile(dirPath));
    }

    /**
     * Sums file lengths recursively: a directory with a 100-byte file and a subdirectory holding a
     * 50-byte file gives 150. Returns -1 when dir is not an existing directory and 0 for an empty
     * or unlistable one.
     */
    public static long dirSize(File dir) {
        if (!isExistingDir(dir)) {
            return -1;
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (null == files || 0 == files.length) {
            return size;
        }
        long len;
        for (File f : files) {
            if (f.isDirectory()) {
                len = dirSize(f);
            } else {
                len = f.length();
            }
            size += len;
        }
        return size;
    }

    /**
     * 获取文件的字节数
     * 
     * @param filePath 文件路径
     * @return 文件的长度(字节数重), 读取出错或则文件路径不对时返回-1
     */
    public static long fileSize(String filePath) {
        return fileSize(toFile(filePath));
    }

    /**
     * -1 for a null, missing or directory target.
     */
    public static long fileSize(File file) {
        return !isExistingFile(file) ? -1 : file.length();
    }

    private static byte[] readAllBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream o = readToStream(in);
        return o != null ? o.toByteArray() : null;
    }

    /**
     * Copies into memory in 1024-byte chunks and hands in to IoUtil.closeQuietly in finally; a
     * read error gives null.
     */
    private static ByteArrayOutputStream readToStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }
            return out;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(in);
        }
        return null;
    }

    private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F' };

    /**
     * Text after the last File.separator; a path without one, or one StringUtil.isEmpty accepts,
     * comes back unchanged.
     */
    public static String getFileName(String filePath) {
        String fileName = filePath;

        if (!StringUtil.isEmpty(filePath)) {
            int pos = filePath.lastIndexOf(File.separator);
            if (pos != -1) {
                fileName = filePath.substring(pos + 1);
            }
        }
        return fileName;
    }

    /**
     * Drops the directory part and the last extension: "a/b/c.tar.gz" gives "c.tar", while a dot
     * before the last separator, as in "a.b/c", is not an extension, so that gives "c"; input
     * StringUtil.isEmpty accepts is returned as is.
     */
    public static String getFileBaseName(String filePath) {
        String fileBaseName = filePath;
        if (!StringUtil.isEmpty(filePath)) {
            int pos = filePath.lastIndexOf('.');
            int pos_dir = filePath.lastIndexOf(File.separator);
            if (pos_dir == -1) {
                if (pos != -1) {
                    fileBaseName = filePath.substring(0, pos);
                }
            } else {
                if (pos == -1 || pos_dir > pos) {
                    fileBaseName = filePath.substring(pos_dir + 1);
                } else {
                    fileBaseName = filePath.substring(pos_dir + 1, pos);
                }
            }
        }
        return fileBaseName;
    }

    /**
     * Text after the last dot when that dot follows the last separator: "a/b/c.tar.gz" gives "gz"
     * and "a.b/c" gives ""; null stays null.
     */
    public static String getFileExtension(String filePath) {
        String extension = filePath;
        if (!StringUtil.isEmpty(filePath)) {
            int pos = filePath.lastIndexOf('.');
            int pos_dir = filePath.lastIndexOf(File.separator);
            if (pos != -1 && pos_dir < pos) {
                extension = filePath.substring(pos + 1);
            } else {
                extension = "";
            }
        }
        return extension;
    }

    public static boolean exists(String path) {
        return pathExists(path);
    }

    /** "a/b/c.jpg" gives "c". */
    public static String getNameWithoutExtension(String path) {
        return getFileBaseName(getFileName(path));
    }
}

/*
 * Static helpers for files: making, testing, deleting and renaming paths; measuring sizes and
 * formatting them with units; reading and writing UTF-8 text in plain paths or the app's private
 * files; writing random-content files; and checking an MD5. Some methods hand off to
 * com.weldevel.base.utils.FileUtil. The methods that open streams print any IOException and return
 * false or null instead of throwing. They close their stream in a finally block through close().
 */
package com.valrirel.fangyan.core.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Random;

/**
 * 文件操作
 */
public class FileUtil {

    /**
     * Creates the folder and its parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        return com.weldevel.base.utils.FileUtil.createDir(path);
    }

    public static boolean isFileExist(String path) {
        // A null path counts as absent, so the File constructor is never reached with null.
        return path != null && new File(path).exists();
    }

    /**
     * Deletes one file; false when there was none or it could not be deleted.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // isFile() keeps this from touching folders; deleteFolder removes those.
        return file.isFile() && file.delete();
    }

    public static boolean deleteFolder(String path) {
        return path != null && deleteFolder(new File(path));
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFolder(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // File.delete only removes an empty folder, so the children are deleted first. Their
        // results are ignored, and the returned value tells only whether the top entry was
        // removed.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFolder(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean renameFile(String from, String to) {
        return from != null && to != null && new File(from).renameTo(new File(to));
    }

    /**
     * Size of a file, or of everything in a folder, in bytes.
     */
    public static long getFileSize(File file) {
        // A null or missing entry counts as 0, so something that vanishes during the walk adds
        // nothing.
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0L;
        // listFiles gives null for a folder that cannot be read, and that folder then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += getFileSize(child);
            }
        }
        return total;
    }

    /**
     * Size with a unit, two decimals: 1536 gives "1.50K".
     */
    public static String parseFileSize(long size) {
        return parseFileSize(size, false);
    }

    /**
     * Size with a unit (B, K, M, G); with integer the number is rounded to a whole one: 1536 gives
     * "2K".
     */
    public static String parseFileSize(long size, boolean integer) {
        final String[] units = { "B", "K", "M", "G" };
        double value = size;
        int unit = 0;
        // Divides by 1024 until under 1024 or at G: 3145728 goes to 3072 K, then 3 M. Anything
        // larger stays in G, so 2048 G prints as "2048.00G".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Bytes are printed whole even without integer, so 512 gives "512B". Math.round rounds
        // halves up: 1536 gives 1.5, printed as "2K".
        if (integer || unit == 0) {
            return Math.round(value) + units[unit];
        }
        // Locale.US keeps the decimal mark a dot whatever the device language.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    public static File[] getFilesFromDir(String dir) {
        return com.weldevel.base.utils.FileUtil.getFilesFromDir(dir);
    }

    public static String readFileAsString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Writes the text to the file, replacing it; true on success.
     */
    public static boolean writeFile(String path, String content) {
        OutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // Missing parent folders are made first. The mkdirs result is not checked, so a
            // failure surfaces as an IOException from FileOutputStream, and the method returns
            // false.
            if (parent != null) {
                parent.mkdirs();
            }
            // Opened without append, so an existing file is truncated.
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Reads a file of the app's private files folder; null when it is missing.
     */
    public static String readFileInput(Context context, String name) {
        return com.weldevel.base.utils.FileUtil.readFileInput(context, name);
    }

    public static boolean writeFileOutput(Context context, String name, String content) {
        OutputStream out = null;
        try {
            // MODE_PRIVATE replaces earlier content and keeps the file to this app.
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Saves the bitmap as PNG.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        return com.weldevel.base.utils.FileUtil.saveBitmap(path, bitmap);
    }

    /**
     * Writes a file of the given size filled with random bytes into dir.
     */
    public static File generateRandomFile(String dir, String name, long size) {
        createDir(dir);
        File file = new File(dir, name);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            // Truncates an existing longer file so that it ends at exactly size bytes.
            raf.setLength(0);
            byte[] buf = new byte[8 * 1024];
            Random random = new Random();
            long left = size;
            while (left > 0) {
                random.nextBytes(buf);
                // The last block is cut to what is left: size 10000 writes 8192, then 1808 bytes.
                // A size of 0 or below leaves an empty file.
                int n = (int) Math.min(buf.length, left);
                raf.write(buf, 0, n);
                left -= n;
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True when the MD5 of the file (hex, any case) equals md5.
     */
    public static boolean checkMD5(String md5, String path) {
        // Missing arguments, or a path that is not a regular file, give false without hashing.
        if (md5 == null || path == null || !new File(path).isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buf = new byte[8 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, high half first; masking with 0xf
                // drops the sign of negative bytes. Byte 0xA3 gives "a3", so the 16 digest bytes
                // give 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            // equalsIgnoreCase and trim let an uppercase or padded expected value match.
            return sb.toString().equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        // The whole stream is buffered before decoding, so a multi-byte UTF-8 character split
        // across two reads is still decoded whole.
        return bos.toString("UTF-8");
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // Close failures are only printed, so they never replace the value already being
                // returned.
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

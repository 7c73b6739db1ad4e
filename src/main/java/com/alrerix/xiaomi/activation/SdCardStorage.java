/*
 * Writes and reads UTF-8 text files under the external storage root, given a path relative to it.
 * Both methods work only when PermissionUtil.hasWriteStoragePermission is true and the storage
 * state is MEDIA_MOUNTED; otherwise a write returns false and a read returns "". Failures are
 * printed, never thrown.
 */
package com.alrerix.xiaomi.activation;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alrerix.xiaomi.net.IoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class SdCardStorage {

    public static boolean writeFile(Context context, String fileName, String data) {
        // A null or empty file name or data returns false without touching storage.
        if (data != null && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(data)) {
            boolean isSuccess = false;
            FileOutputStream fos = null;
            if (PermissionUtil.hasWriteStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdCardDir = Environment.getExternalStorageDirectory();// 获取SDCard根目录
                File filePath = new File(sdCardDir, fileName);
                // Parent folders are created only when the file itself is missing; an existing
                // file is overwritten from the start, not appended to.
                if (!filePath.exists()) {
                    filePath.getParentFile().mkdirs();//一次性创建父文件夹
                }
                try {
                    fos = new FileOutputStream(filePath);
                    fos.write(data.getBytes("utf-8"));
                    fos.flush();
                    isSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally, so the stream is released even when the write throws.
                    IoUtil.closeStream(fos);
                }
            }
            return isSuccess;
        }
        return false;
    }

    public static String readFile(Context context, String fileName) {
        // A null context or an empty file name yields "", the same value as a missing file.
        if (context != null && !TextUtils.isEmpty(fileName)) {
            String content = "";
            FileInputStream fis = null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (PermissionUtil.hasWriteStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdCardDir = Environment.getExternalStorageDirectory();// 获取SDCard根目录
                File filePath = new File(sdCardDir, fileName);
                // A missing path or a directory returns "" before any stream is opened.
                if (!filePath.exists() || !filePath.isFile()) {
                    return content;
                }
                try {
                    fis = new FileInputStream(filePath);
                    int len = -1;
                    byte[] buffer = new byte[512];
                    // Reads in 512-byte chunks until read returns -1. If a read throws, the bytes
                    // collected so far are still decoded and returned.
                    while ((len = fis.read(buffer)) > -1) {
                        bytes.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtil.closeStream(fis);
                }
                // Decoded once, so a character split across two reads stays whole.
                content = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
            return content;
        }
        return "";
    }
}

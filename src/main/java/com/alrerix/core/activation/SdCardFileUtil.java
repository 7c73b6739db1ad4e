/*
 * Reads and writes small UTF-8 text files at paths relative to the external storage root. Both
 * methods give up quietly, with writeFile returning false and readFile returning "", when the path
 * is empty, write permission is missing or storage is not mounted. The activation helpers use it
 * as the second file copy of each flag.
 */
package com.alrerix.core.activation;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alrerix.xiaomi.activation.PermissionUtil;
import com.alrerix.xiaomi.net.IoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class SdCardFileUtil {

    public static boolean writeFile(Context context, String path, String src) {
        // A null src returns false before any permission check, and the next test also rejects an
        // empty src.
        if (src == null) {
            return false;
        }
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(src)) {
            return false;
        }
        // Write permission is the one checked here, and readFile checks it too.
        boolean storagePermissionGranted = PermissionUtil.hasWriteStoragePermission(context);
        if (!storagePermissionGranted) {
            return false;
        }
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!sdCardExist) {
            return false;
        }

        File sdCardDir = Environment.getExternalStorageDirectory();
        File targetFile = new File(sdCardDir, path);
        // Missing parent directories are created. If mkdirs does not succeed, opening the stream
        // below throws and the method returns false from the catch.
        if (!targetFile.exists()) {
            File parentFile = targetFile.getParentFile();
            parentFile.mkdirs();
        }
        FileOutputStream outputStream = null;
        try {
            // FileOutputStream truncates an existing file, so each write replaces the whole
            // content.
            outputStream = new FileOutputStream(targetFile);
            outputStream.write(src.getBytes("utf-8"));
            outputStream.flush();
            // true is returned only after both write and flush succeed; the finally block still
            // closes the stream.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeStream(outputStream); // 关闭流
        }
        return false;
    }

    public static String readFile(Context context, String path) {
        String result = "";
        if (context == null) {
            return result;
        }
        if (TextUtils.isEmpty(path)) {
            return result;
        }
        boolean storagePermissionGranted = PermissionUtil.hasWriteStoragePermission(context);
        if (!storagePermissionGranted) {
            return result;
        }
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!sdCardExist) {
            return result;
        }

        File sdCardDir = Environment.getExternalStorageDirectory();
        File file = new File(sdCardDir, path);
        if (!file.exists()) { // 如果文件不存在
            return result;
        }
        if (!file.isFile()) { // 如果不是文件(例如是目录)
            return result;
        }
        FileInputStream inputStream = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[512];
            int len;
            // read returns -1 at end of file, and each pass copies up to 512 bytes into the
            // buffer.
            while ((len = inputStream.read(buffer)) > -1) {
                bytes.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // If an exception is thrown mid-read, it is printed and the bytes read so far are
            // still decoded and returned.
            e.printStackTrace();
        } finally {
            IoUtil.closeStream(inputStream); // 关闭流
        }
        // Decoded once, so a character split across two reads stays whole.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}

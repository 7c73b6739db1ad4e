/*
 * Writes and reads whole UTF-8 text files in the app's files directory. writeFile replaces a file
 * in one write, and readFile returns its full contents.
 */
package com.alrerix.xiaomi.activation;

import android.content.Context;
import android.text.TextUtils;

import com.alrerix.xiaomi.net.IoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Small UTF-8 text files in the app's own files dir. Failures give false or "".
 */
public class AppFileStorage {

    /**
     * Replaces the whole file. Empty data or name is refused.
     */
    public static boolean writeFile(Context context, String fileName, String data) {
        // Empty data is refused, so this method never writes an empty file; readFile's ""
        // therefore means the file is missing or could not be read.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(data)) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE truncates any existing file instead of appending to it.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data.getBytes("utf-8"));
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on both the success path and the failure path.
            IoUtil.closeStream(fos);
        }
    }

    public static String readFile(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }
        File file = new File(context.getFilesDir(), fileName);
        // A missing file or a directory with this name gives "".
        if (!file.isFile()) {
            return "";
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // A 1300-byte file is read in three chunks of 512, 512 and 276 bytes.
            byte[] buffer = new byte[512];
            int len;
            while ((len = fis.read(buffer)) > -1) {
                bos.write(buffer, 0, len);
            }
            // Decoding happens once over all the bytes, so a multi-byte character split across
            // chunks stays intact.
            return new String(bos.toByteArray(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            IoUtil.closeStream(fis);
        }
    }
}

/*
 * Closes a stream without throwing: null is ignored and an IOException is printed and swallowed,
 * so it fits inside finally blocks.
 */
package com.alrerix.xiaomi.net;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams quietly.
 */
public class IoUtil {

    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

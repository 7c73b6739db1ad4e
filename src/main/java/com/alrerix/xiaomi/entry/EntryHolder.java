package com.alrerix.xiaomi.entry;

import android.content.Context;

/**
 * Slot for a module's entry hook, run from SWApplication.attachBaseContext. A module hands its
 * Entry in through setEntry; none is present by default, so getEntry returns null.
 */
public class EntryHolder {

    public interface Entry {
        void InitEntry(Context context);
    }

    private static Entry entry;

    public static Entry getEntry() {
        return entry;
    }

    public static void setEntry(Entry e) {
        entry = e;
    }
}

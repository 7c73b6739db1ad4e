package com.alrerix.xiaomi.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Where the activity's window sits on the screen and which part of it is free of system bars,
 * for placing the float ball.
 */
public class ScreenHelper {

    @SuppressLint("StaticFieldLeak")
    private static ScreenHelper instance;
    private Activity activity;

    private ScreenHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * One shared instance; each call points it at the given activity.
     */
    public static ScreenHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new ScreenHelper(activity);
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * The window's top-left corner in screen coordinates, as {x, y}.
     */
    public int[] getScreenLocation() {
        int[] location = new int[2];
        activity.getWindow().getDecorView().getLocationOnScreen(location);
        return location;
    }

    /**
     * The visible display frame (without status and navigation bars), in window coordinates.
     */
    public Rect getSafeArea() {
        View decorView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int[] location = getScreenLocation();
        rect.offset(-location[0], -location[1]);
        return rect;
    }
}

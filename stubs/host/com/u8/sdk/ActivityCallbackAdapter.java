// Stand-in for the host framework that loads the com.u8.sdk plug-in (nobody serves it).
package com.u8.sdk;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * The activity hooks the host forwards to the plug-in; each does nothing until overridden.
 */
public class ActivityCallbackAdapter {
    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onBackPressed() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

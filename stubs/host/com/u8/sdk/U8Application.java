// Stand-in for the host framework that loads the com.u8.sdk plug-in (nobody serves it).
package com.u8.sdk;

import android.app.Application;

/**
 * The host's application class, which the game's application extends.
 */
public class U8Application extends Application {
}

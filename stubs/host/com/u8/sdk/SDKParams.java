// Stand-in for the host framework that loads the com.u8.sdk plug-in (nobody serves it).
package com.u8.sdk;

/**
 * The host's channel parameters, handed to the plug-in at init. The plug-in reads nothing from it.
 */
public class SDKParams {
}

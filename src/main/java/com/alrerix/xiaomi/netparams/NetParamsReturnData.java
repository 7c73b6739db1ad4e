package com.alrerix.xiaomi.netparams;

/**
 * Type of the network parameters kept by the session.
 */
public class NetParamsReturnData {
}

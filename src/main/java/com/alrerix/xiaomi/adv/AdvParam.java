package com.alrerix.xiaomi.adv;

/**
 * Item type of the session's ad parameter list.
 */
public class AdvParam {
}

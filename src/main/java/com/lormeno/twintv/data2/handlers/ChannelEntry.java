package com.lormeno.twintv.data2.handlers;

/**
 * One channel of the Espial channel list: whether the OTT subscription covers it, and its play
 * URL once fetched.
 */
final class ChannelEntry {
    String id;
    boolean subscribed;
    String playUrl;
}

package com.lormeno.twintv.data2.handlers;

/**
 * Layout of the downloaded guide files, and so what a merge deletes first. SINGLE_FILE is one
 * database for everything. A CHANNEL_DAY file replaces its channel's rows in its time range, a
 * DAY file the rows of all channels in its range, a CHANNEL file all rows of its channel. NONE
 * starts no download after a version change.
 */
final class EpgDeleteMode {
    static final int NONE = 0;
    static final int SINGLE_FILE = 1;
    static final int CHANNEL_DAY = 2;
    static final int DAY = 3;
    static final int CHANNEL = 4;

    private EpgDeleteMode() {
    }
}

package com.lormeno.twintv.data2.handlers;

/**
 * A table of string blocks read from a stream: count blocks, each of the same number of lines.
 */
interface OffsetTable {
    /**
     * Line id of block number, or null when either is -1.
     */
    String getString(short number, int id);

    short getCount();

    void close();
}

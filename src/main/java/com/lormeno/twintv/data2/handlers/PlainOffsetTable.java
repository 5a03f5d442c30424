package com.lormeno.twintv.data2.handlers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Offset table kept in memory. The stream has the layout StringOffsetTable reads: block count,
 * row count, count + 1 int offsets, an inline block when WITH_HEADER, then the data. Lines end
 * with a newline and are read as UTF-8 with section signs turned into newlines. The caching mode
 * has no effect here.
 */
final class PlainOffsetTable implements OffsetTable {
    private int[] offsets;
    private final byte[] data;

    PlainOffsetTable(InputStream istream, int mode, int encoding) throws IOException {
        DataInputStream is = new DataInputStream(istream);
        int count = is.readInt();
        is.readInt();
        offsets = new int[count + 1];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = is.readInt();
        }
        if (encoding == StringEncoding.WITH_HEADER) {
            // The inline block is skipped and its offset dropped, as in StringOffsetTable.
            is.readFully(new byte[offsets[1] - offsets[0]]);
            int[] dataOffsets = new int[count];
            System.arraycopy(offsets, 1, dataOffsets, 0, count);
            offsets = dataOffsets;
        }
        data = new byte[offsets[offsets.length - 1] - offsets[0]];
        is.readFully(data);
        is.close();
    }

    @Override
    public final String getString(short number, int id) {
        if (number == -1 || id == -1) {
            return null;
        }
        int start = offsets[number] - offsets[0];
        for (int line = 0; line < id; line++) {
            start = endOfLine(start) + 1;
        }
        String value;
        try {
            value = new String(data, start, endOfLine(start) - start, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            value = new String(data, start, endOfLine(start) - start);
        }
        return value.replace('\u00a7', '\n');
    }

    // Index of the newline ending the line that starts at start.
    private int endOfLine(int start) {
        int end = start;
        while (data[end] != 10) {
            end++;
        }
        return end;
    }

    @Override
    public final short getCount() {
        return (short) (offsets.length - 1);
    }

    @Override
    public final void close() {
    }
}

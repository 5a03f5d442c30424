/*
 * Reads a table of newline-separated strings grouped into blocks of up to rowCount lines. The
 * constructor reads a header of block count, rows per block and block offsets, and keeps an
 * optional inline first block in memory. It copies the rest of the stream into a cache file opened
 * for random access. getString(block, row) finds the row's byte range, either from a precomputed
 * array or by scanning the block on each call, then reads it as UTF-8 and turns section signs into
 * newlines. Scans and reads lock the instance because they share one file seek position.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.util.CachePaths;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public final class StringOffsetTable implements OffsetTable {
    boolean                  useCache = false;
    private int[]            cache;
    private RandomAccessFile file;
    private final String     fileName;
    /**
     * Block boundaries as stream positions: count + 1 entries, never decreasing. File positions
     * are these minus offsets[0].
     */
    private int[]            offsets;
    private int              count;
    private int              rowCount;
    /**
     * Set from the constructor's aCount; only cacheOffsets compares it with TableSettings.CACHED.
     */
    private int              mode;
    static char[]            charTable;
    private int              dataLength;
    private int              encoding;
    /**
     * Bytes of the inline first block, and its lines split by splitLines.
     */
    private byte[]           rawStrings;
    private String[]         strings;

    static {
        // Byte-to-char table with the lower and upper halves of the byte range swapped.
        int STOFF = 128;
        byte[] sToChar = new byte[256];
        int aChar;
        for (aChar = 0; aChar < STOFF; ++aChar) {
            sToChar[aChar] = (byte) (aChar + STOFF);
        }

        for (aChar = STOFF; aChar < 256; ++aChar) {
            sToChar[aChar] = (byte) (aChar - STOFF);
        }

        try {
            String aString = new String(sToChar, "ISO-8859-15");
            // Section signs become newlines, the same mapping readString and decodeString apply.
            aString = aString.replace('\u00a7', '\n');
            charTable = aString.toCharArray();
        } catch (UnsupportedEncodingException analyticsListener) {
            String aString = new String(sToChar);
            aString = aString.replace('\u00a7', '\n');
            charTable = aString.toCharArray();
        }

    }

    public StringOffsetTable(InputStream istream, int aCount, int anEncoding, String dirName) throws IOException {
        mode = aCount;
        encoding = anEncoding;
        fileName = dirName;
        readHeader(istream);
    }

    private void readHeader(InputStream istream) throws IOException {
        long time = System.currentTimeMillis();
        DataInputStream is = new DataInputStream(istream);
        int i = count = is.readInt();
        rowCount = is.readInt();
        // The bounds keep (count + 1) * 4 and count * rowCount + 1 within int range, which the
        // offset buffer and the cache array need. WITH_HEADER needs count >= 1, because offsets[1]
        // is read below.
        if (count < 0 || count > Integer.MAX_VALUE / 4 - 1 || rowCount < 0
                || (long) count * rowCount + 1 > Integer.MAX_VALUE
                || (encoding == StringEncoding.WITH_HEADER && count < 1)) {
            throw new IOException("Invalid offset table header: " + count + "/" + rowCount);
        }
        // Each offset is a 4-byte int, so count = 3 reads 16 bytes.
        byte[] aByteArray = new byte[(count + 1) * 4];
        is.readFully(aByteArray);
        DataInputStream bs = new DataInputStream(new ByteArrayInputStream(aByteArray));
        offsets = new int[count + 1];

        int bi;
        for (bi = 0; bi < count + 1; ++bi) {
            offsets[bi] = bs.readInt();
            // Offsets must not decrease; for example, 0, 40, 30 fails at entry 2.
            if (bi > 0 && offsets[bi] < offsets[bi - 1]) {
                throw new IOException("Invalid offset table entry at " + bi);
            }
        }

        bs.close();
        if (encoding == StringEncoding.WITH_HEADER) {
            // The first block holds inline strings; drop its offset from the table.
            rawStrings = new byte[offsets[1] - offsets[0]];
            is.readFully(rawStrings);
            strings = splitLines(rawStrings);
            // Drops the first boundary: count 3 with offsets [a, b, c, d] becomes [b, c, d] and
            // count 2. The loop leaves i at the old count, hence the decrement.
            int[] aIntArray = new int[count];

            for (i = 0; i < aIntArray.length; ++i) {
                aIntArray[i] = offsets[i + 1];
            }

            offsets = aIntArray;
            --i;
            count = i;
        }

        dataLength = offsets[count] - offsets[0];
        long i1 = System.currentTimeMillis();
        // The file sits under the app cache directory, and an existing file of the same name is
        // truncated by FileOutputStream.
        File aFile = new File(
                  AppHelper.getAppContext().getCacheDir()
                        + "/" + CachePaths.SUBDIRECTORY
                        + "/" + fileName);
        aFile.getParentFile().mkdirs();
        aFile.createNewFile();
        byte[] aByteArray2 = new byte[4096];
        BufferedOutputStream aStream = new BufferedOutputStream(new FileOutputStream(aFile), 4096);

        // Copies all remaining stream bytes, so byte 0 of the file is stream position offsets[0].
        while ((bi = is.read(aByteArray2)) != -1) {
            aStream.write(aByteArray2, 0, bi);
        }

        aStream.flush();
        is.close();
        // The caller's stream is closed too and cannot be reused.
        istream.close();
        aStream.close();
        file = new RandomAccessFile(aFile, "r");
        long i2 = System.currentTimeMillis();
        if (useCache) {
            cacheOffsets();
        }

        long i3 = System.currentTimeMillis();
        new StringBuilder("OffsetTable.convertToTable took ")
              .append(i1 - time).append("/")
              .append(i2 - i1).append("/")
              .append(i3 - i2)
              .append(" ms.");
    }

    /**
     * Block f's rows start at index rowCount * f, and one extra trailing slot holds the last
     * block's end.
     */
    private void cacheOffsets() {
        if (mode == TableSettings.CACHED) {
            cache = new int[count * rowCount + 1];

            for (int f = 0; f < count; ++f) {
                int start = rowCount * f;
                fillOffsets(f, cache, start);
            }
        }

    }

    // Stores the file offset of each line start of block f, followed by the block end.
    private void fillOffsets(int f, int[] cache, int start) {
        // Locked because seek and read share the file pointer with readString.
        synchronized (this) {
            try {
                int start1 = offsets[f] - offsets[0];
                int end = offsets[f + 1] - offsets[0];
                int o = start + 1;
                cache[start] = start1;
                byte[] buffer = new byte[end - start1];
                file.seek(start1);
                file.read(buffer);

                // Each newline records the start of the next line. With rowCount 3 and start 0:
                // cache[0] is the block start, the first two newlines fill cache[1] and cache[2],
                // o reaches 3 and stops, and cache[3] gets the block end.
                for (int i = 0; i < end - start1; ++i) {
                    if (buffer[i] == 10) {
                        cache[o++] = i + start1 + 1;
                        if (o % rowCount == 0) {
                            break;
                        }
                    }
                }

                // A block with fewer newlines ends early here, and later slots keep their old
                // values.
                cache[o] = end;
            } catch (IOException e) {
                // On a read error the slots are left as they were.
                e.printStackTrace();
            }

        }
    }

    @Override
    public final String getString(short number, int id) {
        String sr;
        // -1 for either argument yields null without reading.
        if (number != -1 && id != -1) {
            int startpos = getOffset(number, id);
            int endpos = getOffset(number, id + 1);
            // The next row's start minus one drops the separator byte; rows starting at 0 and 6
            // read 5 bytes.
            --endpos;
            sr = readString(file, startpos,
                  endpos - startpos, "UTF-8");
        } else {
            sr = null;
        }

        return sr;
    }

    private int getOffset(int j, int id) {
        int off;
        if (useCache) {
            off = cache[rowCount * j + id];
        } else {
            // The uncached path scans the whole block on every lookup, and getString calls it
            // twice.
            int[] aTempCache = new int[rowCount + 1];
            fillOffsets(j, aTempCache, 0);
            off = aTempCache[id];
        }

        return off;
    }

    @Override
    public final short getCount() {
        // Counts above Short.MAX_VALUE wrap negative.
        return (short) count;
    }

    private String[] splitLines(byte[] rawStrings2) {
        // Keeps at most rowCount lines. Bytes after the last newline are dropped, and missing
        // lines stay null.
        String[] stringArray = new String[rowCount];
        int coffset = 0;
        int i = 0;

        for (int bufferOffset = 0; bufferOffset < rawStrings2.length
                && i < stringArray.length; ++bufferOffset) {
            if (rawStrings2[bufferOffset] == 10) {
                stringArray[i] = decodeString(rawStrings2, coffset,
                      bufferOffset - coffset, "UTF-8");
                coffset = bufferOffset + 1;
                ++i;
            }
        }

        return stringArray;
    }

    private String readString(RandomAccessFile f, int offset, int len, String encodingName) {
        String dString = "";
        synchronized (this) {
            try {
                if ("ISO-8859-15".equals(encodingName)) {
                    byte[] e = new byte[len];
                    f.seek(offset);
                    f.read(e);
                    dString = new String(e, "ISO-8859-15");
                } else {
                    byte[] e = new byte[len];
                    f.seek(offset);
                    f.read(e);
                    dString = new String(e, encodingName);
                }
            } catch (UnsupportedEncodingException ex) {
                byte[] e = new byte[len];
                try {
                    f.read(e, offset, len);
                } catch (IOException exec) {
                    exec.printStackTrace();
                }
                dString = new String(e);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }

        dString = dString.replace('\u00a7', '\n');
        return dString;
    }

    private static String decodeString(byte[] buffer, int coffset, int clen, String enc) {
        String dString;
        try {
            if ("ISO-8859-15".equals(enc)) {
                dString = new String(buffer, coffset, clen, "ISO-8859-15");
            } else {
                dString = new String(buffer, coffset, clen, enc);
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default.
            dString = new String(buffer, coffset, clen);
        }

        dString = dString.replace('\u00a7', '\n');
        return dString;
    }

    @Override
    public final void close() {
        // Errors on close are ignored.
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException ignored) {
        }

    }
}

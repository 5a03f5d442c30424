/*
 * Builds a service table in memory and checks how PlainOffsetTable finds a line by block index and
 * line index. Both tests read the same bytes. Only the last constructor argument differs:
 * TableLimits.vodTime drops the first block as a header, and 0 keeps it as data.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/** The guide's service table read from memory: blocks of lines, an optional header block. */
public class PlainOffsetTableTest {

    /** A header block and two channel blocks of three lines; offsets start at 100. */
    static InputStream serviceTable() throws IOException {
        // There are three blocks of three lines each. s2's second line holds a § that reads back
        // as a line break, and é takes two bytes in UTF-8.
        String[] blocks = { "id\nalt1\nalt2\n", "s1\nA\nB\n", "s2\nC\u00a7D\n\u00e9\n" };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The table begins with the block count and the lines per block, then count + 1 offsets
        // that bound the blocks, then the block text.
        out.writeInt(blocks.length);
        out.writeInt(3);
        // Offsets are byte counts from 100. The blocks are 13, 7 and 11 bytes long, so the offsets
        // written are 100, 113, 120 and 131; § and é count two bytes each.
        int offset = 100;
        out.writeInt(offset);
        for (String block : blocks) {
            offset += block.getBytes("UTF-8").length;
            out.writeInt(offset);
        }
        for (String block : blocks) {
            out.write(block.getBytes("UTF-8"));
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    public void headerBlockIsDroppedAndLinesAreAddressedPerBlock() throws IOException {
        OffsetTable table = new PlainOffsetTable(serviceTable(), TableSettings.epgTime, TableLimits.vodTime);
        // With the header dropped, block 0 is s1 and block 1 is s2.
        assertEquals(2, table.getCount());
        assertEquals("s1", table.getString((short) 0, 0));
        assertEquals("B", table.getString((short) 0, 2));
        assertEquals("C\nD", table.getString((short) 1, 1));
        assertEquals("\u00e9", table.getString((short) 1, 2));
        // A negative block or line index gives null rather than an exception.
        assertNull(table.getString((short) -1, 0));
        assertNull(table.getString((short) 0, -1));
    }

    @Test
    public void withoutHeaderTheFirstBlockIsData() throws IOException {
        OffsetTable table = new PlainOffsetTable(serviceTable(), TableSettings.epgTime, 0);
        assertEquals(3, table.getCount());
        assertEquals("alt1", table.getString((short) 0, 1));
        assertEquals("s2", table.getString((short) 2, 0));
    }
}

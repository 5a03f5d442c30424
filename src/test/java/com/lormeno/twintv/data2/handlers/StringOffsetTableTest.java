package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;

import com.lormeno.twintv.data.utils.AppHelper;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide's service table as the handler loads it: data copied to a cache file and read back per line. */
@RunWith(RobolectricTestRunner.class)
public class StringOffsetTableTest {

    @Test
    public void linesAreReadBackFromTheCacheFile() throws IOException {
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        OffsetTable table = new StringOffsetTable(PlainOffsetTableTest.serviceTable(), TableSettings.epgTime,
                TableLimits.vodTime, "service_test.txt");
        assertEquals(2, table.getCount());
        assertEquals("s1", table.getString((short) 0, 0));
        assertEquals("C\nD", table.getString((short) 1, 1));
        assertEquals("\u00e9", table.getString((short) 1, 2));
        table.close();
    }
}

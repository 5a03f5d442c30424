/*
 * Checks how GuideDataParser cuts one VOD text into rows of columns and how buildEntities turns
 * those rows into Catalog and Asset objects. Both tests parse the same NODE text, so a change to
 * it affects both.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VOD text files: rows start on a '|' line, one column per line; rows after the first are entities. */
@RunWith(RobolectricTestRunner.class)
public class GuideDataParserTest {

    /**
     * Two lines come before the first bar. Movies and Drama have six columns each, and Heat has
     * seven. The bare bar at the end closes Heat's row.
     */
    private static final String NODE = "3\n0\n"
            + "|Movies\nAll movies\n2\n\n\nmovies.jpg\n"
            + "|Drama\n\ncr-drama\ncat7\n1\ntrue\n"
            + "|Heat\n\ncr-heat\nasset9\n0\np1;p2\nLine one\u00a7line two\n"
            + "|\n";

    @Test
    public void rowsRunFromOneBarLineToTheNext() {
        GuideDataParser parser = new GuideDataParser(NODE);
        // There are three rows, not four. The lines before the first bar form no row, and the
        // closing bare bar adds none.
        assertEquals(3, parser.rows.length);
        assertEquals("Movies", parser.rows[0][0]);
        // An empty line stays an empty column and is not skipped, so later columns keep their
        // index.
        assertEquals("", parser.rows[0][3]);
        assertEquals(6, parser.rows[1].length);
        // The parser turns the § in a column into a line break.
        assertEquals("Line one\nline two", parser.rows[2][6]);
    }

    @Test
    public void typeColumnMakesCatalogsAndAssets() {
        List entities = new GuideDataParser(NODE).buildEntities();
        // Movies, the first row, yields no entity. Drama (fifth column 1) becomes the Catalog and
        // Heat (fifth column 0) the Asset.
        assertEquals(2, entities.size());
        assertTrue(entities.get(0) instanceof Catalog);
        assertEquals("cat7", ((Catalog) entities.get(0)).getId());
        assertTrue(entities.get(1) instanceof Asset);
        assertEquals("asset9", ((Asset) entities.get(1)).getId());
        assertEquals("Line one\nline two", ((Asset) entities.get(1)).getDescription());
    }
}

/*
 * Tests AppContext over a two-level tree: a root Catalog made from the list of leaves a and b. The
 * first test checks that the item follows the position, what each kind of copy keeps, and that a
 * position past the end gives null. The second checks how handleBack and reset climb from a child
 * context to its parent's catalog and stop at the root.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lormeno.twintv.data.entities.Catalog;

import java.util.Arrays;

import org.junit.Test;

/** The navigation context: which item is selected, what a copy keeps, how back and reset move up. */
public class AppContextTest {
    private final Catalog a = new Catalog("a", "A", null);
    private final Catalog b = new Catalog("b", "B", null);
    private final Catalog root = new Catalog(Arrays.asList(a, b));

    @Test
    public void theItemIsTheOneAtThePositionAndACopyKeepsItOnlyWhenAsked() {
        AppContext context = new AppContext(null, root);
        context.setPosition(1);
        context.setRow(3);
        context.getProperties().put("TITLEBARSTYLE", 7);
        assertSame(b, context.getItem());

        // The flag chooses what the copy keeps: with true it keeps position and row, so b and row
        // 3; with false it starts over at position 0 and row 0, yet it still carries the
        // properties entry.
        AppContext kept = new AppContext(context, true);
        AppContext fresh = new AppContext(context, false);
        assertSame(b, kept.getItem());
        assertEquals(3, kept.getRow());
        assertSame(a, fresh.getItem());
        assertEquals(0, fresh.getRow());
        assertEquals(7, fresh.getProperties().get("TITLEBARSTYLE"));

        // The root has two items, so position 2 is one past the end; getItem gives null there
        // instead of throwing.
        context.setPosition(2);
        assertNull(context.getItem());
    }

    @Test
    public void backLeavesOneLevelButNeverTheRoot() {
        // A context on catalog a, whose parent is a context on root.
        AppContext context = new AppContext(null, a, new AppContext(null, root));
        context.setPosition(1);
        context.handleBack();
        assertSame(root, context.getCatalog());
        // Once at root there is no parent left, so a second back leaves the catalog unchanged.
        context.handleBack();
        assertSame(root, context.getCatalog());

        context = new AppContext(null, a, new AppContext(null, root));
        context.setPosition(1);
        // Reset from a lands on root with a selected, the item the context came from.
        context.reset();
        assertSame(root, context.getCatalog());
        assertSame(a, context.getItem());

        context.setPosition(1);
        // Reset while already on root keeps the current position, so b, at index 1, stays
        // selected.
        context.reset();
        assertSame(b, context.getItem());
    }
}

package com.lormeno.twintv.ui2.interfaces;

/**
 * A view that can show its item's current data again.
 */
public interface Refreshable {

    void refresh();
}

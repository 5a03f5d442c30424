/*
 * Callback with one method, which receives a Catalog.
 */
package com.lormeno.twintv.ui2.dialogs;

import com.lormeno.twintv.data.entities.Catalog;

public interface SelectionListener
{
    void onSelected(final Catalog catalog);
}

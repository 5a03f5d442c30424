package com.lormeno.twintv.ui2.views.items;

import android.content.Context;

/**
 * Detail card of a product in a row of the detail screen.
 */
public class ProductItemView extends DetailedItemView {

    public ProductItemView(Context context, boolean compact) {
        super(context, compact);
    }
}

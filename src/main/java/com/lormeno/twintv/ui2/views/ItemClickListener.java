package com.lormeno.twintv.ui2.views;

import android.view.View;

/** Told when an item view of a horizontal list is clicked. */
public interface ItemClickListener {

    void onClick(View view);
}

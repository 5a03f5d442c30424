package com.lormeno.twintv.application2;

import android.view.View;

/**
 * Toggles the selection of a community row; OK logs in with every selected row.
 */
final class CommunitySelectListener implements View.OnClickListener {

    final Login_Anonymous screen;

    CommunitySelectListener(final Login_Anonymous screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(final View v) {
        v.setSelected(!v.isSelected());
    }

}

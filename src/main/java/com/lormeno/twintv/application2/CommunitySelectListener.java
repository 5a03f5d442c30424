package com.lormeno.twintv.application2;

import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.ui.display.IxletecStyler;

/**
 * Makes the community rows of a Login_Anonymous single-choice, as the screen starts with its first
 * row selected: all rows are deselected, then only the clicked one is selected. OK logs in with the
 * selected row.
 */
final class CommunitySelectListener implements View.OnClickListener {

    final Login_Anonymous screen;

    CommunitySelectListener(final Login_Anonymous screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(final View v) {
        for (int j = 0; j < screen.communitiesLayout.getChildCount(); j++) {
            final View row = screen.communitiesLayout.getChildAt(j);
            row.setSelected(false);
            if (!IxletecStyler.ixletecEnabled) {
                ((TextView) row).setTextAppearance(screen, R.style.btn_language);
            }
        }
        v.setSelected(true);
        if (!IxletecStyler.ixletecEnabled) {
            ((TextView) v).setTextAppearance(screen, R.style.btn_language_selected);
        }
    }

}

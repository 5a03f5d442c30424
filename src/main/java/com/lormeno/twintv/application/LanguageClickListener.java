package com.lormeno.twintv.application;

import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.ui.display.IxletecStyler;

/**
 * Makes the language rows of a LanguageSelection single-choice: all rows are deselected, then only
 * the clicked one is selected. OK reads the selected row.
 */
final class LanguageClickListener implements View.OnClickListener {

    final LanguageSelection owner;

    LanguageClickListener(LanguageSelection owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        for (int j = 0; j < owner.languageContainer.getChildCount(); j++) {
            View b = owner.languageContainer.getChildAt(j);
            b.setSelected(false);
            if (!IxletecStyler.ixletecEnabled) {
                ((TextView) b).setTextAppearance(owner, R.style.btn_language);
            }
        }

        v.setSelected(true);
        if (!IxletecStyler.ixletecEnabled) {
            ((TextView) v).setTextAppearance(owner, R.style.btn_language_selected);
        }
    }
}

/*
 * Click handler for the language buttons in the owner's communityContainer that keeps one child
 * selected: it clears the selected state on every child, then marks the clicked view. With Ixletec
 * styling off, it also swaps each text appearance between the plain and selected language styles.
 */
package com.lormeno.twintv.ui.fragments;

import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.display.IxletecStyler;

final class LanguageClickListener implements View.OnClickListener {

    final SettingsAccountFragment owner;

    LanguageClickListener(SettingsAccountFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Without Ixletec, every child must be a TextView, or the cast fails.
        for (int j = 0; j < owner.communityContainer.getChildCount(); j++) {
            View b = owner.communityContainer.getChildAt(j);
            b.setSelected(false);
            if (!IxletecStyler.ixletecEnabled) {
                ((TextView) b).setTextAppearance(AppHelper.getActivity(), R.style.btn_language);
            }
        }

        // If the clicked view is one of the children, the loop above has just cleared it, so it
        // has to be selected again afterwards.
        v.setSelected(true);
        if (!IxletecStyler.ixletecEnabled) {
            ((TextView) v).setTextAppearance(AppHelper.getActivity(), R.style.btn_language_selected);
        }
    }
}

package com.lormeno.twintv.data.entities;

import android.content.DialogInterface;
import android.view.View;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

import java.util.List;

/**
 * Negative button of the end-of-show popup: runs the action of popup item 1 on the context the
 * popup was opened from.
 */
final class PopupNegativeListener implements DialogInterface.OnClickListener {
    final Action action;
    final List popups;
    final AppContext prevContext;
    final View view;

    PopupNegativeListener(Action action, List popups, AppContext prevContext, View view) {
        this.action = action;
        this.popups = popups;
        this.prevContext = prevContext;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MenuItem2 item = (MenuItem2) popups.get(1);
        item.getAction().execute(prevContext, new ActionEvent(EventCategory.ui, item.getTitle()), view);
    }
}

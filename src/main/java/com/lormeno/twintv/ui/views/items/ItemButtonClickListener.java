package com.lormeno.twintv.ui.views.items;

import android.view.View;

import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

/**
 * Runs one action from the item's button list.
 */
final class ItemButtonClickListener implements View.OnClickListener {
    final ItemButtonsUpdateTask parentTask;
    final MenuItem2 entity;

    ItemButtonClickListener(ItemButtonsUpdateTask task, MenuItem2 menuItem) {
        parentTask = task;
        entity = menuItem;
    }

    @Override
    public final void onClick(View clickedView) {
        // The new event goes to setTrigger first. The action then runs with
        // AbstractMediaItemView.trigger and the view's screen state.
        AbstractMediaItemView.setTrigger(new ActionEvent(EventCategory.ui, entity.getId()));
        entity.getAction().execute(parentTask.view.screenState, AbstractMediaItemView.trigger, clickedView);
    }
}

/*
 * Handles a tap on a persistent-menu entry by recording it as selected, checking whether the
 * group's template names the kind of screen already in front, and sending the open broadcast only
 * when it does not. It then sends AbstractSettingsActivity's destroyed broadcast and runs the
 * entry's action with a ui ActionEvent, which is also stored as the activity trigger. The four
 * fields tie one listener to one menu item, its group and its action.
 */
package com.lormeno.twintv.ui.views.components;

import android.view.View;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.HMultiPane;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

final class MenuItemClickListener implements View.OnClickListener {
    final PersistentMenu menu;
    final MenuItem2 item;
    final MenuGroup group;
    final Action entity;

    MenuItemClickListener(PersistentMenu persistentMenu, MenuItem2 menuItem, MenuGroup menuGroup, Action action) {
        menu = persistentMenu;
        item = menuItem;
        group = menuGroup;
        entity = action;
    }

    @Override
    public final void onClick(View clickedView) {
        // Set before the broadcasts and the action run, so code running during them reads the
        // tapped item's uiid.
        PersistentMenu.selectedItemId = item.getUiid();
        // samePlayer is true only when the current activity is a Player and the group targets
        // "TPlaybackScrn". sameMultiPane follows the same rule for HMultiPane and "THMultiPane".
        boolean samePlayer = false;
        if ((AppHelper.getActivity() instanceof Player)) {
            // The template must not be null here; the comparison is exact and case-sensitive.
            boolean playerMatch = group.getTemplate().equals("TPlaybackScrn");
            samePlayer = false;
            if (playerMatch) {
                samePlayer = true;
            }
        }
        boolean sameMultiPane = false;
        if ((AppHelper.getActivity() instanceof HMultiPane)) {
            boolean multiPaneMatch = group.getTemplate().equals("THMultiPane");
            sameMultiPane = false;
            if (multiPaneMatch) {
                sameMultiPane = true;
            }
        }
        // Only announce a new screen when the target is not the one already shown.
        if ((!samePlayer) && (!sameMultiPane)) {
            TwinTVBaseActivity.sendOpenBroadcast(menu.getContext());
        }
        // Sent on every tap, whether or not the open broadcast went out.
        AbstractSettingsActivity.sendDestroyedBroadcast(menu.getContext());
        // The event is named by the item's id, not by the uiid stored above.
        ActionEvent actionEvent = new ActionEvent(EventCategory.ui, item.getId());
        TwinTVBaseActivity.setTrigger(actionEvent);
        // The same event object given to setTrigger is passed to the action, together with the
        // tapped view and a flag of true; the first argument is null.
        entity.executeWithFlag(null, actionEvent, clickedView, true);
    }
}

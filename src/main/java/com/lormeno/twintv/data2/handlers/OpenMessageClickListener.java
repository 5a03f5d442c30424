/*
 * Click handler for the read button of the message dialog. It marks the message as handled in the
 * same way as the close button and schedules loadMessagesTask three seconds later. It then opens
 * the messages screen positioned at this message. To find that screen, it searches the session
 * config's menu groups for a THMultiPane group and for a TNavigatorScrn item whose action content
 * has the URI zw:messages. It builds an AppContext from the two and runs an OPENITEM action with
 * it.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

import java.util.List;
import java.util.concurrent.TimeUnit;

final class OpenMessageClickListener implements DialogInterface.OnClickListener {

    final MessageDialogRunnable parent;

    OpenMessageClickListener(MessageDialogRunnable messageDialogRunnable) {
        parent = messageDialogRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        // With its id in cachedCatalogs, ShowNextMessageRunnable no longer offers this message.
        parent.handler.cachedCatalogs.add(parent.message.getId());
        AppHelper.dismissDialog((AlertDialog) dialogInterface);
        // This is scheduled before the screen lookup, so loading continues even if no messages
        // screen is found.
        parent.handler.scheduler.schedule(parent.handler.loadMessagesTask, 3, TimeUnit.SECONDS);
        List menuGroups = Session.getInstance().getConfig().getMenuGroups();
        MenuGroup menuGroup = null;
        Catalog catalog = null;

        // The loop stops at the first group after which both values are set; until then, a later
        // THMultiPane group replaces an earlier one, and within a navigator group the last
        // matching item wins because the inner loop does not break.
        for (int i2 = 0; i2 < menuGroups.size() && (menuGroup == null || catalog == null); i2++) {
            if ("THMultiPane".equals(((MenuGroup) menuGroups.get(i2)).getTemplate())) {
                menuGroup = (MenuGroup) menuGroups.get(i2);
            }
            if ("TNavigatorScrn".equals(((MenuGroup) menuGroups.get(i2)).getTemplate())) {
                List menuItems = ((MenuGroup) menuGroups.get(i2)).getMenuItems();
                for (int k = 0; k < menuItems.size(); k++) {
                    if (!(((MenuItem2) menuItems.get(k)).getAction() == null || ((MenuItem2) menuItems.get(k)).getAction().getContent() == null || !"zw:messages".equals(((MenuItem2) menuItems.get(k)).getAction().getContent().getUri()))) {
                        catalog = ((MenuItem2) menuItems.get(k)).getAction().getContent();
                    }
                }
            }
        }

        // Only the catalog is required; menuGroup is still null here if the config has no
        // THMultiPane group.
        if (null != catalog) {
            Action action = new Action("OpenMessage", null, KeyAction.OPENITEM, true);
            AppContext appContext = new AppContext(menuGroup, catalog);
            action.setScreen(appContext.getScreen());
            // The catalog keeps the items of its last load (Messages opened before this message
            // came), so it loads them again here and the message is among them.
            catalog.reset();
            // indexOf returns -1 if the reloaded items do not contain the message, and that value
            // is passed as the position.
            appContext.setPosition(catalog.loadItems().indexOf(parent.message));
            action.executeWithFlag(appContext, new ActionEvent(EventCategory.ui, "PlayBackBar"), null, appContext.getFlag());
        } else {
            Log.e("TWINTV", "IViewHandler.message_showMessageDialog couldn't find the correct actioncatalog. Not opening screen");
        }
    }
}

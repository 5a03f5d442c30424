/*
 * Shows the reminder dialog for a programme. It picks the playback menu group, finds a channel
 * catalog holding the programme's channel (preferring the active service list) and builds an
 * OpenPlayer action aimed at that channel's position. The dialog offers view and cancel buttons,
 * plus record when nPVR is entitled and the channel is recordable; a timer schedules
 * PlaybackTimerTask with the same action and target. Dialog and timer are kept on the owning
 * DeviceHandler, so a new reminder replaces the one showing; if the activity is finishing, the
 * task reschedules the owner's runnable instead.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.Activity;
import android.app.AlertDialog;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.api.ChannelProvider;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.interfaces.ServiceListHandler;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

final class ReminderDialogTask implements Runnable

{
    ReminderDialogTask(DeviceHandler parent, Reminder program)
    {
        owner = parent;
        this.program = program;
    }

    final DeviceHandler owner;
    final Reminder program;

    @Override
    public final void run()
    {
        final Activity activity = com.lormeno.twintv.data.utils.AppHelper.getActivity();
        // A finishing activity cannot host the dialog, so the work is deferred to the else branch.
        if (!activity.isFinishing())
        {
            if (owner.reminderDialog != null) // Replace existing box after disabling auto-close
            {
                owner.reminderDialog.cancel();
                owner.autoCloseTimer.cancel();
                com.lormeno.twintv.data.utils.AppHelper.dismissDialog(owner.reminderDialog.getDialog());
            }

            MenuGroup menu = null;
            // Matching catalog from another channel list, used when the current list has no match
            Catalog catalog = null;
            List<MenuGroup> menuGroups = Session.getInstance().getConfig().getMenuGroups();

            //filter lists and take the playback screen
            for (int i=0; i < menuGroups.size(); i++) {
                // There is no break, so if several groups use TPlaybackScrn the last one wins; if
                // none does, menu stays null.
                if("TPlaybackScrn".equals(menuGroups.get(i).getTemplate())){
                    menu = menuGroups.get(i);
                }
            }

            ServiceListHandler serviceListHandler = HandlerRegistry.getInstance()
            .getServiceListHandlers()[0];
            // Uses the first service list handler; its active list id is matched against the
            // catalog ids below.
            String currentChannelList = serviceListHandler.getActiveServiceList();

            String searchCatalogName = "zw:channelcatalogs";
            ContentReference searchCatalogRef = new ContentReference(searchCatalogName);
            ChannelProvider[] contentPlugins = HandlerRegistry.getInstance().getContentHandlers(searchCatalogRef);

            boolean isCurrentChannelList = false;
            Catalog matchingChannelCatalog = null;
            for (int i = 0; i < contentPlugins.length && matchingChannelCatalog == null; ++i)
            {
                List<ContentItem2> channelsCatalogs = contentPlugins[i].getItems(searchCatalogRef);
                for (ContentItem2 contentItem2 : channelsCatalogs)
                {
                    // Inside the active list's catalog, a match ends the scan of this plugin's
                    // catalogs. A miss still sets isCurrentChannelList, so a fallback found later
                    // can end the outer loop.
                    if (contentItem2.getId().equals(currentChannelList)) {
                        isCurrentChannelList = true;
                        if( ((Catalog)contentItem2).loadItems().contains(program.getEvent().getChannel())){
                            matchingChannelCatalog =  (Catalog) contentItem2;
                            break;
                        }
                    }
                    else {
                        // Only the first other catalog that holds the channel is kept as the
                        // fallback.
                        if(catalog==null && ((Catalog)contentItem2).loadItems().contains(program.getEvent().getChannel())) {
                            catalog = (Catalog) contentItem2;
                        }
                    }
                }

                // Stop once the current channel list matched, or was seen and another list matched
                if (matchingChannelCatalog != null || (isCurrentChannelList && catalog!=null))
                    break;
            }

            final Action action = new Action("OpenPlayer",null,KeyAction.OPENITEM, true);
            // Prefers the active list's catalog; if no catalog matched, the target gets a null
            // catalog.
            final AppContext target = new AppContext(menu, (matchingChannelCatalog != null)?matchingChannelCatalog: catalog);
            // The player screen opens on the target, whose position (set below) is the channel.
            action.setScreen(target.getScreen());
            // The position is the channel's index in the chosen catalog's items, for example 3 for
            // the fourth channel; without any matching catalog it is left unset.
            if (matchingChannelCatalog != null || catalog != null)
                target.setPosition((matchingChannelCatalog != null)?matchingChannelCatalog.loadItems().indexOf(program.getEvent().getChannel()):catalog.loadItems().indexOf(program.getEvent().getChannel()));



            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(program.getEvent().getStartTime().format("%H:%M")+" - "+program.getEvent().getEndTime().format("%H:%M")+" "+program.getEvent().getTitle() + " @ " + program.getEvent().getChannel().getName());
            builder.setCancelable(false);
            builder.setPositiveButton(Application.getString(TextKey.popupReminderView), new RemoveEventClickListener(this, action, target));
            builder.setNegativeButton(Application.getString(TextKey.popupReminderCancel), new ResumeTimerClickListener(this));
            // Record is offered only when the first licensing handler reports nPVR as ok and the
            // channel is recordable.
            if (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(Feature.fNPVR) == EntitlementResult.ok
                    && program.getEvent().getChannel().isRecordable())
                builder.setNeutralButton(Application.getString(TextKey.popupReminderRecord), new RecordClickListener(this));

            owner.reminderDialog = new DialogWrapper(builder.create());
            owner.reminderDialog.setTitle(Application.getString(TextKey.popupReminderTitle));
            owner.reminderDialog.setDefaultIcon();
            owner.reminderDialog.suppress();

            owner.reminderDialog.show(true);

            // Set timer for auto-close
            if (owner.autoCloseTimer != null)
                owner.autoCloseTimer.cancel();
            owner.autoCloseTimer = new Timer();
            // Delay in milliseconds until five seconds after the earlier of start plus offset and
            // the programme end, with times in seconds. For example, start 1000, offset 60 and end
            // 1800 give min(1060, 1800) + 5 = 1065 s, so the delay is 1065000 minus the current
            // milliseconds.
            owner.autoCloseTimer.schedule(new PlaybackTimerTask(this, action, target), (Math.min(program.getEvent().getStart()+program.getOffset(), program.getEvent().getEnd()) + 5)*1000L - System.currentTimeMillis());
        }
        else // activity is finishing, postpone creating and showing the Reminder dialog
        {
            // Retries this reminder after two seconds through the owner's scheduler, keeping the
            // future on the owner.
            owner.reminderFuture = owner.scheduler.schedule(owner.reminderRunnable, 2, TimeUnit.SECONDS);
        }
    }
}

/*
 * Turns a menu command into navigation by building a new AppContext from the action's own screen
 * and content catalog, the caller's previous context, and the command and item type. First it
 * checks entitlement. If at least one screen or content object is missing, command-specific work
 * runs next, such as recording, reminder, message, sharing, rating or remote-play calls through
 * HandlerRegistry. Some of these commands return without navigating. Otherwise the context's menu
 * group chooses an Activity class. The context is stored in TwinTVBaseActivity's pending-action
 * table, and only its integer code travels in the Intent as "actionCtr". A guest-login or
 * no-rights popup is shown instead when no entitled item is found.
 */
package com.lormeno.twintv.data.entities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.RemoteScreen;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.GuestLoginCancelListener;
import com.lormeno.twintv.data.utils.NoRightsOkListener;
import com.lormeno.twintv.data.utils.RestartController;
import com.lormeno.twintv.data.utils.HttpClient2;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.FacebookHandler;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.SnmpHandler;
import com.lormeno.twintv.data2.handlers.SocialHandler;
import com.lormeno.twintv.data2.handlers.TwitterHandler;
import com.lormeno.twintv.data2.providers.AccountProvider;
import com.lormeno.twintv.data2.interfaces.DiskQuotaSource;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.interfaces.RatingHandler;
import com.lormeno.twintv.data2.interfaces.ReminderList;
import com.lormeno.twintv.data2.interfaces.ShareHandler;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Payload;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.remote.RemoteDeviceManager;
import com.lormeno.twintv.data2.util.TemplateResolver;
import com.lormeno.twintv.ui.dialogs.ShareDialog;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Action implements Serializable {
	/**
	 * Set to a random UUID by the four-argument constructor and taken as given by the others.
	 */
	private String actionId;
	private String actionName;
	private RemoteKey group;
	private ItemType source;
	private KeyAction command;
	private boolean sticky;
	/**
	 * Screen the new context opens on; executeAction may overwrite it for application tiles, and
	 * the change persists for later runs.
	 */
	private MenuGroup screen = null;
	/**
	 * Catalog to navigate into; a uri containing "/related" is treated as a template and resolved
	 * per execution, and its first two items also label the POPUPITEM dialog buttons.
	 */
	private Catalog content = null;
	/**
	 * Holds EntitledItem objects; when non-empty, at least one must be entitled before anything
	 * else in executeAction runs.
	 */
	private List entitlementItems = null;
	private boolean hidden;
	/**
	 * Only written by setPending and read by getPending.
	 */
	private boolean pending;

    /**
     * Builds an action with a fresh random id and no source type, so source-specific branches such
     * as CURRENTEVENT or PRODUCT never match it.
     */
    public Action(String actionName, RemoteKey group, KeyAction command, boolean sticky) {
        this.actionId = UUID.randomUUID().toString();
        this.actionName = actionName;
        this.group = group;
        this.source = null;
        this.command = command;
        this.sticky = sticky;
    }
	/**
	 * Leaves screen, content and the entitlement list null, so until the setters run, execution
	 * takes the branch that copies or rebuilds from the previous context.
	 */
	public Action(String action_id, String action_name, RemoteKey group, ItemType event_source, KeyAction command, boolean sticky) {
		this.actionId = action_id;
		this.actionName = action_name;
		this.group = group;
		this.source = event_source;
		this.command = command;
		this.sticky = sticky;
	}
	/**
	 * Copies references only, so the content catalog, screen and entitlement list are shared with
	 * the original action.
	 */
	public Action(Action action) {
		this.actionId = action.actionId;
		this.actionName = action.actionName;
		this.group = action.group;
		this.source = action.source;
		this.command = action.command;
		this.sticky = action.sticky;
		this.content = action.content;
		this.screen = action.screen;
		this.hidden = action.hidden;
		this.pending = action.pending;
		this.entitlementItems = action.entitlementItems;
	}

	public final KeyAction getCommand() {
		return command;
	}

	public final String getActionName() {
		return actionName;
	}

	/**
	 * Runs with no previous context or view, passing addInstance true and closeScreen true; the
	 * close animation is therefore used unless the current activity is a RemoteScreen.
	 */
	public final void executeWithoutContext(ActionEvent actionEvent) {
		executeAction(null, actionEvent, new String[4], null, true, true);
	}

	/**
	 * Plain execution: context flag false and the page-open animation.
	 */
	public final void execute(AppContext prevContext, ActionEvent actionEvent, View view) {
		executeAction(prevContext, actionEvent, new String[4], view, false, false);
	}

	/**
	 * Same as execute, but the caller's addInstance becomes the new context's flag.
	 */
	public final void executeWithFlag(AppContext prevContext, ActionEvent actionEvent, View view, boolean addInstance) {
		executeAction(prevContext, actionEvent, new String[4], view, addInstance, false);
	}

	/**
	 * parameters is not read here. addInstance is written to the new context's flag, and
	 * closeScreen only picks the transition animation. Errors raised while choosing or starting
	 * the screen come out as RuntimeException.
	 */
	public void executeAction(AppContext prevContext, ActionEvent actionEvent, String[] parameters, View view, boolean addInstance, boolean closeScreen)
	{

		// Never assigned in this method; it becomes the id of the HtmlScreen group created for
		// application tiles.
		String itemId = null;
		// Gives TemplateResolver access to this action and the previous context when it fills
		// placeholders in a related-content uri and label.
		ResolverCallback resolverCb = new ResolverCallback(this, prevContext);
		// Local variable, so a resolved copy can stand in for this call while the content field is
		// left as it is.
		Catalog newSourceCatalog = content;

		// Dynamic menu? 
		if ((newSourceCatalog != null) && (newSourceCatalog.getUri() != null) && newSourceCatalog.getUri().contains("/related") && (prevContext != null)) {
			Catalog lastSourceCatalog = newSourceCatalog;
			// The link and label are set on a new Catalog built from the stored one, so the stored
			// object keeps its template text for the next execution.
			newSourceCatalog = new Catalog(lastSourceCatalog);
			newSourceCatalog.setLink(TemplateResolver.resolve(newSourceCatalog.getUri().toString(), resolverCb));
			newSourceCatalog.setLabel(TemplateResolver.resolve(newSourceCatalog.getLabel().toString(), resolverCb));
		}

		if ((entitlementItems != null) && (entitlementItems.size() != 0)) {
			boolean hasRight = false;

	        for (Iterator iterator = entitlementItems.iterator(); iterator.hasNext();) {
	            EntitledItem item = (EntitledItem) iterator.next();

	            // The user may view the parent page as soon as one of the items is entitled
	            if (!hasRight && (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(item) == EntitlementResult.ok)) {
	                hasRight = true;
	            }
	        }

			// With no entitled item the popup replaces navigation entirely; no context is built.
			if (!hasRight) {
				showPopup(TextKey.popupNorightsCutvDesc);
				return;
			}
		}

		// The new navigation context
		AppContext context;

		// Create a brand new context from the given screen/content objects?
		if ((this.screen != null) && (newSourceCatalog != null)) {
			context = new AppContext(this.screen, newSourceCatalog);
		} else {
			if ((newSourceCatalog == null) && (prevContext != null)) {
				// Take over ur current context contents (may be modified below).
				context = new AppContext(prevContext, true);

				// Start an application from an app tile.
				if ((KeyAction.PLAY == this.command) && (ItemType.APPLICATION == this.source)) {
					// Writes the field rather than a local, so this action keeps opening
					// HtmlScreen on later executions.
					this.screen = new MenuGroup(itemId, "HtmlScreen", null);
				}

				context.setMenuGroup(this.screen);
			} else {
				context = new AppContext(this.screen, newSourceCatalog);
			}

			// Get current event from channel?
			if ((KeyAction.PLAY == command) && (ItemType.CURRENTEVENT == source)) {
				// A context already rooted at a channel, or one not focused on an event, is reset.
				// Otherwise the channel is looked up from the event's channel id and becomes the
				// new root.
				if (context.getRootItem() instanceof Channel || !(context.getItem() instanceof Event)) {
					context.reset();
				} else {
					Event event = (Event)context.getItem();
					ContentReference channelUri = new ContentReference("zw:channels/" + event.getChannelId());
					// The first content handler registered for the "zw:channels/" reference
					// supplies the channel items; only its result is used.
					List catalogList = HandlerRegistry.getInstance().getContentHandlers(channelUri)[0].getItems(channelUri);
					Catalog channel = new Catalog(catalogList);
					context = new AppContext(context.getMenuGroup(), channel);				
				}
			}

			// Get current event from reference?
			if ((KeyAction.PLAY == command) && ((ItemType.RECORDINGCOMPLETED == source) || (ItemType.RECORDINGINPROGRESS == source))) {
				// Are we playing from withing a recording group?
				if (context.getItem() instanceof Recording) {
					// Yes, create a recording sublist.
					List recordings = new ArrayList(1);
					// A one-element catalog at position 0 makes the player see only the chosen
					// recording, not the rest of its group.
					recordings.add((Recording)context.getItem());
					Catalog replacement = new Catalog(recordings);
					context = new AppContext(context.getMenuGroup(), replacement);
					context.setPosition(0);
				} else if (context.getItem() instanceof Event) {
					// So, are we playing from the epg?
					List recordings = new ArrayList(1);
					// From the guide, the first recording handler maps the event to its recording;
					// that result is wrapped even if the lookup yields null.
					recordings.add(HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event)context.getItem()));
					Catalog replacement = new Catalog(recordings);
					context = new AppContext(context.getMenuGroup(), replacement);
					context.setPosition(0);
				}
			} else if ((KeyAction.RESTART == command) && (ItemType.PASTEVENT == source)) {
				// prevContext is dereferenced here, so RESTART of a past event requires a previous
				// context.
				ContentItem2 event = prevContext.getItem();
					if (!(context.getRootItem() instanceof Channel) && (event instanceof Event) && (((Event)event).getChannelId() != null)) {
						Event pvrEvent = (Event)event;
						ContentReference channelUri = new ContentReference("zw:channels/" + pvrEvent.getChannelId());
						List catalogList = HandlerRegistry.getInstance().getContentHandlers(channelUri)[0].getItems(channelUri);
						if (catalogList == null || catalogList.isEmpty()) {
							// No channel found means no navigation at all.
							return;
						}
						Catalog replacement = new Catalog(catalogList);
						context = new AppContext(context.getMenuGroup(), replacement);
						
						// Index is the past event's place in the first catalog's loaded events. If
						// no event matches, the position stays unchanged. The channel is selected
						// and the event one level below it, in the channel's events.
						int index = 0;
						List evetCatalogList = ((Catalog)catalogList.get(0)).loadItems();
						for (Iterator iterator = evetCatalogList.iterator(); iterator.hasNext();) {
							ContentItem2 eventItem = (ContentItem2) iterator.next();

							// For example, loaded events [e1, e2, e3] with the past event e2 stop
							// the loop at index 1, giving a nested context whose position is 1.
							if (eventItem.getId().equals(pvrEvent.getId())) {
								context.setPosition(0);
								context = new AppContext(context.getMenuGroup(), (Catalog)catalogList.get(0), context);
								context.setPosition(index);
								break;
							}

							++index;
						}
					}
			} else if ((KeyAction.RESTARTBG == command) && (ItemType.EVENT == source)) {
				ContentItem2 event = prevContext.getItem();
				List catalogList = null;
				
				// Inside a channel, that channel is used directly; outside, the event must carry a
				// channel id or the method returns.
				if (context.getRootItem() instanceof Channel && (event instanceof Event)) {
					catalogList = new ArrayList();
					catalogList.add(context.getRootItem());
				} else if (!(event instanceof Event) || (((Event)event).getChannelId() == null)) {
					return;
				} else {
					ContentReference channelUri = new ContentReference("zw:channels/" + ((Event)event).getChannelId());
					catalogList = HandlerRegistry.getInstance().getContentHandlers(channelUri)[0].getItems(channelUri);
				}
				
				if (catalogList == null || catalogList.isEmpty()) {
					return;
				}

				if (context.getMenuGroup() == null) {
					// A context built without a screen borrows the previous context's menu group
					// so that a screen can still be opened.
					context.setMenuGroup(prevContext.getMenuGroup());
				}
				int index = 0;
				List evetCatalogList = ((Catalog)catalogList.get(0)).loadItems();
				for (Iterator iterator = evetCatalogList.iterator(); iterator.hasNext();) {
					ContentItem2 eventItem = (ContentItem2) iterator.next();

					if (eventItem.getId().equals(event.getId())) {
						context.reset();
						// After the reset the position is one past the match. For example, an
						// event at index 2 gives position 3; if nothing matches, the position
						// stays as it was.
						context.setPosition(index + 1);
						break;
					}

					++index;
				}
			} else if (KeyAction.OPENITEM == command) {
				// Any other OPENITEM source leaves the context unchanged except for PRODUCT. That
				// case pushes a catalog for the item's products onto the navigation stack and
				// opens it.
				if ((ItemType.ASSETINMULTIPLEPRODUCT != source) && (ItemType.ASSETINSINGLEPRODUCT != source)) {
					// Expand asset product
					if (ItemType.PRODUCT == source) {
						List path = context.getStack();
						Catalog products = new Catalog(new ContentReference("zw:products/" + prevContext.getItem().getId()));
						path.add(products);

						context = new AppContext(context.getMenuGroup(), products);
						context.setStack(path);
					}
				} else {
					List assetProductList = ((Asset) prevContext.getItem()).getProducts();
					// The asset's product list is copied into a new list, so the Catalog is not
					// built on the asset's own list.
					List list = new ArrayList(assetProductList.size());

					list.addAll(assetProductList);
					Catalog products = new Catalog(list);
					List list2 = new ArrayList(1);

					// The product catalog is wrapped again to take the asset's label, then placed
					// alone in an outer catalog, so the screen shows one labelled group holding
					// the products.
					products = new Catalog(products);
					products.setLabel(prevContext.getItem().getLabel());
					list2.add(products);
					List path = context.getStack();
					path.add(products);
					context = new AppContext(context.getMenuGroup(), new Catalog(list2));
					context.setStack(path);
				}
			} else if (KeyAction.PLAYALL == command) {
				// The check is on prevContext's item, but the cast is applied to the new context's
				// item; both must be catalogs for this branch to work.
				if (prevContext.getItem() instanceof Catalog) {
					Catalog alltogether = (Catalog)context.getItem();
					Catalog playlist = new Catalog(alltogether);
					Catalog submenu = null;
					int i = 0;
					List childIterator = playlist.loadItems();
					for (Iterator iterator = childIterator.iterator(); iterator.hasNext();) {
						ContentItem2 child = (ContentItem2) iterator.next();

						// Every child catalog is removed. The first child is kept aside as a
						// submenu when it is an unlabelled catalog. For example, [unlabelled C, x,
						// labelled D, y] leaves [x, y], and C's items are then added through
						// playlist.loadItems.
						if ((i == 0) && (child instanceof Catalog) && ((child.getLabel() == null) || (child.getLabel().length() == 0))) {
							submenu = (Catalog)child;
							iterator.remove();
						} else {
							if (child instanceof Catalog) {
								iterator.remove();
							}
						}

						++i;
					}
					if (submenu != null) {
						playlist.loadItems().addAll(submenu.loadItems());
					}
					context = new AppContext(context.getMenuGroup(), playlist);
					// A position of -1 is moved to 0, so the first playlist entry is selected.
					if (context.getPosition() == -1) {
						context.setPosition(0);
					}
				}
			} else if (KeyAction.CREATERECORDING == command) { // Create recording
				ContentItem2 item = context.getItem();

				// Requires a channel root and an event item; any entitlement result except
				// noLicense allows recording.
				if ((context.getRootItem() instanceof Channel) && ((item instanceof Event))) {
					Channel channel = (Channel)context.getRootItem();
					EntitlementResult result = HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(channel);
					if (result !=  EntitlementResult.noLicense) {
						ChannelEvent channelEvent = null;

						if (!(item instanceof ChannelEvent)) {
							// A plain Event is wrapped with its root channel so the recording
							// handler receives a ChannelEvent.
							channelEvent = new ChannelEvent((Event)item, (Channel)context.getRootItem(), 0);
						} else {
							channelEvent = (ChannelEvent)item;
						}

						Recording recording = HandlerRegistry.getInstance().getRecordingHandlers()[0].createRecording(channelEvent, 0, 0);
						// The created recording and the view and event are handed to
						// RecordCallback, which carries out the rest of the recording step.
						new RecordCallback(this, view, actionEvent).execute(new Recording[]{recording});
					} else {
						showPopup(TextKey.popupNorightsDescription);
					}
				}
			} else if (KeyAction.DELETERECORDING == command) { // Delete recording
				ContentItem2 item = context.getItem();

				DiskQuotaSource handler = HandlerRegistry.getInstance().getRecordingHandlers()[0];
	    		// A Recording item is used directly, an Event is mapped to its recording, and any
	    		// other item or a null lookup does nothing.
	    		Recording recording = (item instanceof Recording) ? (Recording)item : (item instanceof Event) ? handler.getRecording((Event)item) : null;
	    		if (recording != null) {
	    			new DeleteRecordingCallback(this, view, actionEvent).execute(new Recording[]{recording});
	    		}
			} else if (KeyAction.CREATEREMINDER == command) { // Create reminder
				ContentItem2 item = context.getItem();
				

				// Accepts an event inside a channel context, or any event that carries its own
				// channel id.
				if (((context.getRootItem() instanceof Channel) && (item instanceof Event)) || ((item instanceof Event) && (((Event)item).getChannelId() != null))) {
					ChannelEvent channelEvent = null;

					if ((item instanceof ChannelEvent)) {
						channelEvent = (ChannelEvent)item;
					} else {
						Channel channel = null;
						if (!(context.getRootItem() instanceof Channel)) {
							ContentReference channelUri = new ContentReference("zw:channels/" + ((Event)item).getChannelId());
							List catalogList = HandlerRegistry.getInstance().getContentHandlers(channelUri)[0].getItems(channelUri);
							// The lookup must return exactly one item, and it must be a Channel;
							// otherwise no reminder is created.
							channel = catalogList.size() == 1 && catalogList.get(0) instanceof Channel ? (Channel)catalogList.get(0) : null;
						} else {
							channel = (Channel)context.getRootItem();						
						}
						if (channel != null) {
							channelEvent = new ChannelEvent((Event)item, channel, 0);
						}
					}
						
					if (channelEvent != null) {
						// The numeric arguments are passed through to the reminder handler
						// unchanged; the reminder is then added to the same handler's list.
						Reminder reminder = HandlerRegistry.getInstance().getReminderHandlers()[0].createReminder(channelEvent, 60, 0);
						HandlerRegistry.getInstance().getReminderHandlers()[0].add(reminder);

						String[] logParameters = new String[4];
						logParameters[0] = reminder.getId();
						logParameters[1] = reminder.getEvent().getId();
						// The log carries the reminder id, its event id and the serialized
						// reminder; the fourth slot stays null.
						logParameters[2] = HttpClient2.serialize(reminder).toString();
						HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(actionEvent, "ReminderCreate", logParameters);
					}
				}
			} else if (KeyAction.DELETEREMINDER == command) { // Delete reminder
				ContentItem2 item = context.getItem();

				ReminderList handler = HandlerRegistry.getInstance().getReminderHandlers()[0];
				// As with recordings, a Reminder item is used directly, an Event is looked up, and
				// anything else is ignored.
				Reminder reminder = (item instanceof Reminder) ? (Reminder)item : (item instanceof Event) ? handler.getReminder((Event)item) : null;

				if (reminder != null) {
					HandlerRegistry.getInstance().getReminderHandlers()[0].remove(reminder);
					String[] logParameters = new String[4];
					logParameters[0] = reminder.getId();
					HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(actionEvent, "ReminderDelete", logParameters);
				}
			} else if (KeyAction.DELETEMESSAGE == command) { // Delete message
				ContentItem2 item = context.getItem();

				// The item is cast to Message2, so this command expects the focused item to be a
				// message.
				HandlerRegistry.getInstance().getMessageHandlers()[0].deleteMessage((Message2)item);
			} else if ((KeyAction.POPUPITEM == command) && (ItemType.EVENT == source)) {
				if (prevContext.getItem() instanceof Event) {
					// Button titles come from the first two entries of the stored content field,
					// not the resolved copy. A third or later entry is ignored, and an empty list
					// gives a dialog with no buttons.
					List popups = content.loadItems();

					AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.getActivity());
					builder.setMessage(Application.getString(TextKey.popupEosDesc));
					// The dialog cannot be dismissed with back, so the user must pick one of the
					// listed choices.
					builder.setCancelable(false);

					if (popups.size() > 0) {
						builder.setPositiveButton(((MenuItem2)popups.get(0)).getTitle(), new PopupPositiveListener(this, popups, prevContext, view));
					}
					if (popups.size() > 1) {
						builder.setNegativeButton(((MenuItem2)popups.get(1)).getTitle(), new PopupNegativeListener(this, popups, prevContext, view));
					}
					DialogWrapper dialog = new DialogWrapper(builder.create());

					dialog.show(true);
				}
			} else if (KeyAction.BUYPRODUCT == command) {
				context.getItem();
				
				// The configured "NoSelfcare" error payload supplies the message, title and
				// buttons; the button flag passed to showDialog is true only when
				// Payload.getButtons() returns non-null.
				Payload product = Session.getInstance().getConfig().getError("NoSelfcare");
				DialogWrapper dialog = new DialogWrapper(AppHelper.getActivity(), product.getMessage(), product.getTitle(), Payload.getButtons(), false);

				dialog.showDialog(true, Payload.getButtons() != null);
			} else if (KeyAction.PLAYREMOTE == command) {
				// Each remote handler plays on the active device reported by SnmpHandler. No
				// screen is opened afterwards.
				RemoteDeviceManager[] handlers = HandlerRegistry.getInstance().getRemoteHandlers();
				
				for (int i = 0; i < handlers.length; i++) {
					RemoteDevice device = SnmpHandler.getInstance().getActiveDevice();
					if (context.getItem() instanceof Event) {
						// For an event, the root item's uri is played; otherwise the item's query
						// scheme and path are joined with a colon.
						handlers[i].play(device, ((ContentItem2) context.getRootItem()).getUri());
					} else {
						ContentReference uri = context.getItem().getQuery();
						handlers[i].play(device, uri.getScheme() + ":" + uri.getPath());
					}
				}
				return;
			} else if (KeyAction.SHARETWITTER == command) {
				// Only TwitterHandler instances receive the item; like the other share branches,
				// this one ends without navigation.
				ShareHandler[] handlers = HandlerRegistry.getInstance().getShareHandlers();
				
				for (int i = 0; i < handlers.length; i++) {
					if (handlers[i] instanceof TwitterHandler) {
						handlers[i].share(context.getItem());
					}
				}
				return;
			} else if (KeyAction.SHAREFACEBOOK == command) {
				Channel channel;
				ContentReference uri;
				ContentItem2 item = context.getItem();
				// A plain Event outside a channel gets the channel id parsed from the looked-up
				// channel's uri written into it before sharing, so the handler sees the item
				// changed.
				if ((item instanceof Event) && !(item instanceof ChannelEvent)) {
					channel = null;
					if (!(context.getRootItem() instanceof Channel)) {
						uri = new ContentReference("zw:channels/" + ((Event)item).getChannelId());
						List catalogList = HandlerRegistry.getInstance().getContentHandlers(uri)[0].getItems(uri);
						channel = catalogList.size() == 1 && catalogList.get(0) instanceof Channel ? (Channel)catalogList.get(0) : null;
					} else {
						channel = (Channel)context.getRootItem();
					}
					if ((item instanceof Event) && (channel != null)) {
						((Event)item).setChannelId(new ContentReference(channel.getUri()).getTarget().getId());
					}
				}
				ShareHandler[] handlers = HandlerRegistry.getInstance().getShareHandlers();
				for (int i = 0; i < handlers.length; i++) {
					if (handlers[i] instanceof FacebookHandler) {
						handlers[i].share(context.getItem());
					}
				}
				return;
			} else if (KeyAction.SHAREOTHER == command) {
				// Only SocialHandler instances share the item.
				ShareHandler[] handlers = HandlerRegistry.getInstance().getShareHandlers();
				
				for (int i = 0; i < handlers.length; i++) {
					if (handlers[i] instanceof SocialHandler) {
						handlers[i].share(context.getItem());
					}
				}
				return;
			} else if (KeyAction.SHARE == command) {
				List list = new ArrayList();
				ShareHandler[] handlers = HandlerRegistry.getInstance().getShareHandlers();
				for (int i = 0; i < handlers.length; i++) {
					// One share action per registered handler fills the dialog, in registry order.
					list.add(handlers[i].getShareAction());
				}

				new ShareDialog(AppHelper.getActivity(), context, list).show();
				return;
			} else if ((KeyAction.LIKE == command) || (KeyAction.DISLIKE == command)) {
				RatingHandler[] handlers = HandlerRegistry.getInstance().getRecommendationHandlers();
				for (RatingHandler handler : handlers) {
					// Every recommendation handler gets true for LIKE and false for DISLIKE;
					// unlike sharing, navigation continues afterwards.
					handler.rate(prevContext.getItem(), KeyAction.LIKE == command);
				}
			}

			context.setFlag(addInstance);

			// A PLAY on a ContentItem3 launches that application and opens no screen; the flag set
			// just above has no effect in that case.
			if ((KeyAction.PLAY == command) && (context.getItem() instanceof ContentItem3)) {
				AppHelper.launchApplication((ContentItem3)context.getItem());
				return;
			}
		}

		// The action is stored on the context so the screen choice below can read its name back.
		context.setAction(this);

		try {
			ContentItem2 item = context.getItem();
			if ((item != null) && (item instanceof Catalog)) {
				ContentReference ref = item.getQuery();
				if (ref != null && ref.getTarget() != null) {
					String cId = ref.getTarget().getId();
					String type = ref.getTarget().getType();
					
					if ((KeyAction.OPENITEM == command) && "assetcatalogs".equals(type)) {
						// log this item in Hot Recommendations segment
						if (cId.equals("52953413") || cId.equals("52953091") || cId.equals("52953140") || cId.equals("53097418")) {
							Preferences.logEvent("hot.world", cId);
						}
					}
				}
				
				// A catalog named MyVod is reset each time it is opened.
				if ("MyVod".equals(item.getName())) {							
					((Catalog) item).reset();
				}
			}
			// On the path where both screen and content were set, this is where the flag is
			// written.
			context.setFlag(addInstance);

			Activity activity = AppHelper.getActivity();

			if (context.getMenuGroup() == null) {
				// Without a menu group nothing is opened and only a warning is logged.
				Log.w("TWINTV", "Action.execute.OpenPage() the navigation context has no screen");
			} else {

				String screenName = context.getMenuGroup().getName();
				String screenType = context.getMenuGroup().getTemplate();
				Class className;

				// Screen names are checked before templates for the two channel overviews and
				// HtmlScreen. EpgDetail comes after several template checks, so a matching
				// template wins over it. Anything unmatched is loaded from the application package
				// by screen name, and a missing class ends up as a RuntimeException.
				if (screenName.equals("TvChannelOverview") || screenName.equals("RadioChannelOverview"))
					className = Class.forName("com.lormeno.twintv.application.ChannelOverview");
				else if (screenName.equals("HtmlScreen"))
					className = Class.forName("com.lormeno.twintv.application2.HtmlScreen");
				else if (screenType.equals("TPromotionScrn"))
					className = Class.forName("com.lormeno.twintv.application2.PromotionScreen");
				else if (screenType.equals("TMediaScrn")) {
					className = Class.forName("com.lormeno.twintv.application2.MatrixScreen");
					// A media-template screen opened by the "OpenReminders" action uses
					// ColumnDetail instead of MatrixScreen.
					if (((Action)context.getAction()).actionName.equals("OpenReminders")) {
						className = Class.forName("com.lormeno.twintv.application.ColumnDetail");
					}
				} else if (screenType.equals("TDetailedMediaScrn"))
					className = Class.forName("com.lormeno.twintv.application2.DetailScreen");
				else if (screenType.equals("THMultiPane"))
					className = Class.forName("com.lormeno.twintv.application2.HMultiPane");
				else if (screenType.equals("TEPGScrn"))
					className = Class.forName("com.lormeno.twintv.application.EpgOverview");
				else if (screenName.equals("EpgDetail"))
					className = Class.forName("com.lormeno.twintv.application2.DetailScreen");
				else if (screenType.equals("TDetailedChannelScrn"))
					className = Class.forName("com.lormeno.twintv.application.ColumnDetail");
				else if (screenType.equals("TNewHomeScrn"))
					className = Class.forName("com.lormeno.twintv.application2.NewHomeScreen");
				else if (screenType.equals("TPlaybackScrn"))
					className = Class.forName("com.lormeno.twintv.application.Player");
				else
					className = Class.forName("com.lormeno.twintv.application." + screenName);

				// If a Player whose context flag is set opens Player or one of its superclasses,
				// the flag is forced on for the new context too.
				if ((AppHelper.getActivity() instanceof Player) && ((Player)AppHelper.getActivity()).getNavContext().getFlag() && className.isAssignableFrom(Player.class)) {
					context.setFlag(true);
				}

				Intent intent = new Intent(activity.getApplicationContext(), className);
				Bundle intentParams = new Bundle();
				int bridgeCode = TwinTVBaseActivity.nextActionId();
				// The context is not put into the Intent. It is parked under a new code in the
				// static pending table, and only that int travels as the "actionCtr" extra.
				TwinTVBaseActivity.putPendingAction(bridgeCode, context);
				
				intentParams.putInt("actionCtr", bridgeCode);
				intent.putExtras(intentParams);
				activity.startActivity(intent);
				
				// Called after startActivity, with false as its second argument.
				TwinTVBaseActivity.setScreenOpenTrigger(actionEvent, false);

				if (activity instanceof RemoteScreen) {
					// overridePendingTransition takes effect only right after startActivity, so
					// this step must stay after it.
					activity.overridePendingTransition(R.anim.remain_invisible, R.anim.push_bottom_out);
				} else {
					if (closeScreen) {
						activity.overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
					} else {
						activity.overridePendingTransition(R.anim.page_open_in, R.anim.page_open_out);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including Class.forName or activity start, is printed and rethrown
			// unchecked.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void showPopup(TextKey description) {
		DialogWrapper popup;

		boolean hasGuestUser = false;

		AccountProvider household = HandlerRegistry.getInstance().getHouseholdHandlers()[0];

		// The user counts as guest only when the household's first community exists and reports
		// isGuest; a null or empty community list means not guest.
		hasGuestUser = household.getHousehold().getCommunities() != null && !household.getHousehold().getCommunities().isEmpty() && household.getHousehold().getCommunities().get(0) != null && ((Community)household.getHousehold().getCommunities().get(0)).isGuest();
						
		AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.getActivity());
		builder.setMessage(hasGuestUser ? Application.getString(TextKey.popupGuestLoginDesc) : Application.getString(description));
		builder.setCancelable(false);

		// Guests get login and cancel buttons handled by RestartController and
		// GuestLoginCancelListener; others get a single OK button handled by NoRightsOkListener.
		if (hasGuestUser) {
			builder.setPositiveButton(Application.getString(TextKey.popupGuestLoginOK), new RestartController(this));
			builder.setNegativeButton(Application.getString(TextKey.popupGuestLoginCancel), new GuestLoginCancelListener(this));
		} else {
			builder.setPositiveButton(Application.getString(TextKey.popupNorightsOk), new NoRightsOkListener(this));
		}

		boolean hasNeutralButton = false;

		// Check if we have to display a neutral MSO button.
		if (Preferences.getString("SystemMessage.UiControl.title", null) != null)  {
			builder.setNeutralButton(Preferences.getString("SystemMessage.UiControl.title", ""), null);
		}
		popup = new DialogWrapper(builder.create());
		popup.setTitle(hasGuestUser ? Application.getString(TextKey.popupGuestLoginTitle) : Application.getString(TextKey.popupNorightsTitle));
		popup.setDefaultIcon();
		// The second argument is true exactly when the preference is set, because hasNeutralButton
		// is never changed from false.
		popup.showDialog(true, Preferences.getString("SystemMessage.UiControl.title", null) != null ? true : hasNeutralButton);
	}

	public final ItemType getSource() {
		return source;
	}

	public final RemoteKey getGroup() {
		return group;
	}

	public final void setPending(boolean pending) {
		this.pending = pending;		
	}

	public final boolean getPending() {
		return pending;		
	}

	public final Catalog getContent() {
		return content;
	}
	
	/**
	 * Replaces the catalog used for navigation and for POPUPITEM button titles; copies made
	 * earlier with the copy constructor keep the old reference.
	 */
	public final void setContent(Catalog menu) {
		this.content = menu;
	}

	public final MenuGroup getScreen() {
		return screen;
	}

	/**
	 * Also overwritten by executeAction for PLAY on an APPLICATION source.
	 */
	public final void setScreen(MenuGroup screen) {
		this.screen = screen;
	}
}

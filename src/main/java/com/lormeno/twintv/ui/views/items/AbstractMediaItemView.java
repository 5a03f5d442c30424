/*
 * A view for one content item that shows the item's title and icons and decides which configured
 * menu action a tap on the view runs. bind stores the screen state and item and hides the button
 * views. setupClick, also reached through refresh, then picks an action from the current screen's
 * actions or the session's menu groups. It goes by view subtype, screen name and
 * isActionAvailable, which combines feature entitlements, command checks against the recording,
 * reminder, bookmark and licensing handlers, and the action's source item type. The chosen action
 * decides whether the view is clickable, and a background task is started to update the buttons;
 * onClick records a static trigger, runs the action and finishes the activity for pending actions,
 * while detaching cancels the tasks.
 */
package com.lormeno.twintv.ui.views.items;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.EntitledItem;
import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.ItemType;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.model.ItemDisplayKind;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Product;
import com.lormeno.twintv.data2.model.ProductKind;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.licensing.Entitlements;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.providers.BookmarkProvider;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.tasks.TaskRunner;
import com.lormeno.twintv.data2.util.TemplateResolver;
import com.lormeno.twintv.ui.dialogs.ItemActionsDialog;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.ui2.views.items.ItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AbstractMediaItemView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * These child views are looked up by id in onFinishInflate, and any the layout lacks stays
     * null; bind and refreshTitle check for null before touching them.
     */
    protected View buttonsView;
    protected ImageView actionView;
    protected LinearLayout iconsLayout;
    protected TextView titleView, buttonView;
    /**
     * Set by bind and read by setupClick, by isActionAvailable through getActionState, by
     * getTitleText and by onClick, so bind must run before any of them.
     */
    public AppContext screenState;
    protected int layoutIndex;
    /**
     * Set by bind; the find methods pass this field to isActionAvailable, while setupClick chooses
     * the click behaviour from it.
     */
    ContentItem2 item;
    protected ItemLevel mediaHandler;

    /**
     * Chosen by setupClick and run by onClick when the view itself is tapped; null means
     * setupClick has made the view non-clickable.
     */
    Action action;
    /**
     * Menu items behind the action and button child views: onClick hands the whole list to the
     * actions dialog and runs the first entry's action for the button, so it must hold at least
     * one MenuItem2 before the button is tapped.
     */
    List items ;
    /**
     * Static, so one event is shared by every instance; setTrigger stores it just before an action
     * runs, and takeTrigger reads it once.
     */
    static ActionEvent trigger;

    /**
     * Slot 0 holds the buttons update task started by setupClick; onDetachedFromWindow cancels
     * every slot.
     */
    public BackgroundTask[] listeners = new BackgroundTask[2];

    public AbstractMediaItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The view starts clickable; setupClick later switches clickability off when no action
        // applies.
        setClickable(true);
    }

    @Override
    protected void onFinishInflate()
    {
        // Each lookup runs only while its field is still null, so a view assigned before inflation
        // finishes is kept rather than replaced.
        if (titleView == null)
            titleView = (TextView) findViewById(R.id.item_title);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.item_buttons);
        if (buttonView == null)
            buttonView = (TextView) findViewById(R.id.item_button);
        if (actionView == null)
            actionView = (ImageView) findViewById(R.id.item_action);
        if (iconsLayout == null)
            iconsLayout = (LinearLayout) findViewById(R.id.item_icons);

        super.onFinishInflate();
    }

    public void bind(AppContext screenContext, ContentItem2 i)
    {
        this.screenState = screenContext;
        this.item = (ContentItem2) i;

        // The buttons are hidden with INVISIBLE, which keeps their space in the layout; a view
        // already GONE stays GONE, so a layout that dropped it does not get it back.
        if (buttonView != null && buttonView.getVisibility() != View.GONE)
            buttonView.setVisibility(View.INVISIBLE);

        if (actionView != null && actionView.getVisibility() != View.GONE)
            actionView.setVisibility(View.INVISIBLE);
    }

    /*
     * Clears previous icons and shows the given set
     */
    public final void showIcons(ViewGroup iconsLayout, List icons)
    {
        // The parameter shadows the iconsLayout field, so callers choose the container. A null
        // container makes the call a no-op; otherwise icons must be non-null and hold only
        // Drawables, or the cast iterator throws.
        if (iconsLayout != null)
        {
            // Remove all previous icons
            iconsLayout.removeAllViews();

            for (Iterator<Drawable> iter = icons.iterator(); iter.hasNext(); )
            {
                Drawable icon = iter.next();
                ImageView iconView = new ImageView(getContext());
                iconView.setImageDrawable(icon);
                // The padding values are in dp and converted with dpToPx, so the 3 and 5 dp gaps
                // scale with screen density.
                RtlHelper.setPaddingDirectional(iconView, DisplayUtils.dpToPx(3), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(3), 0);
                iconsLayout.addView(iconView);
            }
        }
    }

    public ContentItem2 getItem()
    {
        return item;
    }

    /**
     * Scans every menu group whose name equals screenType and keeps overwriting the result. When
     * several actions match by name and pass isActionAvailable for the current item, the last one
     * in configuration order wins; a miss is logged and returns null.
     */
    private Action findAction(String screenType, String actionType)
    {
        Action action = null;
        for (MenuGroup group : (List<MenuGroup>) Session.getInstance().getConfig().getMenuGroups())
        {
            if ((group.getName()).equals(screenType))
            {
                for (Action a : (List<Action>) group.getActions())
                {
                    if (isActionAvailable(a, item) && a.getActionName().equals(actionType))
                        action = a;
                }
            }
        }

        if (action == null)
            Log.e("TWINTV", "No action found for: [" + actionType + "]" + " in screenType: [" + screenType + "]");

        return action;
    }

    /**
     * Same scan as findAction, but it matches command and source type by identity. For example,
     * TGridScrn with OPENITEM and CHANNEL returns the last available action of that group with
     * both values.
     */
    private Action findActionByState(String screenType, KeyAction actionType, ItemType itemType)
    {
        Action action = null;
        for (MenuGroup group : (List<MenuGroup>) Session.getInstance().getConfig().getMenuGroups())
        {
            if ((group.getName()).equals(screenType))
            {
                for (Action a : (List<Action>) group.getActions())
                {
                    if (a.getCommand() == actionType && a.getSource() == itemType && isActionAvailable(a, item))
                        action = a;
                }
            }
        }

        // The log line calls name() on both arguments, so neither may be null when nothing
        // matches.
        if (action == null)
            Log.e("TWINTV", "No action found for: [" + actionType.name() + "] with selectionState [" + itemType.name() + "]" + " in screenType: [" + screenType + "]");

        return action;
    }

    /**
     * A menu item with a null or empty entitled list passes the entitlement part. Otherwise one ok
     * result from the first licensing handler is enough, so [A noLicense, B ok] gives true, and
     * the || skips queries after the first ok. Either way the item's action must also pass
     * isActionAvailable for the object.
     */
    private boolean checkEntitlement(MenuItem2 item, ContentItem2 object)
    {
        boolean entitled = true;
        List<EntitledItem> entitledItems = item.getEntitledItems();

        if ((entitledItems != null) && (entitledItems.size() != 0))
        {
            // one entitled item is enough
            entitled = false;
            // An exception from a handler ends the loop with the result so far, so if the first
            // query throws, the menu item counts as not entitled.
            try
            {
                for (EntitledItem ei : entitledItems)
                    entitled = entitled || (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(ei) == EntitlementResult.ok);
            }
            catch (Exception ignored)
            {
            }

        }

        return entitled && isActionAvailable(item.getAction(), object);
    }

    // menu items of the current screen that apply to the shown item
    public List getAvailableMenuItems()
    {
        ContentItem2 object = item;
        List availableItems = new ArrayList<>();
        // The screen's option items keep their order, and those failing checkEntitlement are
        // dropped.
        List screenItems = screenState.getScreen().getOptionItems();
        for (int index = 0; index < screenItems.size(); index++)
        {
            MenuItem2 screenItem = (MenuItem2) screenItems.get(index);
            if (checkEntitlement(screenItem, object))
                availableItems.add(screenItem);
        }
        return availableItems;
    }

    /**
     * Forces centred single-line text; the btn_action style resource applies unless IxletecStyler
     * is enabled, in which case that styler styles the button instead.
     */
    void styleActionButton(TextView button)
    {
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        button.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        if (!IxletecStyler.ixletecEnabled)
            button.setTextAppearance(getContext(), R.style.btn_action);
        else
            IxletecStyler.applyStyle(button, "button", "actionButton", null, null);
    }

    /** The state the item's actions are checked in: the screen's. */
    AppContext getActionState()
    {
        // Not private or final, so a subclass in this package can supply another state;
        // isActionAvailable reads it on every check.
        return screenState;
    }

    /**
     * Returns false outright for an action without a command. Otherwise it starts true and narrows
     * in three steps: every feature of the command must be entitled, then a command-specific check
     * on item and state, then a match of the item against the action's source type. All steps
     * combine with &&, so once the flag is false the later handler lookups are skipped. The item
     * parameter shadows the field.
     */
    private boolean isActionAvailable(Action action, ContentItem2 item)
    {
        boolean available = false;
        AppContext state = getActionState();
        // first check if the command is allowed to be performed, i.e. the command features are all entitled
        KeyAction command = action.getCommand();
        if (command != null)
        {
            available = true;
            Entitlements l = HandlerRegistry.getInstance().getLicensingHandlers()[0];

            // With an empty feature array this loop does nothing and the flag stays true.
            for (int i = 0; i < command.getFeatures().length; i++)
                available = available && (l.isEntitled(command.getFeatures()[i]) == EntitlementResult.ok);

            // For PLAY and PLAYREMOTE an Asset is refused only when the licensing handler reports
            // noLicense; any other result, or a non-Asset item, leaves the flag unchanged.
            if (KeyAction.PLAY == command && item instanceof Asset)
                available = available && (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(item) != EntitlementResult.noLicense);

            if (KeyAction.PLAYREMOTE == command && item instanceof Asset)
                available = available && (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(item) != EntitlementResult.noLicense);

            // Inside a channel catalog the event is checked against that channel. Elsewhere, an
            // event with a channel id is checked against the first channel the content handler
            // returns for a reference built from that id. No channel found, no channel id or a
            // non-Event item makes restart unavailable.
            if (KeyAction.RESTART == command)
            {
                Catalog catalog = state.getCatalog();
                if (catalog instanceof Channel && item instanceof Event)
                    available = available && ((Event) item).canRestartOn((Channel) catalog);
                else
                    // if we are not in a TV channel screen we need to check if
                    // event is from a TV channel in which case its ok to watch it from start
                    if (item instanceof Event && ((Event) item).getChannelId() != null)
                    {
                        ContentReference ref = new ContentReference("zw:channels/" + ((Event) item).getChannelId());
                        List channelAsList = HandlerRegistry.getInstance().getContentHandlers(ref)[0].getItems(ref);
                        if (channelAsList == null || channelAsList.size() <= 0)
                            available = false;
                        else
                            available = available && ((Event) item).canRestartOn((Channel) channelAsList.get(0));
                    }
                    else
                        available = false;
            }
            else if (KeyAction.PLAYALL == command)
            {
                // For an Asset shown inside a catalog, the state's catalog is the one to play and
                // must be selected; otherwise the item itself must be a selected Catalog.
                // Exceptions are printed, and the check goes on with the flag as it stood.
                Catalog catalog = null;
                try
                {
                    if ((item instanceof Asset && state.getCatalog() != null))
                    {
                        catalog = state.getCatalog();
                        available = available && catalog.isSelected();
                    }
                    else
                    {
                        available = available && (item instanceof Catalog && ((Catalog) item).isSelected());
                        catalog = (available ? ((Catalog) item) : null);
                    }

                }
                catch (Exception ignored)
                {
                    ignored.printStackTrace();
                }

                if (available)
                {
                    // playAll needs an Asset, or a Catalog without title as first item
                    int catalogCount = 0;
                    boolean hasPlayableItem = false;
                    for (Iterator<ContentItem2> iterator = catalog.loadItems().iterator(); iterator.hasNext(); )
                    {
                        ContentItem2 lItem = iterator.next();
                        hasPlayableItem = lItem instanceof Asset ||
                                (catalogCount == 0 && lItem instanceof Catalog &&
                                        (lItem.getTitle() == null || lItem.getTitle().length() == 0));

                        if (hasPlayableItem)
                            break;
                        catalogCount++;
                    }

                    available = available && hasPlayableItem;
                }
            }
            else if (KeyAction.RESUME == command)
            {
                // Only an Asset can resume, and only when the first bookmark handler for the
                // item's query returns a bookmark; -1 means none, and a HandlerException is
                // printed and treated as -1.
                boolean isAsset = available && item instanceof Asset;
                available = isAsset;

                if (available)
                {
                    BookmarkProvider bookmarkHandler = HandlerRegistry.getInstance().getBookmarkHandlers(item.getQuery())[0];
                    int bookmark;
                    try
                    {
                        bookmark = bookmarkHandler.getBookmark(item);
                    }
                    catch (HandlerException e)
                    {
                        e.printStackTrace();
                        bookmark = -1;
                    }

                    available = available && bookmark != -1;
                }
            }
            else if (KeyAction.CREATERECORDING == command)
            {
                // A recording may be created only when none exists yet for the event and the
                // channel is recordable. A ChannelEvent supplies its own channel, while other
                // events use the state's catalog as the channel, which must be one (a list of
                // channels has none to record on; a guide cell's state is its row's channel).
                // Items that are neither leave available unchanged.
                if (item instanceof ChannelEvent)
                    available = available && HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event) item) == null && ((ChannelEvent) item).getChannel().isRecordable();
                else if (item instanceof Event && state.getCatalog() != null)
                    available = available && state.getCatalog() instanceof Channel && HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event) item) == null &&
                            ((Channel) state.getCatalog()).isRecordable();
            }
            else if (KeyAction.DELETERECORDING == command)
            {
                // Checked only for an Event shown inside a catalog, which must already have a
                // recording; other items keep the flag as it stands.
                if (item instanceof Event && state.getCatalog() != null)
                    available = available && HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event) item) != null;
            }
            else if (KeyAction.CREATEREMINDER == command)
                // we have to create a reminder so test whether the item is an event
            {
                // The reminder commands test only events: creating needs no existing reminder from
                // the first reminder handler, and deleting needs one. Non-events keep the flag.
                if (item instanceof Event)
                    available = available && HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder((Event) item) == null;

            }
            else if (KeyAction.DELETEREMINDER == command)
            {
                if (item instanceof Event)
                    available = available && HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder((Event) item) != null;
            }
            else if (KeyAction.DELETEMESSAGE == command)
            {
                // A message must report itself deletable; other items keep the flag.
                if (item instanceof Message2)
                    available = available && ((Message2) item).isDeletable();
            }

            // then check whether the item matches the source of the action
            ItemType itemType = action.getSource();
            // Each branch narrows the flag to items of the matching kind; a source type that no
            // branch matches, such as null, leaves the flag unchanged.
            if (ItemType.EVENT == itemType)
            {
                available = available && item instanceof Event;
            }
            else if (ItemType.ASSET == itemType)
            {
                available = available && item instanceof Asset;
            }
            else if (ItemType.CHANNEL == itemType)
            {
                available = available && item instanceof Channel;
            }
            else if (ItemType.TVCHANNEL == itemType)
            {

                // The TV and radio channel sources split channels on isRadio.
                available = available && item instanceof Channel && !((Channel) item).isRadio();
            }
            else if (ItemType.RADIOCHANNEL == itemType)
            {
                available = available && item instanceof Channel && ((Channel) item).isRadio();
            }
            else if (ItemType.CATALOG == itemType)
            {
                // Channels are Catalogs too, so they are excluded here explicitly.
                available = available && (item instanceof Catalog && !(item instanceof Channel));
            }
            else if (ItemType.MESSAGE == itemType)
            {
                available = available && item instanceof Message2;
            }
            else if (ItemType.REMINDER == itemType)
            {
                // A Reminder item passes as it is; an Event passes only when the first reminder
                // handler holds a reminder for it; anything else fails.
                if (item instanceof Reminder)
                    available = available;
                else if (item instanceof Event)
                {
                    Reminder reminder = HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder((Event) item);
                    available = available && reminder != null;
                }
                else
                    available = false;
            }
            else if (ItemType.CATALOG == itemType)
            {
                available = available && item instanceof Catalog;
            }
            else if (ItemType.APPLICATION == itemType)
            {
                available = available && item instanceof ContentItem3;
            }
            else if (ItemType.RECORDING == itemType)
            {
                available = available && (item instanceof Recording);
            }
            else if (ItemType.RECORDINGCOMPLETED == itemType)
            {
                // The three recording sources share one pattern. A Recording is tested on its own
                // state, an Event on the state of the recording the first recording handler holds
                // for it (none fails), and any other item fails. An event with a PLANNED recording
                // passes RECORDINGPLANNED and fails RECORDINGCOMPLETED.
                if (item instanceof Recording)
                    available = available && (item instanceof Recording && (ItemDisplayKind.COMPLETED == ((Recording) item).getState()));
                else if (item instanceof Event)
                {
                    Recording recording = HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event) item);
                    available = available && (recording != null && (ItemDisplayKind.COMPLETED == recording.getState()));
                }
                else
                    available = false;
            }
            else if (ItemType.RECORDINGINPROGRESS == itemType)
            {
                if (item instanceof Recording)
                    available = available && (item instanceof Recording && (ItemDisplayKind.IN_PROGRESS == ((Recording) item).getState()));
                else if (item instanceof Event)
                {
                    Recording recording = HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event) item);
                    available = available && (recording != null && (ItemDisplayKind.IN_PROGRESS == recording.getState()));
                }
                else
                    available = false;
            }
            else if (ItemType.RECORDINGPLANNED == itemType)
            {
                if (item instanceof Recording)
                    available = available && (item instanceof Recording && (ItemDisplayKind.PLANNED == ((Recording) item).getState()));
                else if (item instanceof Event)
                {
                    Recording recording = HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event) item);
                    available = available && (recording != null && (ItemDisplayKind.PLANNED == recording.getState()));
                }
                else
                    available = false;
            }
            else if (ItemType.PROMOTION == itemType)
            {
                available = available && item.isPromotion();
            }
            else if (ItemType.FUTUREEVENT == itemType)
            {
                // FUTUREEVENT is the negation of hasStarted, while CURRENTEVENT and PASTEVENT use
                // the event's own isCurrent and isPast.
                available = available && item instanceof Event && !((Event) item).hasStarted();
            }
            else if (ItemType.CURRENTEVENT == itemType)
            {
                available = available && item instanceof Event && ((Event) item).isCurrent();
            }
            else if (ItemType.PASTEVENT == itemType)
            {
                available = available && item instanceof Event && ((Event) item).isPast();
            }
            else if (ItemType.ASSETINMULTIPLEPRODUCT == itemType)
            {
                // The asset must be unlicensed and not shown inside a Product catalog; the
                // multiple case needs more than one product and the single case exactly one. An
                // unlicensed asset with 2 products passes the first and fails the second.
                if (item instanceof Asset)
                    available = available && ((Asset) item).getProducts().size() > 1 && !(state.getCatalog() instanceof Product) && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(item) == EntitlementResult.noLicense;
                else
                    available = false;
            }
            else if (ItemType.ASSETINSINGLEPRODUCT == itemType)
            {
                if (item instanceof Asset)
                    available = available && ((Asset) item).getProducts().size() == 1 && !(state.getCatalog() instanceof Product) && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(item) == EntitlementResult.noLicense;
                else
                    available = false;
            }
            else if (ItemType.ASSETINSINGLETVODPRODUCT == itemType)
            {
                // A Product item must be of the required kind and unlicensed. An Asset must be
                // unlicensed itself and have exactly one product, of that kind, so an asset with
                // one subscription product passes the SVOD source but not TVOD.
                if (item instanceof Product)
                    available = available && ((Product) item).getKind() == ProductKind.transaction && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(item) == EntitlementResult.noLicense;
                else if (item instanceof Asset)
                {
                    List<Product> list = ((Asset) item).getProducts();
                    available = available && list.size() == 1 && list.get(0).getKind() == ProductKind.transaction && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(item) == EntitlementResult.noLicense;

                }
                else
                    available = false;
            }
            else if (ItemType.ASSETINSINGLESVODPRODUCT == itemType)
            {
                if (item instanceof Product)
                    available = available && ((Product) item).getKind() == ProductKind.subscription && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(item) == EntitlementResult.noLicense;
                else if (item instanceof Asset)
                {
                    List<Product> list = ((Asset) item).getProducts();
                    available = available && list.size() == 1 && list.get(0).getKind() == ProductKind.subscription && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(item) == EntitlementResult.noLicense;
                }
                else
                    available = false;
            }

            // to handle the case single Product e.g. single subscription
            if (ItemType.PRODUCT == itemType)
            {
                // A PRODUCT source matches no branch of the chain above, so this test alone
                // decides the source part for it.
                available = available && item instanceof Product;
            }
        }

        return available;
    }

    /**
     * Picks the action a tap runs: first the special cases by view subtype and screen, then the
     * first available screen action, then fallbacks for detailed screens; MenuItem2 items get an
     * ItemActionHandler instead. The result sets clickability and listeners, and the buttons
     * update task restarts. It needs bind first, since it reads item and screenState.
     */
    public final void setupClick()
    {
        Action setAction = null;

        // first check if there is a matching action for the object (if we have one)
        ContentItem2 object = item;

        // special case for TNavigatorScrn: started events only get the restart action
        if (this instanceof EpgEventView && ((EpgEventView) this).catalogType == CatalogType.navigator)
        {
            // The item is cast to Event, so this mode needs an event. Unstarted events get no
            // action; for started ones, the last entitled TNavigatorScrn option item whose command
            // is RESTART wins.
            if (((Event) ((EpgEventView) this).getItem()).hasStarted())
                for (MenuGroup screen : (List<MenuGroup>) Session.getInstance().getConfig().getMenuGroups())
                {
                    if ((screen.getName()).equals("TNavigatorScrn"))
                    {
                        for (MenuItem2 screenItem : (List<MenuItem2>) screen.getOptionItems())
                        {
                            if (checkEntitlement(screenItem, object))
                                if (KeyAction.RESTART == screenItem.getAction().getCommand())
                                {
                                    setAction = screenItem.getAction();
                                }
                        }
                    }
                }
        }
        // special case for TGridScrn: channels open the channel item
        else if (this instanceof EpgChannelView && ((EpgChannelView) this).viewMode == EpgChannelStyle.grid)
        {
            // Pending is set on a new Action built from the configured one, not on the configured
            // one itself; onClick finishes the activity after running a pending action.
            setAction = findActionByState("TGridScrn", KeyAction.OPENITEM, ItemType.CHANNEL);
            if (setAction != null)
            {
                setAction = new Action(setAction);
                setAction.setPending(true);
            }
        }
        // no click action for events in this navigator mode
        else if (this instanceof EpgEventView && ((EpgEventView) this).catalogType == CatalogType.navigatorHeader)
        {
        }
        else if (this instanceof HeaderView)
        {
        }
        else if (this instanceof ItemView && (object instanceof Channel) && !screenState.getScreen().getName().endsWith("TDetailedChannelScrn") && !screenState.getScreen().getName().endsWith("TNewHomeScrn"))
        {
            item = (Channel) object;
            // Channels in other item views open through the TMediaScrn action for a PROMOTION
            // source. findActionByState checks that source against the item, so the channel must
            // report isPromotion to get it. The action stays pending except on screens ending in
            // TPromotionScrn.
            setAction = findActionByState("TMediaScrn", KeyAction.OPENITEM, ItemType.PROMOTION);
            if (setAction != null)
            {
                setAction = new Action(setAction);
                setAction.setPending(!screenState.getScreen().getName().endsWith("TPromotionScrn"));
            }
        }
        // no click action for the rows of a message list: the list's item click opens them
        else if (this instanceof ItemView && "THMultiPane".equals(screenState.getScreen().getTemplate()))
        {
        }
        else if (!(object instanceof MenuItem2))
        {
            MenuGroup screen = screenState.getScreen();
            // The screen's actions are tried in list order and the first available one is kept; if
            // none is available, setAction ends as null.
            for (int index = 0; index < screen.getActions().size(); index++)
            {
                setAction = (Action) screen.getActions().get(index);
                if (isActionAvailable(setAction, object))
                    break;
                else
                    setAction = null;
            }

            // special case for TDetailedMediaScrn: handle the open clicks
            if (setAction == null && object != null && screen.getName().endsWith("TDetailedMediaScrn") && this instanceof ItemView)
            {
                // The fallbacks are tried in order, so a promotion opens as a promotion even when
                // it is also an Asset or Event; an item of none of the listed kinds gets no
                // action.
                if (object.isPromotion())
                    setAction = findAction("TMediaScrn", "OpenPromotionDetail");
                else if (object instanceof ContentItem3)
                    setAction = findAction("TMediaScrn", "OpenAppDetail");
                else if (object instanceof Asset)
                    setAction = findAction("TMediaScrn", "OpenMediaDetail");
                else if (object instanceof Event)
                    setAction = findAction("TMediaScrn", "OpenEventMediaItemDetail");

                if (setAction != null)
                {
                    setAction = new Action(setAction);
                    setAction.setPending(true);
                }
            }
            // special case for TDetailedChannelScrn: handle the open clicks
            else if (setAction == null && object != null && screen.getName().endsWith("TDetailedChannelScrn") && this instanceof ItemView)
            {
                if (object instanceof Channel)
                {
                    // A channel prefers the TV channel open action and falls back to the generic
                    // channel one; the source check makes the first apply only to non-radio
                    // channels.
                    setAction = findActionByState("TGridScrn", KeyAction.OPENITEM, ItemType.TVCHANNEL);
                    if (setAction == null)
                        setAction = findActionByState("TGridScrn", KeyAction.OPENITEM, ItemType.CHANNEL);
                }
                if (setAction != null)
                {
                    setAction = new Action(setAction);
                    setAction.setPending(true);
                }
            }
        }
        else
        {
            // The menu item's own action is wrapped together with this view and the item.
            setAction = new ItemActionHandler(this, ((MenuItem2) object).getAction(), object);
        }

        this.action = setAction;

        // Without an action the view drops both listeners and can neither take focus nor react to
        // taps; with one, it registers itself for both.
        if (action == null)
        {
            setOnClickListener(null);
            setOnLongClickListener(null);
            setFocusable(false);
            setClickable(false);
            setLongClickable(false);
        }
        else
        {
            setFocusable(true);
            setClickable(true);
            setLongClickable(true);
            setOnClickListener(this);
            setOnLongClickListener(this);
        }

        // Cancelling the previous call's task before replacing it keeps repeated calls, such as
        // through refresh, from stacking tasks for the same view.
        TaskRunner.getInstance().cancel(listeners[0]);
        listeners[0] = new ItemButtonsUpdateTask(this);
        TaskRunner.getInstance().execute(listeners[0], (Object[]) null);
    }

    @Override
    public void onClick(View v)
    {
        // One listener serves three sources, told apart by id or identity. The actions view opens
        // a dialog over all items; the button runs the first item's action with a ui trigger
        // holding its id; the view itself runs the chosen action with a content trigger holding
        // the item.
        if (v.getId() == R.id.item_action)
        {
            ItemActionsDialog dialog = new ItemActionsDialog(AppHelper.getActivity(), screenState, items);
            dialog.show(v);
        }

        if (v.getId() == R.id.item_button)
        {
            AbstractMediaItemView.setTrigger(new ActionEvent(EventCategory.ui, ((MenuItem2) items.get(0)).getId()));
            ((MenuItem2) items.get(0)).getAction().execute(screenState, trigger, v);
        }

        if (v == this)
        {
            // The trigger is set before execute, so it is already stored, and forwarded to the
            // activity, while the action runs.
            setTrigger(new ActionEvent(EventCategory.content, getItem()));
            action.execute(screenState, trigger, v);
            // Any dialog still showing is dismissed after the action; a failure to dismiss is
            // ignored.
            Dialog currentDialog = AppHelper.getCurrentDialog();
            // dismiss any active dialog
            if ((currentDialog != null) && currentDialog.isShowing())
                try
                {
                    currentDialog.dismiss();
                }
                catch (Exception ignored)
                {
                }

            // A pending action ends the current activity once it has run.
            if (action.getPending())
                AppHelper.getActivity().finish();
        }

    }

    @Override
    public boolean onLongClick(View v)
    {
        // Returning false reports the long press as not consumed; nothing is done with it here.
        return false;
    }

    public void refreshTitle()
    {
        if (titleView != null)
            titleView.setText(getTitleText());
    }

    // Shows the bound item's current title and actions again.
    public void refresh()
    {
        // The title comes first, then setupClick, which checks the action again against the item's
        // current state and restarts the buttons task.
        refreshTitle();
        setupClick();
    }

    public CharSequence getTitleText()
    {
        // With no item the title is empty. Otherwise the item's title, which must be non-null, is
        // resolved as a template against the screen's catalog.
        return item != null ? TemplateResolver.resolve(getItem().getTitle().toString(), screenState.getCatalog()) : "";
    }

    public static ActionEvent takeTrigger()
    {
        // Hands out the stored trigger once and clears it, so a second call before the next
        // setTrigger returns null.
        ActionEvent t = trigger;
        setTrigger(null);
        return t;
    }

    static void setTrigger(ActionEvent t)
    {
        trigger = t;
        // A null only clears the static field; the activity keeps the last non-null trigger it was
        // given.
        if (t != null)
            TwinTVBaseActivity.setTrigger(t);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Every task slot is cancelled before the view leaves the window, so tasks started for
        // this view are stopped with it.
        for (int i = 0; i < listeners.length; i++)
            TaskRunner.getInstance().cancel(listeners[i]);
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing here; the given layout is left as it is.
     */
    public void clearGroup(ViewGroup layout)
    {
    }

}

/*
 * Shows a catalog as a vertical list of horizontal rows, where each row holds columns of items and
 * each column holds cells, and supplies the column for one channel and one day through
 * buildDayCatalog. onCreate stores the screen state in the static columnArgs, picks a title bar
 * and calls createView at LEVEL1CATALOG. createView then goes down through rows, headers, columns
 * and cells, and each lower level is built when a list asks for it. Shared state joins the
 * callbacks: canRefresh is cleared by onUserInteraction and set again by onScrollStopped and the
 * row arrows, and it decides whether a new column refreshes at once or waits in weakViews.
 * onResume starts a timer aligned to the minute, and onPause stops it. styleTitleViews caches
 * styled header views per stylesheet, and buildDayCatalog reads them when Ixletec styling is on.
 */
package com.lormeno.twintv.application;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.DummyItem;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.TitleBarStyle;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.dialogs.ChannelSelectorDialog;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;
import com.lormeno.twintv.ui.views.items.EpgChannelStyle;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui2.listeners.HListListener;
import com.lormeno.twintv.ui2.interfaces.Refreshable;
import com.lormeno.twintv.ui2.views.ItemClickListener;
import com.lormeno.twintv.ui2.views.items.ColumnEventView;
import com.lormeno.twintv.ui2.views.items.ColumnItemView;
import com.lormeno.twintv.ui2.views.items.ColumnRecordingView;
import com.lormeno.twintv.ui2.views.items.ColumnReminderView;
import com.lormeno.twintv.ui2.views.items.DetailedCatalogView;
import com.lormeno.twintv.ui2.views.items.FreeDiskSpaceHeaderView;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the factory, scroll, horizontal-list and item-click interfaces itself, so every list
 * view it builds calls back into this activity.
 */
public class ColumnDetail extends TwinTVBaseActivity implements AbsListView.OnScrollListener, ViewFactory, HListListener, ItemClickListener
{
    /**
     * Columns bound while canRefresh was false, held weakly so discarded views can still be
     * collected; onScrollStopped refreshes them. Every access is inside synchronized(weakViews),
     * and the list is created in onCreate before the first createView call.
     */
    private List weakViews;

    /**
     * Static header views written only by styleTitleViews; buildDayCatalog copies their text look
     * into its title spans when Ixletec styling is on.
     */
    static TextView headerTitleView;
    static TextView headerDayView;
    /**
     * Static screen state that outlives an activity instance: onCreate hands the previous value to
     * takePendingAction, and getCurrentScreen returns it.
     */
    private static AppContext columnArgs;


    /**
     * Stylesheet name the static header views were last built for; null means they have not been
     * built yet.
     */
    private static String lastStyleKey = null;

    /**
     * Read from preferences once per instance; a stored value that is not a whole number makes
     * parseInt throw while the activity is being constructed.
     */
    final int epgDays = Integer.parseInt(Preferences.getString("epg.days", "2"));
    /**
     * Shifts which day index 0 stands for: buildDayCatalog adds it to the day index, so with an
     * offset of -1, day 0 is yesterday.
     */
    final int epgDaysOffset = Integer.parseInt(Preferences.getString("epg.days.offset", "0"));

    /**
     * Set once in onCreate; updateArrows ignores any request made for a different style.
     */
    private TitleBarStyle titleBarStyle;
    private TextView childCatalogTitle;
    private TextView catalogTitle;

    /**
     * True when a newly bound column may refresh at once. onUserInteraction clears it, and a
     * scroll stop or a row-arrow tap sets it again.
     */
    private boolean canRefresh;

    /**
     * A new Timer and task are created in each onResume, because a cancelled java.util.Timer
     * accepts no new tasks.
     */
    Timer refreshTimer;
    TimerTask refreshTask;

    /**
     * Current row.
     */
    private int currentRow = 0;
    int pendingRow = 0;
    /**
     * Column index last reported by onItemSelected or found at the center by onScrollStopped; -1
     * until then.
     */
    int selectedChildIndex = -1;
    /**
     * Blank space at each end of the lists, taken from the EPG dimensions for channels and the VOD
     * ones otherwise. computeItemWidth also subtracts the left width from the screen width.
     */
    int leftDummyWidth;
    private int rightDummyWidth;

    final Runnable refreshRunnable = new ColumnRefreshRunnable(this);
    private int lastCenterPosition = -1;

    /**
     * Builds the catalog holding the events of the channel for the given day, titled with the day and date.
     */
    static Catalog buildDayCatalog(ColumnDetail detail, Channel channel, int dayIndex, Time time, Map map)
    {
        // The window runs from the given time, moved forward by offset plus day index in days, to
        // exactly one day later; its clock time is kept, so a caller passing midnight gets one
        // calendar day.
        Time dayStart = new Time(time);
        Time dayEnd = new Time(time);
        dayStart.monthDay += detail.epgDaysOffset + dayIndex;
        dayEnd.monthDay += dayIndex + 1 + detail.epgDaysOffset;
        // normalize carries a monthDay past the end of the month into the next month, e.g. the
        // 31st of a 31-day month plus 1 becomes the 1st of the next month.
        dayStart.normalize(false);
        dayEnd.normalize(false);
        // Converted to whole seconds because event start times are compared in seconds.
        int startSeconds = (int) (dayStart.toMillis(false) / 1000L);
        int endSeconds = (int) (dayEnd.toMillis(false) / 1000L);
        // Id of the channel's URI target, stamped on each event so that createView's cell branch
        // can find the event's row by comparing ids.
        String channelRef = new ContentReference(channel.getUri()).getTarget().getId();
        List events = new ArrayList(64);
        // This scan relies on the channel's items being in start order. Earlier events are
        // skipped, and the loop stops at the first event starting at or after the end of the
        // window. The channel's events are fetched first when nothing has loaded them yet; the
        // loaded list is kept, as a reload of the channel list may reset the channel meanwhile.
        List items = channel.loadItems();
        for (int i = 0; i < items.size(); i++)
        {
            Event event = (Event) items.get(i);
            if (event.getStart() >= startSeconds)
            {
                if (event.getStart() >= endSeconds)
                {
                    break;
                }
                // Records the event's index in the channel's full item list, not in this day's
                // list, keyed by event id.
                map.put(event.getId(), i);
                event.setChannelId(channelRef);
                events.add(event);
            }
        }
        Catalog dayCatalog = new Catalog(events);
        // Stays empty unless the screen is extra large and the day is yesterday, today or
        // tomorrow. Example: offset 0 and dayIndex 1 give relativeDay 1, which selects dayKeys[2],
        // the "tomorrow" text.
        SpannableString dayLabel = new SpannableString("");
        if (DisplayUtils.isXLargeScreen())
        {
            TextKey[] dayKeys = {TextKey.dateTimeYesterday, TextKey.dateTimeToday, TextKey.dateTimeTomorrow};
            int relativeDay = detail.epgDaysOffset + dayIndex;
            if (relativeDay == -1 || relativeDay == 0 || relativeDay == 1)
            {
                dayLabel = new SpannableString(Application.getString(dayKeys[relativeDay + 1]) + ": ");
            }
        }
        SpannableString dateLabel = new SpannableString(DateFormatter.format(dayStart, DateFormats.DAY_DATE));
        ZWTextAppearanceSpan daySpan;
        ZWTextAppearanceSpan dateSpan;
        // With Ixletec on, the spans copy their look from the static header views, which
        // styleTitleViews fills in.
        if (!IxletecStyler.ixletecEnabled)
        {
            daySpan = new ZWTextAppearanceSpan(detail, R.style.column_title_part1);
            dateSpan = new ZWTextAppearanceSpan(detail, R.style.column_title_part2);
        }
        else
        {
            daySpan = new ZWTextAppearanceSpan(headerTitleView);
            dateSpan = new ZWTextAppearanceSpan(headerDayView);
        }
        // Each span covers its whole string; the empty day label gets a zero-length span.
        dayLabel.setSpan(daySpan, 0, dayLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateLabel.setSpan(dateSpan, 0, dateLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // TextUtils.concat keeps the spans of both parts in the joined title.
        dayCatalog.setTitle(TextUtils.concat(dayLabel, dateLabel));
        return dayCatalog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        loadPageData();
        loadStylesheet("css/screens/columnDetailScreen.css");
        super.onCreate(savedInstanceState);

        // Without a view handler the screen cannot work, so the app is restarted and creation
        // stops here.
        if (AppHelper.isViewHandlerNotCreated())
        {
            AppHelper.restartApp();
            return;
        }

        // Takes the arguments sent with this intent, passing the previous value along; a null
        // result means there is nothing to show.
        columnArgs = takePendingAction(getIntent(), columnArgs);
        if (columnArgs == null)
        {
            // Something went very wrong
            AppHelper.restartApp();
            return;
        }


        setContentView(R.layout.screen_generic);
        // Paired with removeListener in onDestroy; reminder changes reach onNotification.
        NotificationCenter.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);

        // Must exist before the createView call below, whose column branch locks on it. canRefresh
        // starts true, so columns built during creation refresh immediately.
        weakViews = new ArrayList();
        canRefresh = true;

        // set the title
        ViewStub stub = (ViewStub) findViewById(R.id.page_titlebarstyleholder);
        // A screen configuration decides the title bar when present; otherwise a channel gets the
        // catalog spinner and anything else a plain title.
        if (columnArgs.getScreen().getScreenConfiguration() != null)
        {
            titleBarStyle = columnArgs.getScreen().getScreenConfiguration().getTitleBarStyle();
            stub.setLayoutResource(titleBarStyle.getLayoutId());
        }
        else if (columnArgs.getItem() instanceof Channel)
        {
            titleBarStyle = TitleBarStyle.CatalogSpinner;
            stub.setLayoutResource(R.layout.titlebarstyle_catalogspinner);
        }
        else
        {
            titleBarStyle = TitleBarStyle.CatalogTitle;
            stub.setLayoutResource(R.layout.titlebarstyle_title);
        }
        // The stub must be inflated before the findViewById calls below, which look inside the
        // inflated title bar.
        stub.inflate();

        // title bar handling
        if (titleBarStyle == TitleBarStyle.CatalogSpinner)
        {
            // grab catalog title
            catalogTitle = (TextView) findViewById(R.id.page_selectcatalog);
            catalogTitle.setText(columnArgs.getCatalog().getTitle());
        }
        else if (titleBarStyle == TitleBarStyle.ChildCatalogSpinner)
        {
            // Left empty here; the first column bound in createView's LEVEL2ITEM branch writes its
            // title into it.
            childCatalogTitle = (TextView) findViewById(R.id.page_selectchildcatalog);
        }
        else if (titleBarStyle == TitleBarStyle.CatalogTitle || titleBarStyle == TitleBarStyle.BreadCrumb || titleBarStyle == TitleBarStyle.ScreenTitle)
        {
            // grab catalog title
            TextView pageTitle = (TextView) findViewById(R.id.page_title);
            pageTitle.setText(buildTitle(false));
        }

        // grab content
        currentRow = columnArgs.getRow();
        // default to the first row when no position is given
        if (currentRow == -1)
        {
            currentRow = 0;
        }

        // Runs before catalogList exists; for the catalog spinner it only needs the root catalog's
        // size.
        updateArrows(currentRow, titleBarStyle);

        if (columnArgs.getItem() instanceof Channel)
        {
            leftDummyWidth = (int) getResources().getDimension(R.dimen.epgdummyview_widthleft);
            rightDummyWidth = (int) getResources().getDimension(R.dimen.epgdummyview_widthright);
        }
        else
        {
            leftDummyWidth = (int) getResources().getDimension(R.dimen.voddummyview_widthleft);
            rightDummyWidth = (int) getResources().getDimension(R.dimen.voddummyview_widthright);
            // Only non-channel catalogs are deselected.
            columnArgs.getCatalog().setSelected(false);
        }

        ViewGroup container = (ViewGroup) findViewById(R.id.content);
        // The LEVEL1CATALOG branch returns a VListCatalogView, which the cast below relies on.
        View v = createView(null, columnArgs, columnArgs.getItem(), ItemLevel.LEVEL1CATALOG, null, container);

        container.addView(v);
        catalogList = (VListCatalogView) v;
        catalogList.setScrollingCacheEnabled(false);
        // ReloadTask rebuilds the rows under this id, as it does the guide's
        catalogList.setId(R.id.page_listview);
        // The activity becomes the list's scroll listener and passes each event back to the list
        // in onScroll and onScrollStateChanged.
        catalogList.setOnScrollListener(this);

        // Builds the styled header views if the current stylesheet has none yet, so day titles
        // built after this can use them.
        styleTitleViews();
    }

    /**
     * Returns the view for one level of the hierarchy, reusing convertView where its type fits.
     * The result is null for a level not handled below, and for a header whose item is not a
     * Catalog.
     */
    @Override
    public final View createView(View convertView, AppContext pAppArgs, ContentItem2 pItem, ItemLevel pItemLevel, Map pFlags, ViewGroup pParent)
    {
        View ret = null;
        switch (pItemLevel)
        {
            // The vertical list whose rows are built at LEVEL2CATALOG, opened at currentRow, with
            // the dummy widths as blank space at its ends and snapping to rows.
            case LEVEL1CATALOG:
                ret = new VListCatalogView(this, null);
                ret.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ((VListCatalogView) ret).setup(this, new AppContext(pAppArgs, true), pItem, ItemLevel.LEVEL2CATALOG, currentRow, leftDummyWidth, rightDummyWidth, true, true, true);
                ((VListCatalogView) ret).enableSnap();
                ((VListCatalogView) ret).setScrollListener(this);
                ((VListCatalogView) ret).trackView(pParent);
                break;
            // A horizontal row. Visibility 4 is View.INVISIBLE, so the right blank space keeps its
            // width but shows nothing. The activity is set as listener through a static method of
            // HListView.
            case LEVEL2CATALOG:
                ret = new HListCatalogView(this, null);
                ((HListCatalogView) (ret)).setRightDummyVisibility(4);
                ((HListCatalogView) ret).setItemClickListener(this);
                HListView.setHListListener((HListListener) this);
                ret.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

                ((HListCatalogView) ret).applyTemplate(pParent);
                AppContext tmpArgs = new AppContext(pAppArgs, true);
                // The row's header is built by calling this method again at LEVEL2HEADER with the
                // row's own header view as convertView.
                View v = createView(((HListCatalogView) ret).getHeaderView(), tmpArgs, pItem, ItemLevel.LEVEL2HEADER, null, (HListCatalogView) ret);
                (new ColumnLoadTask(this, pItem, pAppArgs, v)).start(new View[]{ret});
                break;
            case LEVEL2SEARCHITEM:
                ret = new ItemView(this, null);
                ((ItemView) ret).bind(pAppArgs, pItem, pItemLevel, 0, true);
                ViewGroup.LayoutParams iconparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(44));
                RelativeLayout.LayoutParams titleparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                RtlHelper.setMarginsDirectional(titleparams, DisplayUtils.dpToPx(4), 0, 0, 0);
                titleparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                titleparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ((ItemView) ret).applyLayoutParams(iconparams, null, titleparams, null, null);
                ((TextView) ret.findViewById(R.id.item_title)).setSingleLine(true);
                ((TextView) ret.findViewById(R.id.item_title)).setGravity(RtlHelper.getStartGravity() | Gravity.CENTER_VERTICAL);
                ((ItemView) ret).clearGroup(pParent);
                if (!IxletecStyler.ixletecEnabled)
                    ((TextView) ret.findViewById(R.id.item_title)).setTextAppearance(this, R.style.popover_item_title);
                break;
            case LEVEL2HEADER:
                if (pItem instanceof Catalog)
                {
                    if (pItem instanceof Channel)
                    {
                        // A channel header reuses an EpgChannelView and sets its width to the left
                        // blank space; a newly inflated one is bound without that call.
                        if (convertView instanceof EpgChannelView)
                        {
                            ret = (EpgChannelView) convertView;
                            ((EpgChannelView) ret).setColumnWidth(leftDummyWidth);
                        }
                        else
                        {
                            LayoutInflater i = LayoutInflater.from(this.getBaseContext());
                            ret = i.inflate(R.layout.epgchannelview, null);
                        }
                        tmpArgs = new AppContext(pAppArgs, true);
                        ((EpgChannelView) ret).bindChannel(tmpArgs, pItem, EpgChannelStyle.COLUMN);
                    }
                    else
                    {
                        // Any other catalog gets a free-disk-space header when the screen
                        // configuration asks for one, else a plain header.
                        if (pAppArgs.getScreen().getScreenConfiguration() != null && pAppArgs.getScreen().getScreenConfiguration().showFreeDiskSpace())
                        {
                            ret = new FreeDiskSpaceHeaderView(this);
                            ((FreeDiskSpaceHeaderView) ret).applyTextStyle();
                        }
                        else
                        {
                            ret = new HeaderView(this, null);
                            ((HeaderView) ret).bind(this, pAppArgs, pItem, ItemLevel.LEVEL2SEARCHITEM, false);
                            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.vodnodeview_width), (int) getResources().getDimension(R.dimen.vodnodeview_height));
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            RtlHelper.setMarginsDirectional(layoutParams, 0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(4), 0);
                            layoutParams.addRule(RtlHelper.getEndRule());
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            if (!IxletecStyler.ixletecEnabled)
                                ((TextView) ret.findViewById(R.id.item_title)).setTextAppearance(this, R.style.view_detailheader_title);
                            ((HeaderView) ret).bindLayoutParams(imageParams, layoutParams, null);
                            ((HeaderView) ret).clearGroup(pParent);
                        }
                    }
                }
                break;
            case LEVEL2ITEM:
                if (pItem instanceof Catalog)
                {
                    // Only the first column bound fills the empty child title; later columns leave
                    // it alone.
                    if (childCatalogTitle != null && childCatalogTitle.getText().length() == 0)
                        childCatalogTitle.setText(pItem.getTitle());

                    if (convertView instanceof DetailedCatalogView)
                        ret = (DetailedCatalogView) convertView;
                    else
                        ret = new DetailedCatalogView(this, null);

                    if (pAppArgs.getRootCatalog() instanceof Channel)
                    {
                        pAppArgs.resetColumn();
                    }

                    // Column width comes from computeItemWidth, so the columns on a screen share
                    // one width.
                    ret.setLayoutParams(new AbsHListView.LayoutParams(computeItemWidth(), AbsHListView.LayoutParams.MATCH_PARENT));
                    ((DetailedCatalogView) ret).bind(this, pAppArgs, pItem);
                    Refreshable refreshable = (Refreshable) ret;
                    // Locked together with onScrollStopped. While the user is interacting the
                    // refresh is put off: the column is queued weakly and refreshed when scrolling
                    // next stops.
                    synchronized (weakViews)
                    {
                        if (canRefresh)
                        {
                            refreshable.refresh();
                        }
                        else
                        {
                            weakViews.add(new WeakReference(refreshable));
                        }
                    }
                    ((DetailedCatalogView) ret).applyTemplate(pParent);
                }
                else
                {
                    ret = new View(this);
                }
                break;
            // Each cell branch reuses convertView when it is the right cell type, or when it is
            // the wrapper this method returned before with that cell as its first child. Otherwise
            // it creates the cell and lays it out.
            case LEVEL3ITEM:
                ColumnItemView itemView;
                AppContext tmpargs;
                if (pItem instanceof Event)
                {
                    if (convertView instanceof ColumnEventView)
                    {
                        itemView = (ColumnEventView) convertView;
                    }
                    else if (convertView instanceof ViewGroup && ((ViewGroup) convertView).getChildAt(0) instanceof ColumnEventView)
                    {
                        itemView = (ColumnEventView) ((ViewGroup) convertView).getChildAt(0);
                    }
                    else
                    {
                        itemView = new ColumnEventView(this, null);
                        applyColumnLayout(itemView);
                    }
                    // An index stored under the event's id replaces the column, so the cell points
                    // at the event's place in its channel.
                    if (pAppArgs.getProperties().get(pItem.getId()) != null)
                    {
                        pAppArgs.resetColumn();
                        pAppArgs.setColumn(((Integer) pAppArgs.getProperties().get(pItem.getId())).intValue());
                    }
                    // The event acts in its row's channel (its actions read the channel from the
                    // state), selected at its index there, the column. The rows are the catalog the
                    // day's column lies under, whichever screen opened the columns.
                    Catalog channel = pAppArgs.getCatalog();
                    for (Object row : pAppArgs.getParent().getCatalog().getItems())
                        if (row instanceof Channel && new ContentReference(((Channel) row).getUri()).getTarget().getId().equals(((Event) pItem).getChannelId()))
                            channel = (Channel) row;
                    // Note that channel falls back to the column's own catalog when no row's id
                    // matches the event's channel id.
                    tmpargs = new AppContext(pAppArgs.getScreen(), channel);
                    if (pAppArgs.getColumn() >= 0)
                    {
                        tmpargs.setColumn(pAppArgs.getColumn());
                        tmpargs.setPosition(pAppArgs.getColumn());
                    }
                    tmpargs.setOffset(pAppArgs.getOffset());
                    tmpargs.setRow(pAppArgs.getRow());
                    // The event's start, in the same seconds used by buildDayCatalog.
                    tmpargs.getProperties().put("DETAIL_CURRENT_TIME", ((Event) pItem).getStart());
                }
                else if (pItem instanceof Recording)
                {
                    if (convertView instanceof ColumnRecordingView)
                    {
                        itemView = (ColumnRecordingView) convertView;
                    }
                    else if (convertView instanceof ViewGroup && ((ViewGroup) convertView).getChildAt(0) instanceof ColumnRecordingView)
                    {
                        itemView = (ColumnRecordingView) ((ViewGroup) convertView).getChildAt(0);
                    }
                    else
                    {
                        itemView = new ColumnRecordingView(this, null);
                        applyColumnLayout(itemView);
                    }
                    // These branches build arguments on the first item of the column's catalog,
                    // which must be a Catalog for the cast to succeed.
                    tmpargs = new AppContext(pAppArgs.getScreen(), (Catalog) pAppArgs.getCatalog().getItems().get(0));
                    tmpargs.setOffset(pAppArgs.getOffset());
                    tmpargs.setRow(pAppArgs.getRow());
                }
                else if (pItem instanceof Reminder)
                {
                    if (convertView instanceof ColumnReminderView)
                    {
                        itemView = (ColumnReminderView) convertView;
                    }
                    else if (convertView instanceof ViewGroup && ((ViewGroup) convertView).getChildAt(0) instanceof ColumnReminderView)
                    {
                        itemView = (ColumnReminderView) ((ViewGroup) convertView).getChildAt(0);
                    }
                    else
                    {
                        itemView = new ColumnReminderView(this, null);
                        applyColumnLayout(itemView);
                    }
                    tmpargs = new AppContext(pAppArgs.getScreen(), (Catalog) pAppArgs.getCatalog().getItems().get(0));
                    tmpargs.setOffset(pAppArgs.getOffset());
                    tmpargs.setRow(pAppArgs.getRow());
                }
                else if (pItem instanceof DummyItem)
                {
                    if (convertView instanceof ColumnItemView)
                    {
                        itemView = (ColumnItemView) convertView;
                    }
                    else
                    {
                        itemView = new ColumnItemView(this, null);
                        applyColumnLayout(itemView);
                    }
                    tmpargs = new AppContext(pAppArgs.getScreen(), (Catalog) pAppArgs.getCatalog().getItems().get(0));
                    tmpargs.setOffset(pAppArgs.getOffset());
                    tmpargs.setRow(pAppArgs.getRow());
                }
                else
                {
                    if (convertView instanceof ColumnItemView)
                    {
                        itemView = (ColumnItemView) convertView;
                    }
                    else
                    {
                        itemView = new ColumnItemView(this, null);
                        applyColumnLayout(itemView);
                    }
                    tmpargs = new AppContext(pAppArgs.getScreen(), (Catalog) pAppArgs.getCatalog().getItems().get(0));
                    tmpargs.setOffset(pAppArgs.getOffset());
                    tmpargs.setRow(pAppArgs.getRow());
                }
                itemView.bind(tmpargs, pItem);
                itemView.clearGroup(pParent);
                // A new cell is wrapped in a RelativeLayout that the list holds. A reused cell
                // returns the wrapper it already sits in, so the list sees the same view again.
                if (itemView.getParent() == null)
                {
                    RelativeLayout rel = new RelativeLayout(this);
                    rel.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    rel.addView(itemView);
                    ret = rel;
                }
                else
                {
                    ret = (View) itemView.getParent();
                }
                break;
            default:
                break;
        }
        return ret;
    }
    /**
     * Gives a new cell its 40dp row height, selectable backgrounds and a clickable action button,
     * then positions its parts according to the cell type.
     */
    private static void applyColumnLayout(View v)
    {
        ViewGroup.LayoutParams itemparams = new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(40));
        v.setBackgroundResource(R.drawable.btn_event_channel_bg_sel);
        v.setClickable(true);

        RelativeLayout.LayoutParams textparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RtlHelper.setMarginsDirectional(textparams, 0, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), 0);
        textparams.addRule(RtlHelper.getEndRule());
        textparams.addRule(RelativeLayout.CENTER_VERTICAL);

        ((ImageView)v.findViewById(R.id.item_action)).setClickable(true);
        ((ImageView)v.findViewById(R.id.item_action)).setBackgroundResource(R.drawable.btn_action_bg_sel);

        if (v instanceof ColumnEventView)
        {
            RelativeLayout.LayoutParams dayparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RtlHelper.setMarginsDirectional(dayparams, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(10), 0, 0);
            dayparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            dayparams.addRule(RtlHelper.getEndIndex(), R.id.event_start);
            dayparams.addRule(RtlHelper.getStartIndex(), R.id.event_icons);

            // The event's start time sits in a fixed 64dp slot at the start edge, on the title's
            // baseline; the day label sits between it and the icons.
            RelativeLayout.LayoutParams startparams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(64), RelativeLayout.LayoutParams.WRAP_CONTENT);
            RtlHelper.setMarginsDirectional(startparams, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(12), 0, 0);
            startparams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.item_title);
            startparams.addRule(RtlHelper.getStartRule());

            RelativeLayout.LayoutParams actionparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            actionparams.addRule(RtlHelper.getStartIndex(), R.id.item_action);
            actionparams.addRule(RelativeLayout.CENTER_VERTICAL);

            ((ColumnEventView)v).applyLayoutParams(itemparams, dayparams, textparams, startparams, actionparams);
        }
        else if (v instanceof ColumnRecordingView)
        {
            RelativeLayout.LayoutParams dayparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RtlHelper.setMarginsDirectional(dayparams, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(4), 0);
            dayparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            dayparams.addRule(RtlHelper.getStartRule());

            RelativeLayout.LayoutParams startparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RtlHelper.setMarginsDirectional(startparams, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(4), 0);
            startparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            startparams.addRule(RtlHelper.getEndIndex(), R.id.recording_day);
            startparams.addRule(RtlHelper.getStartIndex(), R.id.recording_icon);

            RelativeLayout.LayoutParams recAndLockIcon = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(24), DisplayUtils.dpToPx(24));
            RtlHelper.setMarginsDirectional(recAndLockIcon, DisplayUtils.dpToPx(1), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(1), 0);
            recAndLockIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // On extra-large screens the recording icon sits beside the duration, and a separate
            // lock icon is placed beside the action; elsewhere the icon sits beside the action and
            // the lock parameters stay null.
            if (DisplayUtils.isXLargeScreen())
            {
                recAndLockIcon.addRule(RtlHelper.getStartIndex(), R.id.recording_duration);
            }
            else
            {
                recAndLockIcon.addRule(RtlHelper.getStartIndex(), R.id.item_action);
            }
            RelativeLayout.LayoutParams lockIcon = null;
            if (DisplayUtils.isXLargeScreen())
            {
                lockIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RtlHelper.setMarginsDirectional(lockIcon, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5), 0);
                lockIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lockIcon.addRule(RtlHelper.getStartIndex(), R.id.item_action);
            }


            ((ColumnRecordingView)v).applyLayoutParams(itemparams, startparams, textparams, dayparams, lockIcon, recAndLockIcon);
        }
        else if (v instanceof ColumnReminderView)
        {
            RelativeLayout.LayoutParams startparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RtlHelper.setMarginsDirectional(startparams, DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(4), 0);
            startparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            startparams.addRule(RtlHelper.getStartIndex(), R.id.item_action);

            RelativeLayout.LayoutParams dayparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RtlHelper.setMarginsDirectional(dayparams, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(4), 0);
            dayparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            dayparams.addRule(RtlHelper.getStartRule());
            dayparams.addRule(RtlHelper.getStartIndex(), R.id.reminder_day);

            ((ColumnReminderView)v).applyLayoutParams(itemparams, dayparams, textparams, startparams);
        }
        else // default
        {
            // Any view not of the three types above is cast to ColumnItemView, which the cell
            // branch's fallback cases always pass.
            RelativeLayout.LayoutParams dayparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RtlHelper.setMarginsDirectional(dayparams, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(10), 0, 0);
            dayparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            dayparams.addRule(RtlHelper.getStartRule());

            ((ColumnItemView)v).applyLayoutParams(itemparams, dayparams, null);
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();

        refreshTimer = new Timer();
        refreshTask = new RefreshTimerTask(this);
        // Rounds up to the next whole minute so refreshes fall on minute boundaries. Example:
        // 125,000 ms gives 125000 / 60000 = 2, plus 1, times 60000 = 180,000 ms; after that the
        // task runs every 60 s.
        final Date nextMinute =  new Date((System.currentTimeMillis() / 60000L + 1)*60000L);
        refreshTimer.scheduleAtFixedRate(refreshTask, nextMinute, 60000);

        refreshBackButton();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (refreshTask != null)
        {
            refreshTask.cancel();
            refreshTask = null;
        }
        // onResume always runs before onPause, so the timer exists here.
        refreshTimer.cancel();
    }

    @Override
    protected void onDestroy()
    {
        if (catalogList != null)
        {
            // Detaching the adapter lets the list drop its row views.
            catalogList.setAdapter(null);
        }
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);
        super.onDestroy();
    }

    @Override
    public final AppContext getCurrentScreen()
    {
        return columnArgs;
    }

    @Override
    public void onClick(View v)
    {
        HListCatalogView hl = null; int newPos = 0;
        switch (v.getId())
        {
            case R.id.page_selectcatalog:
                ChannelSelectorDialog dialog = new ChannelSelectorDialog(this, this, columnArgs);

                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);

                // Gravity LEFT|TOP makes x and y absolute window offsets. The dialog is centered
                // under the tapped title. Example: rect 100..300 and startover_width 200 give x =
                // 100 + 100 - 100 = 100, and y is the title's bottom edge.
                WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
                wlp.gravity = Gravity.LEFT | Gravity.TOP;
                wlp.x = (int) (rect.left + ((rect.right - rect.left) / 2) - dialog.getContext().getResources().getDimension(R.dimen.startover_width) / 2.0f);
                wlp.y = rect.bottom;
                dialog.getWindow().setAttributes(wlp);
                dialog.findViewById(R.id.d_popover_list).requestFocus();
                if (!DisplayUtils.isXLargeScreen())
                    dialog.getWindow().setLayout(-1, -2);
                dialog.show();
                break;
            case R.id.page_catalogspinner_left:
                // Moves one row from the snapped row, with no clamping here; updateArrows disables
                // the arrow at each end. canRefresh is set so columns bound by the jump refresh at
                // once.
                currentRow = catalogList.getSnappedFirstPosition() - 1;
                canRefresh = true;
                catalogList.setSelection(currentRow);
                updateArrows(currentRow, titleBarStyle);
                break;
            case R.id.page_catalogspinner_right:
                currentRow = catalogList.getSnappedFirstPosition() + 1;
                canRefresh = true;
                catalogList.setSelection(currentRow);
                updateArrows(currentRow, titleBarStyle);
                break;
            case R.id.page_childcatalogspinner_left:
                // Moves every visible row one column from its own center, clamped at 0. Example:
                // center 0 stays at 0. hl ends as the last visible row, and the title and arrows
                // below follow it.
                for (int vcpos = 0; vcpos < catalogList.getChildCount(); ++vcpos)
                {
                    hl = (HListCatalogView)catalogList.getChildAt(vcpos);
                    newPos = Math.max(hl.getCenterPosition() - 1, 0);
                    hl.selectItem(newPos);
                }
                break;
            case R.id.page_childcatalogspinner_right:
                for (int vcpos = 0; vcpos < catalogList.getChildCount(); ++vcpos)
                {
                    hl = (HListCatalogView)catalogList.getChildAt(vcpos);
                    // Clamped at the last index, so a row already at its end stays there.
                    newPos = Math.min(hl.getCenterPosition() + 1, hl.getAdapter().getCount() - 1);
                    hl.selectItem(newPos);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
        // hl is set only by the child spinner cases, and only when at least one row is visible.
        if (hl != null)
        {
            if (hl.getAdapter().getItem(newPos) != null)
            {
                childCatalogTitle.setText(((ContentItem2)hl.getAdapter().getItem(newPos)).getTitle());
            }
            // update arrows
            updateArrows(newPos, TitleBarStyle.ChildCatalogSpinner);
        }
    }

    VListCatalogView catalogList;
    /**
     * Enables or disables the two arrows of the current title bar for the given index, using the
     * last valid index of the row list or of the snapped row's columns.
     */
    private void updateArrows(int pCurrentChildRowIndex, TitleBarStyle pTitleBarStyle)
    {
        if (pTitleBarStyle != titleBarStyle)
            return;

        // update arrows
        View spinneroptionLeft = null;
        View spinneroptionRight = null;
        // arraySize is the last valid index, not the count; -1 while the size is not known yet.
        int arraySize = -1;
        switch (pTitleBarStyle)
        {
            case CatalogSpinner:
                spinneroptionLeft = findViewById(R.id.page_catalogspinner_left);
                spinneroptionRight = findViewById(R.id.page_catalogspinner_right);

                // Example: a root catalog of 5 items gives 4; index 0 enables only the right
                // arrow, index 4 only the left, and index 2 both. With a single item both arrows
                // are off.
                arraySize = columnArgs.getRootCatalog().getItems().size() - 1;
                break;
            case ChildCatalogSpinner:
                spinneroptionLeft = findViewById(R.id.page_childcatalogspinner_left);
                spinneroptionRight = findViewById(R.id.page_childcatalogspinner_right);

                // catalogList is null while onCreate is still building the list, which is when the
                // first updateArrows call runs.
                // The snapped row's adapter position, less the first visible position, is its child index.
                if (catalogList != null && catalogList.getChildAt(catalogList.getSnappedFirstPosition() - catalogList.getFirstVisiblePosition()) != null)
                {
                    HListCatalogView hl = (HListCatalogView)catalogList.getChildAt(catalogList.getSnappedFirstPosition() - catalogList.getFirstVisiblePosition());
                    if (hl != null && hl.getAdapter() != null)
                    {
                        arraySize = hl.getAdapter().getCount() - 1;
                    }
                }
                break;
            default:
                return;
        }
        // The arrows are missing when the inflated title bar has no such views.
        if (spinneroptionLeft == null || spinneroptionRight == null)
            return;

        // At index 0 or below only the right arrow is enabled (unless that is also the last
        // index), and at the last index only the left arrow.
        if (pCurrentChildRowIndex <= 0)
        {
            spinneroptionLeft.setEnabled(false);
            // With the size unknown (-1), index 0 still enables the right arrow, because -1
            // differs from 0.
            spinneroptionRight.setEnabled(arraySize != 0);
        }
        else if (pCurrentChildRowIndex == arraySize)
        {
            spinneroptionLeft.setEnabled(true);
            spinneroptionRight.setEnabled(false);
        }
        else
        {
            spinneroptionLeft.setEnabled(true);
            spinneroptionRight.setEnabled(true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // The activity replaced the list's own scroll listener at creation, so each event is
        // passed back to the list.
        catalogList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Called when the scroll state changed.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        catalogList.onScrollStateChanged(view, scrollState);

        // update arrows
        updateArrows(catalogList.getSnappedFirstPosition(), TitleBarStyle.CatalogSpinner);
    }

    /**
     * The day columns are built again when the channels change, as the guide's rows are: columns
     * opened before the guide's data came stay empty until then. The cells show their actions again
     * when the recordings change: a Record is done once the server has confirmed it, after the
     * tap, so its programme would offer Record until the screen's next refresh. They do so too when
     * a reminder is added or removed, so a programme set to remind offers no second Remind.
     */
    @Override
    public boolean onNotification(Notification notification)
    {
        super.onNotification(notification);
        if (columnArgs.getItem() instanceof Channel)
        {
            // Only channel screens rebuild their columns when the channels change.
            ReloadTask.onChannelsChanged(this, notification);
        }
        // && binds tighter than ||, so the cells rebind for any recordings content notification or
        // for any reminder change.
        if (notification instanceof ContentNotification
                && "recordings".equals(((ContentNotification) notification).getReference().getTarget().getType())
                || notification.getType() == NotificationType.NTF_REMINDER_CHANGED)
        {
            new ReloadFinishTask(this).execute(new String[0]);
        }
        return false;
    }

    @Override
    protected final void refreshContent()
    {
    }

    /**
     * Width of one column: the screen width less the left blank space, scaled for screen size and
     * orientation. Example: 1280 px and a left width of 200 leave 1080; an extra-large screen
     * gives 540 in landscape and 756 in portrait, a smaller one 648 in landscape and the full 1080
     * in portrait.
     */
    public final int computeItemWidth()
    {
        int itemWidth = 0;
        if (DisplayUtils.isXLargeScreen())
        {
            itemWidth = DisplayUtils.getScreenWidth() - leftDummyWidth;
            itemWidth = (int) (DisplayUtils.isLandscape() ? itemWidth * 0.5 : itemWidth * 0.7);
        }
        else
        {
            itemWidth = DisplayUtils.getScreenWidth() - leftDummyWidth;
            itemWidth = (int) (DisplayUtils.isLandscape() ? itemWidth * 0.6 : itemWidth * 1.0);
        }
        return itemWidth;
    }

    @Override
    public final void onItemSelected(AbsHListView pParent, int posItem)
    {
        selectedChildIndex = posItem;
    }

    @Override
    public final void onScrollStopped(View pParent)
    {
        // Locked together with the column branch of createView, so columns queued while this runs
        // are not missed.
        synchronized (weakViews)
        {
            int centerPosition = 0;
            if (pParent instanceof HListView)
            {
                // pointToPosition takes coordinates local to the list, so the screen's middle
                // finds the centered column when the list starts at the screen's left edge. A
                // negative result skips the title update and the preload.
                centerPosition = ((HListView) pParent).pointToPosition(DisplayUtils.getScreenWidth() / 2, DisplayUtils.getScreenHeight() / 2);
                selectedChildIndex = centerPosition;
                // update arrows
                updateArrows(centerPosition, TitleBarStyle.ChildCatalogSpinner);

                if (childCatalogTitle != null && centerPosition >= 0 && ((HListView) pParent).getAdapter().getItem(centerPosition) != null && ((HListView) pParent).getAdapter().getItem(centerPosition) instanceof ContentItem2)
                    childCatalogTitle.setText(((ContentItem2)((HListView) pParent).getAdapter().getItem(centerPosition)).getTitle());

                // preload the events around the first event of the centered column
                if (centerPosition >= 0 && ((HListView) pParent).getAdapter() != null && ((HListView) pParent).getAdapter().getItem(centerPosition) != null && ((HListView) pParent).getAdapter().getItem(centerPosition) instanceof Catalog && ((Catalog)((HListView) pParent).getAdapter().getItem(centerPosition)).getItems().size() > 0 && ((Catalog)((HListView) pParent).getAdapter().getItem(centerPosition)).getItems().get(0) != null && ((Catalog)((HListView) pParent).getAdapter().getItem(centerPosition)).getItems().get(0) instanceof Event)
                {
                    String channelId = ((Event)((Catalog)((HListView) pParent).getAdapter().getItem(centerPosition)).getItems().get(0)).getChannelId();
                    Time eventTime = ((Event)((Catalog)((HListView) pParent).getAdapter().getItem(centerPosition)).getItems().get(0)).getStartTime();
                    // Asks the first content handler registered for events to preload around the
                    // centered column's first event, using that event's channel and start time.
                    HandlerRegistry.getInstance().getContentHandlers(new ContentReference("zw:events"))[0].preload(null, channelId, eventTime);
                }
            }
            // Cleared references are dropped and live columns refreshed. Refreshed columns stay
            // queued, so they refresh again at every scroll stop.
            Iterator iterator = weakViews.iterator();
            while (iterator.hasNext())
            {
                WeakReference view = (WeakReference) iterator.next();
                if (view.get() == null)
                {
                    iterator.remove();
                }
                else
                {
                    Refreshable dv = (Refreshable) view.get();
                    dv.refresh();
                }
            }
        }
        // Set after the queue is drained, so columns bound from now on refresh at once until the
        // next user interaction.
        canRefresh = true;
    }

    @Override
    public void onUserInteraction()
    {
        // Any touch or key puts column refreshes off until scrolling next stops or a row arrow is
        // tapped.
        canRefresh = false;
        super.onUserInteraction();
    }

    @Override
    public final void styleTitleViews()
    {
        super.styleTitleViews();

        // Rebuilt only when the stylesheet name changes; because the cache key is static, a new
        // activity on the same stylesheet reuses the earlier views.
        if (IxletecStyler.getStyleSheetName().equals(lastStyleKey))
            return;
        lastStyleKey = IxletecStyler.getStyleSheetName();
        // This is an off-screen hierarchy that mirrors the column header, so IxletecStyler resolves
        // the title and day label styles. The results are kept in the static header views.
        Context ctx = getApplicationContext();
        // Built on the application context, so the static fields keep no activity alive. Styles
        // are applied from the outside in, each with its parent, so the labels inherit what the
        // column and header rules give them.
        ViewGroup view = new RelativeLayout(ctx);
        ViewGroup vg = new RelativeLayout(ctx);
        TextView title = new TextView(ctx);
        TextView day = new TextView(ctx);
        view.addView(vg);
        vg.addView(title);
        vg.addView(day);
        IxletecStyler.applyStyle(view, "view", "column", null, null);
        IxletecStyler.applyStyle(vg, "view", "header2 catalog", null, view);
        IxletecStyler.applyStyle(title, "label", null, "title", vg);
        IxletecStyler.applyStyle(day, "label", null, "day", vg);
        headerTitleView = title;
        headerDayView = day;

    }
}

/*
 * Shows one catalog as a horizontally scrolling row: a header, an HListView of items and left and
 * right spacer views. bind configures the list and fills it by one of two paths. Without a time
 * range it hands the list to an HListCatalogLoadTask in the background; after setTimeRange it
 * builds a CatalogAdapter for a channel at once, filtered by the session's category selection, and
 * starts a loader keyed by the channel number. While attached it listens for content changes and,
 * when notifications are enabled, for recording or reminder changes that match the source type;
 * onNotification refreshes the list or swaps changed items in place. onMeasure stretches the row
 * to the height of the nearest laid-out ancestor.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ItemGroup;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.CategoryFilter;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notification.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notification.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui.adapter.CatalogAdapter;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.views.components.DummyView;
import com.lormeno.twintv.ui.views.components.OneRow;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.CatalogType;
import com.lormeno.twintv.ui2.views.ItemClickListener;

import it.sephiroth.android.library.widget.HListView;
import it.sephiroth.android.library.widget.SnapMode;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * Catalog view that lists items horizontally
 * 
 */
public class HListCatalogView extends OneRow implements NotificationListener
{
    /**
     * The bound catalog; when it is null, every notification branch is skipped.
     */
    Catalog                        contentNode;
    HListView                      itemList;
    ZWTextView                     emptyView;
    private ViewGroup              headerContainer;
    AppContext              catalogContext;
    /**
     * -1 (the ancestor's height) also before bind: a row that is measured before its content is
     * bound (the day columns bind theirs from a background task) takes the list's height then too,
     * instead of measuring 0 px, so a list's setSelection lays out the rows after it where they are.
     */
    private int                    parentHeight = -1;
    private DummyView              dummyLeft, dummyRight;
    /**
     * Decides whether recording or reminder changes are followed; content changes are followed
     * regardless of it.
     */
    private boolean                notificationsEnabled;
    /**
     * The load started by bind when no time range is set; it is cancelled on detach.
     */
    private BackgroundTask         pendingRequest;

    /**
     * Stays null until setTimeRange; bind uses the background load unless both ends are set, so
     * setTimeRange must come before bind to get the channel adapter.
     */
    private Time                   startTime;

    private Time                   endTime;

    /**
     * Passed on to the channel adapter together with the range.
     */
    Time                           nowTime;

    ItemLevel itemType;

    // Shows the empty view when a filter is active and the adapter has no items
    static void updateEmptyView(HListCatalogView view)
    {
        // The cast assumes the list already holds a CatalogAdapter.
        CatalogAdapter adapter = (CatalogAdapter) view.itemList.getAdapter();
        // Without a session filter the visibility is left unchanged, so the empty text is only
        // switched on for a filtered list.
        if (HandlerRegistry.getInstance().getSession() != null)
        {
            if (adapter.isEmpty())
                view.emptyView.setVisibility(View.VISIBLE);
            else
                view.emptyView.setVisibility(View.GONE);
        }
    }

    public HListCatalogView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflates into this view using the current activity, then calls onFinishInflate directly
        // so the child fields are set before bind.
        View.inflate(AppHelper.getActivity(), R.layout.view_hlistcatalog, this);
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate()
    {
        headerContainer = (ViewGroup) findViewById(R.id.content_header);
        itemList = (HListView) findViewById(R.id.content_items);
        emptyView = (ZWTextView) findViewById(R.id.empty_view);
        dummyRight = (DummyView) findViewById(R.id.dummy_right);
        dummyLeft = (DummyView) findViewById(R.id.dummy_left);
        super.onFinishInflate();
    }

    public final void bind(final ViewFactory dataSource, View header, AppContext catalogContext, ContentItem2 contentNode,
            ItemLevel itemType, int parentHeight, int sourceRow, int dummyWidth, int bgOffset,
            boolean notificationsEnabled)
    {
        this.catalogContext = catalogContext;
        this.contentNode = (Catalog) contentNode;
        this.itemType = itemType;
        this.parentHeight = parentHeight;
        // Drops listeners left from an earlier binding, so a reused row bound to another kind of
        // catalog stops following the old one's recording or reminder changes.
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);
        this.notificationsEnabled = notificationsEnabled;
        Assert.assertTrue(contentNode == null || contentNode instanceof Catalog);
        // A null header keeps whatever header the row showed before.
        if (header != null)
        {
            headerContainer.removeAllViews();
            headerContainer.addView(header);
        }

        // in here, we push the basic config
        itemList.setSnapMode(SnapMode.ITEM);
        // The left padding equals the left spacer's width and the right padding is bgOffset; with
        // clipping off, items scroll through both padded strips instead of being cut at them.
        itemList.setPadding(dummyWidth, 0, bgOffset, 0);
        itemList.setClipToPadding(false);
        itemList.setDividerWidth(0);

        itemList.setSelector(itemList.getResources().getDrawable(R.drawable.background_event_normal));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dummyLeft.getLayoutParams();
        params.width = dummyWidth;
        dummyLeft.setLayoutParams(params);

        // A list of recordings that follows their changes loads them again: the shared catalog
        // kept the ones it loaded, and recordings made while no view of it listened (Record
        // elsewhere, Recordings closed) reached no catalog.
        if (notificationsEnabled
                && this.contentNode != null
                && this.contentNode.getQuery().getTarget() != null
                && "recordings".equals(this.contentNode.getQuery().getTarget().getType()))
        {
            this.contentNode.reset();
        }

        // in here we push the data
        if (startTime == null || endTime == null)
        {
            // Hands the list and source row to the task, which fills the list; the task is kept so
            // detach can cancel it.
            pendingRequest = new HListCatalogLoadTask(this, dataSource);
            pendingRequest.execute(new Object[] { itemList, sourceRow });
        }
        else
        {
            // This path casts the catalog to Channel, so it needs a channel's catalog.
            CatalogAdapter adapter = new CatalogAdapter(getContext(), this.catalogContext, (Channel) this.contentNode,
                    CatalogType.CHANNEL, startTime, endTime, nowTime, true);
            CategoryFilter filter = HandlerRegistry.getInstance().getSession();
            ArrayList items = null, filteredItems = null;
            // The last category acts as a switch rather than a source of items; only categories
            // before it are read.
            if (filter != null)
            {
                items = new ArrayList();
                // Example: four categories with entries 0 and 3 selected make filtering true, so
                // items gets the children of every group in category 0 and filteredItems the
                // children of categories 0, 1 and 2. With the last entry unselected, filteredItems
                // stays null and only selected categories feed items.
                boolean filtering = filter.isCategorySelected(filter.getCategories().size() - 1);
                if (filtering)
                    filteredItems = new ArrayList();
                for (int i = 0; i < filter.getCategories().size() - 1; i++)
                {
                    if (filter.isCategorySelected(i) || filtering)
                        for (int j = 0; j < ((Catalog) filter.getCategories().get(i)).loadItems().size(); j++)
                        {
                            ItemGroup itemGroup = (ItemGroup) ((Catalog) filter.getCategories().get(i)).loadItems().get(j);
                            for (int k = 0; k < itemGroup.getChildren().size(); k++)
                            {
                                if (filter.isCategorySelected(i))
                                    items.add(itemGroup.getChildren().get(k));
                                if (filtering)
                                    filteredItems.add(itemGroup.getChildren().get(k));
                            }
                        }
                }
            }
            // With no session filter both lists are null.
            adapter.setFilters(items, filteredItems);

            if (emptyView != null)
                emptyView.setText(Application.getString(TextKey.filterEmpty));
            // The observer is attached before setAdapter, so it is in place before the list starts
            // using the adapter.
            adapter.registerDataSetObserver(new HListCatalogDataObserver(this));
            itemList.setAdapter(adapter);

            // The channel number is kept by the adapter and is the id of its loader, started with
            // the channel id under the key "channelId".
            Channel channel = adapter.getChannel();
            int seletItem = channel.getNumber();
            // The adapter selects the same channel number that is used as the loader id.
            adapter.selectChannel(seletItem);
            String channelId = new ContentReference(channel.getUri()).getTarget().getId();
            Bundle scrollbundle = new Bundle();
            scrollbundle.putSerializable("channelId", channelId);
            // LoaderManager.initLoader reuses an existing loader with the same id, so binding the
            // same channel again does not start a second loader for it.
            AppHelper.getActivity().getSupportLoaderManager().initLoader(seletItem, scrollbundle, adapter);
        }

        // Recording or reminder changes are registered only for sources named "recordings" or
        // "reminders", and here only while attached. onAttachedToWindow repeats this check, and
        // detach unregisters both types when notifications are enabled.
        if (notificationsEnabled && getWindowToken() != null
                && this.contentNode != null
                && this.contentNode.getQuery().getTarget() != null
                && "recordings".equals(this.contentNode.getQuery().getTarget().getType()))
        {
            NotificationCenter.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
        }
        else if (notificationsEnabled && getWindowToken() != null
                && this.contentNode != null
                && this.contentNode.getQuery().getTarget() != null
                && "reminders".equals(this.contentNode.getQuery().getTarget().getType()))
        {
            NotificationCenter.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);
        }

    }

    @Override
    protected void onAttachedToWindow()
    {
        // Content changes are followed whenever the row is attached, even with notifications
        // disabled.
        NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        if (notificationsEnabled)
        {
            // registreer recording notification
            if (contentNode != null && contentNode.getQuery().getTarget() != null
                    && "recordings".equals(contentNode.getQuery().getTarget().getType()))
            {
                NotificationCenter.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
            }
            else if (contentNode != null && contentNode.getQuery().getTarget() != null
                    && "reminders".equals(contentNode.getQuery().getTarget().getType()))
            {
                NotificationCenter.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);
            }
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Cancels a load still running for this row when it leaves the window.
        if (pendingRequest != null)
            pendingRequest.cancel(true);
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        if (notificationsEnabled)
        {
            NotificationCenter.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
            NotificationCenter.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);


        // calculate parent container
        if (parentHeight < 0)
        {
            // Walks up from the direct parent and stops at the first ancestor with a positive
            // height; one not yet laid out reports 0 and is passed over. Example: a parent at 0 px
            // inside an ancestor 720 px tall stores 720. If no ancestor has a height yet, the
            // field stays -1 and the incoming spec is used unchanged.
            ViewParent parent = this.getParent();
            int maxHeight = -1;
            while (parent != null && parent instanceof View && maxHeight <= 0)
            {
                maxHeight = ((View) parent).getHeight();
                new StringBuilder("HListCatalogView.onMeasure = ").append(parentHeight).append("; parent=")
                        .append(parent);
                parent = parent.getParent();
            }
            if (maxHeight > 0)
            {
                parentHeight = maxHeight;
            }
        }
        // Forces this view to exactly the ancestor's height, e.g. an ancestor 720 px tall gives
        // EXACTLY 720. Once stored, later passes skip the walk and keep that height (a list
        // measures its rows again with an unspecified height).
        if (parentHeight > 0)
        {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        new StringBuilder("HListCatalogView.onMeasure[out]= ").append(getMeasuredWidth()).append("/")
                .append(getMeasuredHeight());
    }

    public final boolean selectItem(int position)
    {
        // Delegates to the list and always reports success.
        this.itemList.setSelection(position);
        return true;
    }

    public final ListAdapter getAdapter()
    {
        return this.itemList.getAdapter();
    }

    public final void setRightDummyVisibility(int visibility)
    {
        this.dummyRight.setVisibility(visibility);
    }

    public final void setTimeRange(Time startTime, Time endTime, Time nowTime)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.nowTime = nowTime;
    }

    public final void setItemClickListener(ItemClickListener itemClickListener)
    {
        this.itemList.setItemClickListener(itemClickListener);
    }

    public final View getHeaderView()
    {
        // Returns the first child of the header container, which is the view last passed to bind,
        // or null if no header was ever set.
        return this.headerContainer != null && this.headerContainer.getChildCount() > 0 ? this.headerContainer
                .getChildAt(0) : null;
    }

    public final int getCenterPosition()
    {
        // Probes the list at the screen's centre; pointToPosition gives -1 when no item lies
        // there, which is mapped to 0.
        int pos = this.itemList.pointToPosition(DisplayUtils.getScreenWidth() / 2,
                DisplayUtils.getScreenHeight() / 2);
        return (pos < 0 ? 0 : pos);
    }

    @Override
    public boolean onNotification(Notification notification)
    {
        if (this.contentNode != null)
        {
            if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED)
            {
                // The catalog decides whether the change concerns it; only then is a refresh
                // posted on the list so it runs from the list's message queue.
                if (contentNode.handleContentChange((ContentNotification) notification))
                {
                    try
                    {
                        itemList.post(new HListCatalogRefreshRunnable(this));
                    }
                    catch (Exception e)
                    {
                        // A failure to post is printed and otherwise ignored.
                        e.printStackTrace();
                    }
                }
            }
            else if (notification.getType() == NotificationType.NTF_RECORDING_CHANGED)
            {
                // The changed recording arrives as the notification's item entry; a null entry is
                // ignored.
                Recording recording = (Recording) ((ItemNotification) notification).get(NotificationItemKey.item);
                if (recording != null)
                {
                    // Holds the catalog's lock while scanning and replacing, so other code that
                    // locks the same catalog sees the list before or after the swap, not midway.
                    synchronized (this.contentNode)
                    {
                        for (int index = 0; index < this.contentNode.loadItems().size(); ++index)
                        {
                            if (((ContentItem2) this.contentNode.loadItems().get(index)).equals(recording))
                            {
                                // Only the first loaded item equal to the recording is replaced.
                                this.contentNode.loadItems().set(index, recording);
                                break;
                            }
                        }
                        // Every branch of this method returns false.
                        return false;
                    }
                }
            }
            else if (notification.getType() == NotificationType.NTF_REMINDER_CHANGED)
            {
                // The same in-place swap as for recordings, applied to reminders.
                Reminder reminder = (Reminder) ((ItemNotification) notification).get(NotificationItemKey.item);
                if (reminder != null)
                {
                    synchronized (this.contentNode)
                    {
                        for (int index = 0; index < this.contentNode.loadItems().size(); ++index)
                        {
                            if (((ContentItem2) this.contentNode.loadItems().get(index)).equals(reminder))
                            {
                                this.contentNode.loadItems().set(index, reminder);
                                break;
                            }
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public final void applyTemplate(final ViewGroup virgin)
    {
        // Applies the "hCatalog" style to the row and the "filterEmpty" style to the empty view,
        // both resolved against virgin.
        IxletecStyler.applyStyle(this, "view", "hCatalog", null, virgin);
        if (emptyView != null)
            IxletecStyler.applyStyle(emptyView, "view", null, "filterEmpty", virgin);
    }

}

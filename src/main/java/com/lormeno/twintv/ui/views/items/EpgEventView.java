package com.lormeno.twintv.ui.views.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.ItemDisplayKind;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.ReminderState;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Event cell of the EPG rows and of the start-over list, made in code: title, a details line,
 * the description, state icons and the action icon. The texts are gathered by EpgEventLoadTask.
 * When the event starts and when it ends the cell picks its click action again and, at the end,
 * shows whether it can be watched again.
 */
public class EpgEventView extends AbstractMediaItemView {
    public CatalogType catalogType;
    TextView descriptionView;
    private final TextView detailsView;
    private final Runnable refreshRunnable = new EventRefreshRunnable(this);

    public EpgEventView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        int padding = DisplayUtils.dpToPx(4);
        setPadding(padding, padding, padding, padding);

        ImageView action = new ImageView(context);
        action.setId(R.id.item_action);
        action.setImageResource(R.drawable.icon_more_normal);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(action, params);

        TextView title = new ZWTextView(context);
        title.setId(R.id.item_title);
        title.setTextAppearance(context, R.style.view_item_title);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.LEFT_OF, R.id.item_action);
        addView(title, params);

        detailsView = new ZWTextView(context);
        detailsView.setId(R.id.item_date);
        detailsView.setSingleLine(true);
        detailsView.setEllipsize(TextUtils.TruncateAt.END);
        // the details line ends before the state icons, which lie at the bottom at the end (before
        // the action icon, or at the cell's edge where it has none), so a mark covers no genre
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.item_title);
        params.addRule(RelativeLayout.LEFT_OF, R.id.item_icons);
        addView(detailsView, params);

        LinearLayout icons = new LinearLayout(context);
        icons.setId(R.id.item_icons);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.LEFT_OF, R.id.item_action);
        params.alignWithParent = true;
        addView(icons, params);

        descriptionView = new ZWTextView(context);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.item_date);
        params.addRule(RelativeLayout.ABOVE, R.id.item_icons);
        params.addRule(RelativeLayout.LEFT_OF, R.id.item_action);
        addView(descriptionView, params);

        onFinishInflate();
    }

    /**
     * The texts of the previous event are cleared at once; the load task fills in the new ones.
     * The header entry of the navigator is shown without a background.
     */
    @Override
    public void bind(AppContext appContext, ContentItem2 contentItem) {
        super.bind(appContext, contentItem);
        titleView.setText(contentItem.getTitle());
        detailsView.setText(null);
        descriptionView.setText(null);
        if (catalogType == CatalogType.navigatorHeader) {
            post(new EventBackgroundRunnable(this));
        } else {
            setBackgroundResource(R.drawable.btn_event_channel_bg_sel);
        }
        new EpgEventLoadTask(this).execute();
        setupClick();
        scheduleRefresh();
    }

    /**
     * A cell of a guide row is bound to its row's context, the channel (the detail screen reads
     * the channel list from it); a restart runs on the tapped event, selected one level below in
     * the channel's events, and the options on the event selected in the row's channel, with its
     * start for a detail screen, as a day column's cell's do.
     */
    @Override
    public void onClick(View v) {
        AppContext rowState = screenState;
        if (rowState.getItem() instanceof Channel) {
            if (v == this && action != null && action.getCommand() == KeyAction.RESTART)
                screenState = selectEvent(new AppContext(rowState.getScreen(), (Channel) rowState.getItem(), rowState));
            else if (v.getId() == R.id.item_action) {
                screenState = selectEvent(getActionState());
                screenState.getProperties().put("DETAIL_CURRENT_TIME", ((Event) getItem()).getStart());
            }
        }
        super.onClick(v);
        screenState = rowState;
    }

    /** A guide row's cell checks its actions in the row's channel, as a day column's cell does. */
    @Override
    AppContext getActionState() {
        return screenState.getItem() instanceof Channel ? new AppContext(screenState.getScreen(), (Channel) screenState.getItem()) : screenState;
    }

    /** Selects this cell's event in the state's catalog, its channel's events. */
    private AppContext selectEvent(AppContext state) {
        List events = state.getCatalog().loadItems();
        for (int i = 0; i < events.size(); i++)
            if (((Event) events.get(i)).getId().equals(getItem().getId()))
                state.setPosition(i);
        return state;
    }

    final void bindEvent(String details, String title, String shortDescription, String longDescription, List images) {
        titleView.setText(title);
        detailsView.setText(details);
        descriptionView.setText(TextUtils.isEmpty(longDescription) ? shortDescription : longDescription);
        showIcons(iconsLayout, images);
        post(new EventLayoutRunnable(this));
        post(new EventScrollRunnable(this));
    }

    /**
     * The state icons of the event; its channel is the screen's catalog, or the item of a guide row's context.
     */
    final List loadImages(Event event) {
        Catalog catalog = screenState.getCatalog();
        Channel channel = catalog instanceof Channel ? (Channel) catalog
                : screenState.getItem() instanceof Channel ? (Channel) screenState.getItem() : null;
        return getStateIcons(getResources(), event, channel);
    }

    /**
     * Icons for the state of an event: watchable again (a channel is given and has catch-up),
     * recorded or planned, and a reminder. Recording and reminder icons need their feature to be
     * entitled.
     */
    public static List getStateIcons(Resources res, Event event, Channel channel) {
        List result = new ArrayList();
        if (channel != null && event.isCatchupAvailable(channel)) {
            result.add(res.getDrawable(R.drawable.icon_info_catchup));
        }
        Recording recording = HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording(event);
        if (recording != null && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(Feature.fNPVR) == EntitlementResult.ok) {
            int state = recording.getState();
            if (state == ItemDisplayKind.COMPLETED)
                result.add(res.getDrawable(R.drawable.icon_info_npvr_rec_succes));
            else if (state == ItemDisplayKind.IN_PROGRESS)
                result.add(res.getDrawable(R.drawable.icon_info_npvr_rec_ongoing));
            else if (state == ItemDisplayKind.PLANNED)
                result.add(res.getDrawable(R.drawable.icon_info_npvr_rec_planned));
        }
        Reminder reminder = HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder(event);
        if (reminder != null && reminder.getState() == ReminderState.ACTIVE
                && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(Feature.fReminders) == EntitlementResult.ok) {
            result.add(res.getDrawable(R.drawable.icon_info_reminder));
        }
        return result;
    }

    /**
     * Only the entries of the start-over list carry the action icon; the cells of the EPG rows
     * are as narrow as their events are short.
     */
    final boolean hasActionIcon() {
        return catalogType == CatalogType.navigator;
    }

    static int getTextHeight(TextView textView) {
        return textView.getLineCount() * textView.getLineHeight();
    }

    final void refreshIcons() {
        showIcons(iconsLayout, loadImages((Event) getItem()));
    }

    /**
     * Runs when the event has started or ended: the icons are brought up to date and the next
     * change is scheduled.
     */
    final void onStateChanged() {
        post(new EventCatchupRunnable(this));
        scheduleRefresh();
    }

    /**
     * Schedules the refresh at the start of the event, or at its end once it runs. A past event
     * changes no more.
     */
    private void scheduleRefresh() {
        removeCallbacks(refreshRunnable);
        Event event = (Event) getItem();
        long now = System.currentTimeMillis() / 1000L;
        long next = now < event.getStart() ? event.getStart() : event.getEnd();
        if (next > now) {
            postDelayed(refreshRunnable, (next - now) * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refreshRunnable);
        super.onDetachedFromWindow();
    }
}

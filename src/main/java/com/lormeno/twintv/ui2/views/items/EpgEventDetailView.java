/*
 * Shows an EPG event, or the event behind a Recording or Reminder item, as a detail view with a
 * progress timeline drawn over its children. Badge icons come from the event's flags, its catch-up
 * availability and the state of its recording and reminder. A DetailLoadTask started by
 * loadDetails fills the detail text and then calls back into bindDetails. While the view is
 * attached it listens for content, recording and reminder notifications and reruns loadDetails and
 * refresh on the main handler. Static template TextViews built in initViews and the timeline
 * bitmaps are shared by every instance, and in Ixletec mode the text spans copy their style from
 * those templates.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.licensing.EntitlementResult;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.ItemDisplayKind;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.ReminderState;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.notification.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.AntiAliasPaint;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;

import java.util.List;

@SuppressWarnings("rawtypes")
public final class EpgEventDetailView extends DetailedItemView implements NotificationListener {
    /**
     * These static templates are set in initViews and read by this class and by DetailLoadTask;
     * they stay null until the first initViews call with a new style sheet name.
     */
    protected static TextView timeView;
    protected static TextView dateView;
    /**
     * These are decoded once, on first construction, and shared by all instances.
     */
    static Bitmap timelineShadowTop;
    static Bitmap timelineBlue;
    static Bitmap timelineGrey;
    static Bitmap timelineWhite;
    boolean initialized = false;
    Paint paint;
    Rect drawRect;
    /**
     * onMeasure sets this; it stays 0 until the first measure pass, and dispatchDraw draws nothing
     * while it is 0.
     */
    private int timelineWidth;
    private int timelineYOffset;
    private Channel channel;
    /**
     * This is set even when no channel is found, so the channel lookup in dispatchDraw runs once
     * per view and not on every frame.
     */
    private boolean channelResolved;

    public EpgEventDetailView(Context context, boolean fullscreen) {
        super(context, fullscreen);
        paint = new AntiAliasPaint();
        drawRect = new Rect();
        this.timelineYOffset = getContext().getResources().getDimensionPixelSize(
                R.dimen.epgeventview_detail_timeline_yoffset);
        // The shadow bitmap is tested alone because all four are decoded together.
        if (EpgEventDetailView.timelineShadowTop == null) {
            EpgEventDetailView.timelineShadowTop = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.timeline_shadow_top);
            EpgEventDetailView.timelineBlue = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.timeline_blue);
            EpgEventDetailView.timelineGrey = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.timeline_grey);
            EpgEventDetailView.timelineWhite = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.timeline_white);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void loadDetails() {
        // Each call uses a new task, so none of its fields carry over from an earlier load.
        final DetailLoadTask task = new DetailLoadTask(this);
        task.start(new Void[0]);
    }

    @Override
    public List getBadges() {
        // Event badges are added to the base class list in this fixed order: format and audio
        // flags, then the content-rating flags, catch-up, recording and reminder.
        List result = super.getBadges();

        Event event = getEvent();
        Resources res = getContext().getResources();
        if (event.isHd())
            result.add(res.getDrawable(R.drawable.icon_info_hd));

        if (event.hasDolby())
            result.add(res.getDrawable(R.drawable.icon_info_dolby));

        if (event.hasAudioTracks())
            result.add(res.getDrawable(R.drawable.icon_info_audio_tracks));

        if (event.hasSubtitles())
            result.add(res.getDrawable(R.drawable.icon_info_subtitles));

        if (event.isSeries())
            result.add(res.getDrawable(R.drawable.icon_info_series));

        if (event.isWidescreen())
            result.add(res.getDrawable(R.drawable.icon_info_16_9));

        if (event.hasFearRating())
            result.add(res.getDrawable(R.drawable.icon_kijkwijzer_eng));
        if (event.hasDiscriminationRating())
            result.add(res.getDrawable(R.drawable.icon_kijkwijzer_discriminatie));
        if (event.hasDrugsRating())
            result.add(res.getDrawable(R.drawable.icon_kijkwijzer_drugs));
        if (event.hasViolenceRating())
            result.add(res.getDrawable(R.drawable.icon_kijkwijzer_geweld));
        if (event.hasCoarseLanguageRating())
            result.add(res.getDrawable(R.drawable.icon_kijkwijzer_groftaalgebruik));
        if (event.hasSexRating())
            result.add(res.getDrawable(R.drawable.icon_kijkwijzer_seks));

        // Catch-up is only checked for a ChannelEvent, because the check needs the event's
        // channel.
        if (getEvent() instanceof ChannelEvent) {
            if (event.isCatchupAvailable(((ChannelEvent) getEvent()).getChannel())) {
                result.add(res.getDrawable(R.drawable.icon_info_catchup));
            }
        }

        // Only the first recording handler is asked. A recording badge appears only with the NPVR
        // entitlement, and any state other than completed, in progress or planned adds nothing.
        final Recording rec = HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording(event);
        if (rec != null) {
            if (HandlerRegistry.getInstance().getLicensingHandlers()[0]
                    .isEntitled(Feature.fNPVR) == EntitlementResult.ok) {
                int state = rec.getState();
                if (state == ItemDisplayKind.COMPLETED)
                    result.add(res.getDrawable(R.drawable.icon_info_npvr_rec_succes));
                else if (state == ItemDisplayKind.IN_PROGRESS)
                    result.add(res.getDrawable(R.drawable.icon_info_npvr_rec_ongoing));
                else if (state == ItemDisplayKind.PLANNED)
                    result.add(res.getDrawable(R.drawable.icon_info_npvr_rec_planned));
            }
        }

        // A reminder badge needs the reminders entitlement and an ACTIVE state; any other reminder
        // state adds no icon.
        final Reminder rem = HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder(event);
        if (rem != null) {
            if (HandlerRegistry.getInstance().getLicensingHandlers()[0]
                    .isEntitled(Feature.fReminders) == EntitlementResult.ok) {
                if (rem.getState() == ReminderState.ACTIVE)
                    result.add(res.getDrawable(R.drawable.icon_info_reminder));
            }
        }

        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The timeline is drawn after the children so that it sits on top of them.
        super.dispatchDraw(canvas);
        if (this.timelineWidth == 0)
            return; // we dont have width yet

        Event event = this.getEvent();
        float position = event.getProgress();

        if (this.timelineView.getVisibility() != View.VISIBLE)
            return;

        // The shadow runs across the full measured width at the top edge, at the bitmap's own
        // height.
        drawRect.set(0, 0, this.timelineWidth, EpgEventDetailView.timelineShadowTop.getHeight());
        canvas.drawBitmap(EpgEventDetailView.timelineShadowTop, null, drawRect, paint);

        // The progress fraction splits the bar. For example, width 400 and progress 0.25 make the
        // played part 0 to 100 and the rest 100 to 400, each placed by RtlHelper.
        drawRect.set(0, this.timelineYOffset, this.timelineWidth, this.timelineYOffset
                + EpgEventDetailView.timelineBlue.getHeight());
        RtlHelper.setRectDirectional(drawRect, 0, Math.round((this.timelineWidth * position)));
        // The channel is looked up by id the same way as in DetailLoadTask, and only on the first
        // drawn frame.
        if (!this.channelResolved) {
            if (getEvent().getChannelId() != null && getEvent().getChannelId().length() > 0) {
                ContentReference ref = new ContentReference("zw:channels/" + getEvent().getChannelId());
                List channels = HandlerRegistry.getInstance().getContentHandlers(ref)[0].getItems(ref);
                if (channels != null && channels.size() > 0)
                    this.channel = (Channel) channels.get(0);
            }
            // fall back to the channel held by the event
            else if (getEvent() instanceof ChannelEvent) {

                this.channel = ((ChannelEvent) getEvent()).getChannel();
            }
            this.channelResolved = true;
        }

        // The played part is blue only when a channel was found and the event is available for
        // catch-up there; otherwise it is grey.
        if (this.channel != null && event.isCatchupAvailable(this.channel))

            canvas.drawBitmap(EpgEventDetailView.timelineBlue, null, drawRect, paint);
        else
            canvas.drawBitmap(EpgEventDetailView.timelineGrey, null, drawRect, paint);

        // The remaining part uses the blue bitmap's height too, so both parts share one band at
        // timelineYOffset.
        drawRect.set(0, this.timelineYOffset, this.timelineWidth, this.timelineYOffset
                + EpgEventDetailView.timelineBlue.getHeight());
        RtlHelper.setRectDirectional(drawRect, Math.round(this.timelineWidth * position), this.timelineWidth);
        canvas.drawBitmap(EpgEventDetailView.timelineWhite, null, drawRect, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is forced to the content width with EXACTLY, and the same value sets the
        // timeline length for dispatchDraw.
        this.timelineWidth = getContentWidth();
        super.onMeasure(MeasureSpec.makeMeasureSpec(this.timelineWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    final Event getEvent() {
        // A Recording or Reminder item is unwrapped to its event; any other item is cast directly
        // to Event.
        return (getItem() instanceof Recording) ? ((Recording) getItem()).getEvent()
                : ((getItem() instanceof Reminder) ? ((Reminder) getItem()).getEvent() : ((Event) getItem()));
    }

    private String cachedTitle = null;

    final String getTitle() {
        // Only a non-null title is cached, so a null title is fetched again on the next call.
        if (this.cachedTitle == null)
            this.cachedTitle = getEvent().getTitle();

        return this.cachedTitle;
    }

    /**
     * This holds the style sheet name that the shared templates were built for, so initViews
     * rebuilds them only when the name changes.
     */
    private static String cachedTheme = null;

    protected void bindDetails(final CharSequence channelName, final String infoLine, final String eventTitle,
            final String description, final String extraInfo) {
        // Called from DetailLoadTask.onPostExecute; without a detail text view nothing is bound.
        if (detailText == null)
            return;
        String actorsLabel = Application.getString(TextKey.detailActors);
        String directorsLabel = Application.getString(TextKey.detailDirectors);

        String titleText = getTitle();
        Time startTime = new Time();
        startTime.set(getEvent().getStart() * 1000l);
        Time endTime = new Time();
        endTime.set(getEvent().getEnd() * 1000l);
        String timeText = DateFormatter.format(startTime, DateFormats.TIME) + " - "
                + DateFormatter.format(endTime, DateFormats.TIME);

        String dateText = DateFormatter.format(getEvent().getStartTime(), DateFormats.DATE);

        // As in the placeholder, each value must be longer than one character to be shown.
        final boolean hasInfoLine = infoLine != null && infoLine.length() > 1;
        final boolean hasEventTitle = eventTitle != null && eventTitle.length() > 1;
        final boolean hasDescription = description != null && description.length() > 1;
        final boolean hasExtraInfo = extraInfo != null && extraInfo.length() > 1;
        final boolean hasChannel = channelName != null && channelName.length() > 1;

        // The spacer is empty here, unlike the three newlines in the placeholder, so the full text
        // starts at the top on every screen size.
        final SpannableString space = new SpannableString("");
        final SpannableString time = new SpannableString((hasChannel ? channelName + " / " : "") + timeText + "\n");
        final SpannableString date = new SpannableString(dateText + "\n\n");
        final SpannableString title = new SpannableString(titleText + "\n\n");
        final SpannableString info = new SpannableString(hasInfoLine ? infoLine + "\n\n" : "");
        final SpannableString ytitle = new SpannableString(hasEventTitle ? eventTitle + "\n\n" : "");
        // The actors and directors headings appear only with their text, in upper case on their
        // own line.
        final SpannableString dtitle = new SpannableString(hasDescription ? actorsLabel.toUpperCase() + "\n" : "");
        final SpannableString desc = new SpannableString(hasDescription ? description + "\n\n" : "");
        final SpannableString etitle = new SpannableString(hasExtraInfo ? directorsLabel.toUpperCase() + "\n" : "");
        // When there are no directors this is still one newline, so the text always ends with a
        // line break.
        final SpannableString extra = new SpannableString(hasExtraInfo ? extraInfo + "\n" : "\n");

        ZWTextAppearanceSpan styleTitle, styleSpacer, styleTime, styleDate, styleDLabel, styleELabel, styleInfo, styleYtitle, styleDesc, styleExtra;

        if (!IxletecStyler.ixletecEnabled) {
            styleTitle = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_title);
            // NOTE: we dont actually show the spacer
            styleSpacer = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_time);
            styleTime = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_time);
            styleDate = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_time);
            styleDLabel = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_label);
            styleELabel = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_label);
            styleInfo = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_label);
            styleYtitle = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
            styleDesc = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
            styleExtra = new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text);
        } else {
            // With Ixletec, each style is copied from a template TextView built in initViews. The
            // spacer and the date take their style from dateView.
            styleTitle = new ZWTextAppearanceSpan(titleView);
            styleSpacer = new ZWTextAppearanceSpan(EpgEventDetailView.dateView);
            styleTime = new ZWTextAppearanceSpan(EpgEventDetailView.timeView);
            styleDate = new ZWTextAppearanceSpan(EpgEventDetailView.dateView);
            styleDLabel = new ZWTextAppearanceSpan(subtitleView);
            styleELabel = new ZWTextAppearanceSpan(subtitleView);
            styleInfo = new ZWTextAppearanceSpan(subtitleView);
            styleYtitle = new ZWTextAppearanceSpan(normalView);
            styleDesc = new ZWTextAppearanceSpan(normalView);
            styleExtra = new ZWTextAppearanceSpan(normalView);
        }
        // An empty piece still gets its span, but the span covers no characters.
        space.setSpan(styleSpacer, 0, space.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        time.setSpan(styleTime, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        date.setSpan(styleDate, 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(styleTitle, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.setSpan(styleInfo, 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ytitle.setSpan(styleYtitle, 0, ytitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dtitle.setSpan(styleDLabel, 0, dtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        desc.setSpan(styleDesc, 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etitle.setSpan(styleELabel, 0, etitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        extra.setSpan(styleExtra, 0, extra.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Both orders are the same except for the leading spacer, which is empty here anyway.
        if (DisplayUtils.isXLargeScreen()) {
            detailText.setText(TextUtils.concat(time, date, title, info, ytitle, dtitle, desc, etitle, extra));
        } else {
            detailText.setText(TextUtils.concat(space, time, date, title, info, ytitle, dtitle, desc, etitle, extra));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration here is paired with removal in onDetachedFromWindow, so a detached view
        // does not keep reloading.
        NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationCenter.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
        NotificationCenter.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onNotification(Notification notification) {
        if (notification.getType() == NotificationType.NTF_RECORDING_CHANGED) {
            // A recording change only reloads this view when the recording's event id equals this
            // item's id; the notification is cast as an ItemNotification.
            final Recording rec = (Recording) ((ItemNotification) notification).get(NotificationItemKey.item);
            if (getItem().getId().equals(rec.getEvent().getId())) {
                // The reload and refresh are posted to the main handler and not run inside the
                // listener call.
                AppHelper.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadDetails();
                        refresh();
                    }
                });
            }
        } else if (notification.getType() == NotificationType.NTF_REMINDER_CHANGED) {
            final Reminder rem = (Reminder) ((ItemNotification) notification).get(NotificationItemKey.item);
            if (getItem().getId().equals(rem.getEvent().getId())) {
                AppHelper.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadDetails();
                        refresh();
                    }
                });
            }
        } else if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
            // A content change reloads the view whatever item changed, with no id check.
            AppHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadDetails();
                    refresh();
                }
            });
        }

        return false;
    }

    @Override
    public void initViews(ViewGroup parent) {

        super.initViews(parent);

        // The application context keeps these static templates from holding this view's context
        // after the view is gone.
        Context ctx = getContext().getApplicationContext();
        if (!IxletecStyler.getStyleSheetName().equals(EpgEventDetailView.cachedTheme)) {
            EpgEventDetailView.cachedTheme = IxletecStyler.getStyleSheetName();

            ViewGroup temp = new RelativeLayout(ctx);
            TextView title = new TextView(ctx);
            TextView time = new TextView(ctx);
            TextView subtitle = new TextView(ctx);
            TextView normal = new TextView(ctx);
            TextView date = new TextView(ctx);

            temp.addView(title);
            temp.addView(time);
            temp.addView(subtitle);
            temp.addView(normal);
            temp.addView(date);

            // The container is styled first as a detail view for this event, and each label is
            // then styled with the container passed in.
            IxletecStyler.applyStyle(temp, "view", "detail " + IxletecStyler.describeItem(getEvent()), null, null);
            IxletecStyler.applyStyle(title, "label", null, "title", temp);
            IxletecStyler.applyStyle(subtitle, "label", "subtitle", null, temp);
            IxletecStyler.applyStyle(normal, "label", "normal", null, temp);
            IxletecStyler.applyStyle(time, "label", null, "time", temp);
            IxletecStyler.applyStyle(date, "label", null, "date", temp);

            // titleView, subtitleView and normalView are written through this, but DetailLoadTask
            // reads them as DetailedItemView statics, so all five templates are shared.
            this.titleView = title;
            EpgEventDetailView.timeView = time;
            this.subtitleView = subtitle;
            this.normalView = normal;
            EpgEventDetailView.dateView = date;
        }

    }
}

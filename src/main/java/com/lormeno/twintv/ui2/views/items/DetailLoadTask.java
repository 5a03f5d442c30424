/*
 * Builds the detail text of an EpgEventDetailView in three steps. onPreExecute writes a
 * placeholder with the time range, date, title and a loading text. doInBackground resolves the
 * channel name, builds an info line from genre, production info and duration, and collects the
 * badge drawables. onPostExecute passes these to bindDetails, loads images when enabled and sets
 * the badges. The fields carry results from the background step to the final step, and
 * EpgEventDetailView.loadDetails creates a new task on every call, so they start out null.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.List;
import java.util.StringTokenizer;

@SuppressWarnings("rawtypes")
final class DetailLoadTask extends BackgroundTask {
    /**
     * doInBackground fills these and onPostExecute reads them. In the onPreExecute of a new task
     * they are still null, so the placeholder shows no channel and no info line.
     */
    CharSequence channelName;
    String infoLine;
    String eventTitle;
    String description;
    String extraInfo;
    List icons;
    final EpgEventDetailView view;

    DetailLoadTask(EpgEventDetailView view) {
        this.view = view;
    }

    // Shows the basic details with a loading text until the full details are bound.
    @Override
    protected void onPreExecute() {
        // With no detail text view there is nowhere to write the placeholder; bindDetails makes
        // the same check before writing the full text.
        if (this.view.detailText == null)
            return;

        String titleText = this.view.getTitle();
        Time startTime = new Time();
        // Event start and end are multiplied by 1000 because Time.set takes milliseconds, so 3600
        // becomes 3,600,000. The long literal makes the multiplication use long arithmetic.
        startTime.set(this.view.getEvent().getStart() * 1000l);
        Time endTime = new Time();
        endTime.set(this.view.getEvent().getEnd() * 1000l);
        String timeText = DateFormatter.format(startTime, DateFormats.TIME) + " - "
                + DateFormatter.format(endTime, DateFormats.TIME);

        String dateText = DateFormatter.format(this.view.getEvent().getStartTime(), DateFormats.DATE);

        // A value must be longer than one character to count, so a single-character channel name
        // or info line is treated as absent.
        final boolean hasInfoLine = this.infoLine != null && this.infoLine.length() > 1;
        final boolean hasChannel = this.channelName != null && this.channelName.length() > 1;

        // The three leading newlines push the text down on screens that are not extra large; on
        // extra-large screens the spacer is left out of the concatenation.
        final SpannableString space = new SpannableString("\n\n\n");
        final SpannableString time = new SpannableString((hasChannel ? this.channelName + " / " : "") + timeText
                + "\n");
        final SpannableString date = new SpannableString(dateText + "\n\n");
        final SpannableString title = new SpannableString(titleText + "\n\n");
        final SpannableString info = new SpannableString(hasInfoLine ? this.infoLine + "\n\n" : "");
        final SpannableString loading = new SpannableString(Application.getString(TextKey.genLoading));

        ZWTextAppearanceSpan styleTitle, styleSpacer, styleTime, styleDate, styleInfo, styleYtitle;

        // Without Ixletec the spans come from style resources. With Ixletec they copy the template
        // TextViews that EpgEventDetailView.initViews builds, so initViews must run before this
        // step.
        if (!IxletecStyler.ixletecEnabled) {
            styleTitle = new ZWTextAppearanceSpan(this.view.getContext(), R.style.view_detail_title);
            styleSpacer = new ZWTextAppearanceSpan(this.view.getContext(), R.style.view_detail_time);
            styleTime = new ZWTextAppearanceSpan(this.view.getContext(), R.style.view_detail_time);
            styleDate = new ZWTextAppearanceSpan(this.view.getContext(), R.style.view_detail_time);
            styleInfo = new ZWTextAppearanceSpan(this.view.getContext(), R.style.view_detail_label);
            styleYtitle = new ZWTextAppearanceSpan(this.view.getContext(), R.style.view_detail_text);
        } else {
            styleTitle = new ZWTextAppearanceSpan(DetailedItemView.titleView);
            styleSpacer = new ZWTextAppearanceSpan(EpgEventDetailView.timeView);
            styleTime = new ZWTextAppearanceSpan(EpgEventDetailView.timeView);
            styleDate = new ZWTextAppearanceSpan(EpgEventDetailView.timeView);
            styleInfo = new ZWTextAppearanceSpan(DetailedItemView.subtitleView);
            styleYtitle = new ZWTextAppearanceSpan(DetailedItemView.normalView);
        }
        // Each piece gets one span over its whole length, and the exclusive flags keep that style
        // from extending to text added at either edge.
        space.setSpan(styleSpacer, 0, space.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        time.setSpan(styleTime, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        date.setSpan(styleDate, 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(styleTitle, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.setSpan(styleInfo, 0, info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loading.setSpan(styleYtitle, 0, loading.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (DisplayUtils.isXLargeScreen()) {
            this.view.detailText.setText(TextUtils.concat(time, date, title, info, loading));
        } else {
            this.view.detailText.setText(TextUtils.concat(space, time, date, title, info, loading));
        }

        this.view.setBadges(this.icons);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The duration is divided by 60 and labelled in minutes, and this string always ends the
        // info line.
        String duration = (this.view.getEvent().getDuration() / 60) + " min";
        // getBadges performs the recording, reminder and licensing lookups, so they run in this
        // background step and not in the posting step.
        this.icons = this.view.getBadges();
        // When the event has a channel id, the name comes from the first item that the first
        // content handler returns for "zw:channels/<id>". An empty or null list leaves channelName
        // null.
        if (this.view.getEvent().getChannelId() != null) {
            ContentReference ref = new ContentReference("zw:channels/" + this.view.getEvent().getChannelId());
            List channels = HandlerRegistry.getInstance().getContentHandlers(ref)[0].getItems(ref);
            if (channels != null && channels.size() > 0)
                this.channelName = ((ContentItem2) channels.get(0)).getName();
        }
        else if (this.view.getEvent() instanceof ChannelEvent) {
            // Without an id, a ChannelEvent supplies its own channel's name, and the id taken from
            // that channel URI's target is stored on the event so later reads of getChannelId find
            // it.
            this.channelName = ((ChannelEvent) this.view.getEvent()).getChannel().getName();
            if (((ChannelEvent) this.view.getEvent()).getChannelId() == null) {
                ((ChannelEvent) this.view.getEvent()).setChannelId(
                        new ContentReference(((ChannelEvent) this.view.getEvent()).getChannel().getUri())
                                .getTarget().getId());
            }
        }

        // The subtitle, actors and directors become eventTitle, description and extraInfo;
        // bindDetails shows the last two under the actors and directors labels.
        this.eventTitle = this.view.getEvent().getSubtitle();
        this.description = this.view.getEvent().getActors();
        this.extraInfo = this.view.getEvent().getDirectors();

        String category = Application.getGenreString(this.view.getEvent().getGenre());
        String geography = this.view.getEvent().getProductionInfo();
        if (geography != null) {
            StringTokenizer tokens = new StringTokenizer(geography, ",");
            // Only exactly two comma-separated parts are rejoined. For example, "France , Italy"
            // becomes "France // Italy", while one part or three parts stay as they are.
            if (tokens.countTokens() == 2) {
                geography = tokens.nextToken().trim() + " // " + tokens.nextToken().trim();
            }
        }

        // Genre and production info are each added only when longer than one character, with " //
        // " between parts. For example, Drama, France // Italy and 90 gives "Drama // France //
        // Italy // 90 min"; with neither part it is just "90 min".
        this.infoLine = "";
        if (category != null && category.length() > 1) {
            this.infoLine = category;
        }
        if (geography != null && geography.length() > 1) {
            if (this.infoLine.length() > 0)
                this.infoLine += " // ";
            this.infoLine += geography;
        }
        if (this.infoLine.length() > 0)
            this.infoLine += " // ";
        this.infoLine += duration;

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Any exception from binding, loading images or setting badges is printed and swallowed,
        // so the placeholder text stays on screen.
        try {
            this.view.bindDetails(this.channelName, this.infoLine, this.eventTitle, this.description, this.extraInfo);
            // Images come from the view's item, which can be a Recording or Reminder, not just the
            // unwrapped event.
            if (this.view.showImages)
                this.view.loadImages(this.view.getItem().getImage(), this.view.getItem().getMetadata(),
                        this
                        .view
                        .getItem().getSubtitle());
            this.view.setBadges(this.icons);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

/**
 * Detail pane of one message: title, date, image, text and the message's actions, either as a
 * button list or as a single button with the action panel. An unread message becomes read when
 * it is shown.
 */
public class DetailedMessageView extends AbstractMediaItemView {
    private final TextView dateView;
    private final ImageView logoView;
    private final TextView infoView;
    private final View separatorView;

    public DetailedMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_detailedmessage, this);
        dateView = (TextView) findViewById(R.id.item_date);
        logoView = (ImageView) findViewById(R.id.item_logo);
        infoView = (TextView) findViewById(R.id.item_info);
        separatorView = findViewById(R.id.item_separator);
        onFinishInflate();
    }

    @Override
    public void bind(AppContext context, ContentItem2 item) {
        super.bind(context, item);
        titleView.setText(item.getTitle());
        if (item instanceof Message2) {
            // Shown in full counts as read: the message handler keeps the state and tells the list.
            if (!((Message2) item).isRead()) {
                ((Message2) item).setRead(true);
                HandlerRegistry.getInstance().getMessageHandlers()[0].updateMessage((Message2) item);
            }
            Time time = new Time();
            time.set(((Message2) item).getTimestamp());
            dateView.setText(DateFormatter.format(time, DateFormats.DAY_FORMAT) + " " + DateFormatter.format(time, DateFormats.TIME));
        }
        infoView.setText(item.getDescription() != null ? item.getDescription() : "");
        if (item.getImage() != null)
            ImageLoader.getInstance().displayImage(item.getImage().getUrl(), logoView);
        setupClick();
    }

    /**
     * Each part takes its layout; a part whose layout is null is hidden. The action panel shows
     * only beside the single button, so a button list or no actions at all leave it hidden.
     */
    public void applyLayoutParams(ViewGroup.LayoutParams detail, ViewGroup.LayoutParams logo, ViewGroup.LayoutParams control,
            ViewGroup.LayoutParams controlButtons, ViewGroup.LayoutParams controlSeparator, ViewGroup.LayoutParams title,
            ViewGroup.LayoutParams date, ViewGroup.LayoutParams dateTime) {
        setLayoutParams(detail);
        applyPartParams(logoView, logo);
        applyPartParams(buttonsView, control);
        applyPartParams(buttonView, controlButtons);
        applyPartParams(separatorView, controlSeparator);
        applyPartParams(titleView, title);
        applyPartParams(dateView, date);
        applyPartParams(infoView, dateTime);
        actionView.setVisibility(controlButtons == null ? View.GONE : View.VISIBLE);
    }

    private static void applyPartParams(View part, ViewGroup.LayoutParams params) {
        if (params == null) {
            part.setVisibility(View.GONE);
        } else {
            part.setLayoutParams(params);
            part.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearGroup(ViewGroup wrapper) {
        super.clearGroup(wrapper);
        if (IxletecStyler.ixletecEnabled)
            IxletecStyler.applyStyle(this, "view", "detail " + IxletecStyler.describeItem(getItem()), null, wrapper);
    }
}

/*
 * Shows one channel in the programme guide, with a logo loaded from the channel's event window, a
 * catch-up button, and an extra drawable state that is applied while catch-up is available. In
 * column mode it measures itself to a fixed width and height from resources and hides the title
 * unless the community is active. Each bind resets the drawn flag, so the first draw after it
 * posts one ChannelRefreshRunnable. The static helpers compute how many fixed-width columns fit
 * across the screen and the even gap between them.
 */
package com.lormeno.twintv.ui.views.items;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.EventWindow;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;

public class EpgChannelView extends AbstractMediaItemView {
    /**
     * Shared by all instances; the first constructor call builds it.
     */
    private static DisplayImageOptions logoOptions;
    /**
     * Merged into the drawable state while hasCatchup is true.
     */
    private static final int[] catchupStateSet = {R.attr.state_catchup};
    /**
     * Starts true; access$2700 brings it in line with the channel and refreshes the drawable state
     * when it changes.
     */
    boolean hasCatchup = true;
    private View catchupButton;
    /**
     * Reset by bindChannel so that the next draw posts a refresh again.
     */
    private boolean drawn = false;
    private ImageView logoView;
    /**
     * Width used for exact measuring in column mode; bindChannel sets it from resources and
     * setColumnWidth can override it.
     */
    private int columnWidth = 0;
    int viewMode;

    // Syncs the catch-up drawable state with the channel, then refreshes the view.
    static void access$2700(EpgChannelView view) {
        // Catch-up counts as available if either DVR or restart startover is available.
        boolean catchupAvailable = ((Channel) view.getItem()).isDVRavailable() || ((Channel) view.getItem()).isREStartoverAvailable();
        // The drawable state and the redraw only change when the flag flips; refreshTitle and
        // setupClick run every time.
        if (view.hasCatchup != catchupAvailable) {
            view.hasCatchup = catchupAvailable;
            view.refreshDrawableState();
            view.invalidate();
        }
        view.refreshTitle();
        view.setupClick();
    }

    public EpgChannelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (logoOptions == null) {
            logoOptions = AppHelper.buildImageOptions(false, true, 1).build();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room to add state_catchup.
        int[] drawableState = super.onCreateDrawableState(1 + extraSpace);
        if (hasCatchup) {
            mergeDrawableStates(drawableState, catchupStateSet);
        }
        return drawableState;
    }

    @Override
    protected void onFinishInflate() {
        // The child views are looked up before super.onFinishInflate runs.
        logoView = ((ImageView) findViewById(R.id.epgchannelview_logo));
        catchupButton = findViewById(R.id.epgchannelview_btn_catchup);
        super.onFinishInflate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The flag limits the posted refresh to one per bind, however often the view redraws.
        if (!drawn) {
            drawn = true;
            post(new ChannelRefreshRunnable(this));
        }
    }

    public final void bindChannel(AppContext appContext, ContentItem2 contentItem, int mode) {
        super.bind(appContext, contentItem);
        viewMode = mode;
        // Read again on every bind, which replaces any width given earlier to setColumnWidth.
        columnWidth = ((int) getContext().getResources().getDimension(R.dimen.epgchannelview_width));
        drawn = false;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Column mode ignores the parent's measure specs and forces an exact size.
        if (viewMode == EpgChannelStyle.COLUMN) {
            int height = (int) getContext().getResources().getDimension(R.dimen.epgchannelview_height);
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    public static int getColumnWidth(Context context) {
        return (int) context.getResources().getDimension(R.dimen.epgchannelview_width);
    }

    public static int getNumColumns(Context context) {
        int screenWidth = DisplayUtils.getScreenWidth();
        StringBuilder sb = new StringBuilder("getNumColumns=");
        sb.append(screenWidth / getColumnWidth(context));
        // Integer division; for example, a 1920 px screen and 400 px columns give 4, and a column
        // wider than the screen gives 0.
        return screenWidth / getColumnWidth(context);
    }

    public static int getColumnSpacing(Context context) {
        // The leftover width is split over one more gap than there are columns, so both outer
        // edges get a gap: (1920 - 4*400) / 5 = 64 px.
        return (DisplayUtils.getScreenWidth() - getNumColumns(context) * getColumnWidth(context)) / (1 + getNumColumns(context));
    }

    @Override
    public final void refreshTitle() {
        boolean profileActive = Session.getInstance().getCommunity().isActive();
        // The title is hidden before super.refreshTitle runs.
        if ((titleView != null) && (viewMode == EpgChannelStyle.COLUMN) && (!profileActive)) {
            titleView.setVisibility(View.INVISIBLE);
        }
        super.refreshTitle();
        boolean catchupAvailable = ((Channel) this.getItem()).isDVRavailable() || ((Channel) this.getItem()).isREStartoverAvailable();
        // The imageUrl of this event window supplies the logo below.
        EventWindow eventWindow = ((Channel) this.getItem()).getEventWindow(0, -1, -1);
        if (catchupButton != null) {
            View catchupButton = this.catchupButton;
            int visibility;
            if (!catchupAvailable) {
                // INVISIBLE (4) keeps the button's space in the layout, and VISIBLE is 0.
                visibility = 4;
            } else {
                visibility = 0;
            }
            catchupButton.setVisibility(visibility);
            // A new listener is set on every refresh, even when the button is hidden.
            catchupButton.setOnClickListener(new ChannelInfoClickListener(this));
        }
        if (logoView != null) {
            // 5 dp of padding on every side of the logo.
            logoView.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
            // When the URL is null, whatever image the logo view already holds stays; clearLogo is
            // what empties it.
            if (eventWindow.imageUrl != null) {
                ImageLoader.getInstance().displayImage(eventWindow.imageUrl, logoView, logoOptions);
            }
        }
    }

    public final void clearLogo() {
        if (logoView != null) {
            logoView.setImageDrawable(null);
        }
    }

    public final void refreshChannel() {
        ((Channel) getItem()).reset();
    }

    public final void setColumnWidth(int width) {
        columnWidth = width;
    }

    @Override
    public final void clearGroup(ViewGroup group) {
        super.clearGroup(group);
        // After the group is cleared, the style is applied again using the description of the
        // bound channel.
        IxletecStyler.applyStyle(this, "view", IxletecStyler.describeItem((Channel) getItem()), null, group);
    }
}

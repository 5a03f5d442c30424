package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Image;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail card of one item in a row of the detail screen: logo, badges, action buttons and the
 * item's description. Subclasses add the texts and badges of their kind of item.
 */
public class DetailedItemView extends AbstractMediaItemView {
    /**
     * Style templates shared by every detail card; EpgEventDetailView builds them per style sheet.
     */
    protected static TextView titleView, subtitleView, normalView;

    public boolean compactLayout;
    public boolean promoted;
    boolean showImages;
    TextView detailText;
    View timelineView;
    ImageView logoView;
    ImageView extensionView;

    public DetailedItemView(Context context, boolean compact) {
        super(context, null);
        this.compactLayout = compact;
        View.inflate(context, R.layout.view_detaileditem, this);
        this.showImages = getResources().getBoolean(R.bool.view_event_showimage);
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        this.logoView = (ImageView) findViewById(R.id.item_logo);
        this.extensionView = (ImageView) findViewById(R.id.item_extension);
        this.detailText = (TextView) findViewById(R.id.item_info);
        // The timeline is drawn over the logo area, so it shows while the logo does.
        this.timelineView = this.logoView;
        super.onFinishInflate();
    }

    public void bind(AppContext context, ContentItem2 item, ItemLevel level) {
        super.bind(context, item);
        this.mediaHandler = level;
        this.promoted = item.isPromotion();
        // The card shows its details once they are loaded in the background, after the screen
        // has made the style templates (clearGroup) that the texts take their styles from.
        new EntityRefreshTask(this, item).start();
    }

    /**
     * Shows the bound item: its details and its logo.
     */
    void bindItem() {
        loadDetails();
        if (this.showImages)
            loadImages(getItem().getImage(), getItem().getMetadata(), getItem().getSubtitle());
    }

    /**
     * Shows the item's description; subclasses load their own texts.
     */
    protected void loadDetails() {
        if (this.detailText != null)
            this.detailText.setText(getItem().getDescription() != null ? getItem().getDescription() : "");
    }

    /**
     * The badge icons (Drawables) of the item; none for a plain item.
     */
    public List getBadges() {
        return new ArrayList();
    }

    public void setBadges(List badges) {
        if (badges != null)
            showIcons(this.iconsLayout, badges);
    }

    /**
     * The primary image goes to the logo, the secondary one to the extension view; a null image
     * leaves its view empty.
     */
    void loadImages(Image primary, Image secondary, String description) {
        if (this.logoView != null && primary != null) {
            ImageLoader.getInstance().displayImage(primary.getUrl(), this.logoView);
            this.logoView.setContentDescription(description);
        }
        if (this.extensionView != null && secondary != null)
            ImageLoader.getInstance().displayImage(secondary.getUrl(), this.extensionView);
    }

    /**
     * A card spans the screen width less the dummy views at both ends of the row.
     */
    protected int getContentWidth() {
        return DisplayUtils.getScreenWidth() - (int) getResources().getDimension(R.dimen.voddummyview_widthleft)
                - (int) getResources().getDimension(R.dimen.voddummyview_widthright);
    }

    public void initViews(ViewGroup parent) {
        IxletecStyler.applyStyle(this, "view", "detail " + IxletecStyler.describeItem(getItem()), null, parent);
    }

    @Override
    public void clearGroup(ViewGroup parent) {
        super.clearGroup(parent);
        if (IxletecStyler.ixletecEnabled)
            initViews(parent);
    }

    /**
     * Each part takes its layout; a part whose layout is null is hidden.
     */
    public void applyLayoutParams(ViewGroup.LayoutParams view, ViewGroup.LayoutParams icons, ViewGroup.LayoutParams logo,
            ViewGroup.LayoutParams detail, ViewGroup.LayoutParams compactDetail, ViewGroup.LayoutParams action,
            ViewGroup.LayoutParams description, ViewGroup.LayoutParams content, ViewGroup.LayoutParams button,
            ViewGroup.LayoutParams promo, ViewGroup.LayoutParams extension) {
        setLayoutParams(view);
        applyPartParams(R.id.item_icons, icons);
        applyPartParams(R.id.item_logo, logo);
        applyPartParams(R.id.item_buttons, detail);
        applyPartParams(R.id.item_button, compactDetail);
        applyPartParams(R.id.item_action, action);
        applyPartParams(R.id.item_info, description);
        applyPartParams(R.id.item_scrollview, content);
        applyPartParams(R.id.item_promotion_info, button);
        applyPartParams(R.id.item_promotion_divider, promo);
        applyPartParams(R.id.item_extension, extension);
    }

    private void applyPartParams(int id, ViewGroup.LayoutParams params) {
        View part = findViewById(id);
        if (params == null) {
            part.setVisibility(View.GONE);
        } else {
            part.setLayoutParams(params);
            part.setVisibility(View.VISIBLE);
        }
    }
}

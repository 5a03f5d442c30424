/*
 * Shows a Catalog item: bind runs the base binding, then refreshTitle, which loads the logo image
 * with spaces in its URL encoded as %20, then setupClick.
 */
package com.lormeno.twintv.ui.views.items;

import android.content.Context;
import android.util.AttributeSet;

import com.github.droidfu.widgets.WebImageView;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;

/**
 * Item view for a Catalog, measured to the same fixed size as an overview-mode VodAssetView.
 */
public class VodCatalogView extends AbstractMediaItemView {
    public VodCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bind(AppContext ic, ContentItem2 assetHit) {
        super.bind(ic, assetHit);

        refreshTitle();
        setupClick();
    }


    @Override
    public final void refreshTitle() {
        super.refreshTitle();

        // The bound item must be a Catalog; the logo view is looked up on each refresh and loaded
        // whenever a URL exists.
        String logoUrl = ((Catalog) getItem()).getImageUrl();

        WebImageView logo = (WebImageView) findViewById(R.id.vodassetview_logo);

        if (logoUrl != null) {
            logoUrl = logoUrl.replaceAll(" ", "%20");
            logo.setImageUrl(logoUrl);
            logo.loadImage();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored; both dimensions are truncated to whole pixels and
        // applied exactly, matching an overview-mode VodAssetView.
        int width = (int) getContext().getResources().getDimension(R.dimen.vodassetview_width);
        int height = (int) getContext().getResources().getDimension(R.dimen.vodassetview_height);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

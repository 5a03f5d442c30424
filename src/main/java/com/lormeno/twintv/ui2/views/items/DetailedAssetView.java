/*
 * Builds the styled detail text for an asset item. loadDetails reads the asset's description and
 * long description and passes them to showDetails, which joins the title, description, extra info
 * and optional actor and director sections into one TextView. Each section gets its own text
 * appearance span.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.TextKey;

public class DetailedAssetView extends DetailedItemView {

    public DetailedAssetView(Context context, boolean compact) {
        super(context, compact);
    }

    /**
     * Casts the item held by the base view, so it throws ClassCastException if that item is not an
     * Asset.
     */
    private Asset getAsset() {
        return (Asset) getItem();
    }

    /**
     * Each argument may be null or too short, and its section is then left out. The title is
     * always shown.
     */
    private void showDetails(String description, String extraInfo, String actors, String directors) {
        TextView infoView = (TextView) findViewById(R.id.item_info);
        String actorsLabel = Application.getString(TextKey.detailActors);
        String directorsLabel = Application.getString(TextKey.detailDirectors);
        CharSequence title = getItem().getTitle();

        //only texts longer than one character are shown
        boolean hasDescription = description != null && description.length() > 1;
        boolean hasExtraInfo = extraInfo != null && extraInfo.length() > 1;
        boolean hasActors = actors != null && actors.length() > 1;
        boolean hasDirectors = directors != null && directors.length() > 1;

        // A section that is left out becomes an empty string. Every present section except
        // directors ends with a blank line, which separates it from the next one.
        SpannableString titleText = new SpannableString(title + "\n\n");
        SpannableString descriptionText = new SpannableString(hasDescription ? description + "\n\n" : "");
        SpannableString extraInfoText = new SpannableString(hasExtraInfo ? extraInfo + "\n\n" : "");
        // The labels are uppercased and end with a single newline, so the names sit directly under
        // their label.
        SpannableString actorsLabelText = new SpannableString(hasActors ? actorsLabel.toUpperCase() + "\n" : "");
        SpannableString actorsText = new SpannableString(hasActors ? actors + " \n" : "");
        SpannableString directorsLabelText = new SpannableString(hasDirectors ? directorsLabel.toUpperCase() + "\n" : "");
        SpannableString directorsText = new SpannableString(hasDirectors ? directors + " " : "");

        // On an empty section the span covers zero characters and has no effect.
        titleText.setSpan(new TextAppearanceSpan(getContext(), R.style.s22_bold_white), 0, titleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descriptionText.setSpan(new TextAppearanceSpan(getContext(), R.style.s16_normal_white), 0, descriptionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        extraInfoText.setSpan(new TextAppearanceSpan(getContext(), R.style.s16_normal_white), 0, extraInfoText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actorsLabelText.setSpan(new TextAppearanceSpan(getContext(), R.style.s16_bold_white), 0, actorsLabelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actorsText.setSpan(new TextAppearanceSpan(getContext(), R.style.s16_normal_white), 0, actorsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        directorsLabelText.setSpan(new TextAppearanceSpan(getContext(), R.style.s16_bold_white), 0, directorsLabelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        directorsText.setSpan(new TextAppearanceSpan(getContext(), R.style.s16_normal_white), 0, directorsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // TextUtils.concat keeps the spans of each part, so each section keeps its own style in
        // the joined text.
        infoView.setText(TextUtils.concat(titleText, descriptionText, extraInfoText, actorsLabelText, actorsText, directorsLabelText, directorsText));
    }

    @Override
    protected final void loadDetails() {
        // Actors and directors are passed as null, so only the title, description and extra info
        // sections appear.
        showDetails(getAsset().getDescription(), getAsset().getLongDescription(), null, null);
    }
}

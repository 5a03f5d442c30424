/*
 * Item view for an Asset shown in one of several ViewModes. bind stores the mode, then
 * refreshTitle loads the logo, sets middle ellipsizing on the title and, when the layout has an
 * info view, starts InfoLoadTask. showDetails fills that info view with styled description and
 * credit sections, stretches it to the parent's bottom and lists the given icon drawables.
 * onMeasure sizes the view by mode: detail fills the width between two side panels and the
 * parent's height, and overview uses fixed dimensions. dispatchTouchEvent keeps the touch start
 * point across events to decide whether the parent or the scrolling info text gets a gesture.
 */
package com.lormeno.twintv.ui.views.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.droidfu.widgets.WebImageView;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui.display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class VodAssetView extends AbstractMediaItemView {
    /**
     * Set by bind and null before the first bind; in that case onMeasure keeps the specs given by
     * the parent.
     */
    ViewMode mode;

    // touch start position, used to recognize mostly horizontal moves
    float touchStartX = 0F;
    float touchStartY = 0F;

    boolean expanded = false;

    // height of the view's text when laid out at the view's width
    static int measureTextHeight(TextView view) {
        // Builds a new StaticLayout with no extra line spacing and include-padding on, so the
        // height depends only on the current text, paint and view width.
        TextPaint paint = view.getPaint();
        CharSequence text = view.getText();
        int width = view.getWidth();
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        layout.draw(measureCanvas);
        return layout.getHeight();
    }

    /**
     * The cast is unchecked, so the item bound to the view must be an Asset or a
     * ClassCastException follows.
     */
    static Asset getAsset(VodAssetView view) {
        return (Asset) view.getItem();
    }

    public VodAssetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the mode after super.bind and before refreshTitle and setupClick, so that onMeasure
     * and touch handling see the new mode.
     */
    public final void bind(AppContext channelContext, ContentItem2 item, ViewMode mode) {
        super.bind(channelContext, item);

        this.mode = mode;

        refreshTitle();
        setupClick();
    }

    @Override
    public final void refreshTitle() {
        super.refreshTitle();

        String logoUrl = ((Asset) getItem()).getImageUrl();
        WebImageView logo = (WebImageView) findViewById(R.id.vodassetview_logo);
        TextView title = (TextView) findViewById(R.id.item_title);

        if (logoUrl!=null && logo!=null) {
            // Only spaces are encoded as %20; every other character of the URL passes through
            // unchanged.
            logoUrl = logoUrl.replaceAll(" ", "%20");
            logo.setImageUrl(logoUrl);
            logo.loadImage();
        }

        // Middle truncation keeps both the start and the end of a long title visible.
        if (title != null) title.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        boolean hasInfoView = findViewById(R.id.vodassetview_info) != null;

        // The task is started only when the current layout contains the info view, and a new task
        // starts on every refreshTitle.
        if (hasInfoView) {
            new InfoLoadTask(this).execute();
        }
    }

    /**
     * Returns at most one drawable. A rating r from 4 to 21 selects intRatings[r - 1], so rating
     * 16 gives icon_info_age_rating_16; ratings of 3 or less give an empty list and no icon.
     */
    protected final List getAgeRatingIcons() {
        int[] intRatings = new int[] {
                R.drawable.icon_info_age_rating_01,
                R.drawable.icon_info_age_rating_02,
                R.drawable.icon_info_age_rating_03,
                R.drawable.icon_info_age_rating_04,
                R.drawable.icon_info_age_rating_05,
                R.drawable.icon_info_age_rating_06,
                R.drawable.icon_info_age_rating_07,
                R.drawable.icon_info_age_rating_08,
                R.drawable.icon_info_age_rating_09,
                R.drawable.icon_info_age_rating_10,
                R.drawable.icon_info_age_rating_11,
                R.drawable.icon_info_age_rating_12,
                R.drawable.icon_info_age_rating_13,
                R.drawable.icon_info_age_rating_14,
                R.drawable.icon_info_age_rating_15,
                R.drawable.icon_info_age_rating_16,
                R.drawable.icon_info_age_rating_17,
                R.drawable.icon_info_age_rating_18,
                R.drawable.icon_info_age_rating_19,
                R.drawable.icon_info_age_rating_20,
                R.drawable.icon_info_age_rating_21,
        };

        List<Drawable> result = new ArrayList<Drawable>();

        Asset asset = (Asset) getItem();
        Resources resources = getContext().getResources();

        if (asset.getAgeRating() > 3) {
            result.add(resources.getDrawable(intRatings[asset.getAgeRating() - 1]));
        }

        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN records a start point; later moves are measured against it until
        // ACTION_UP resets it to 0.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
            touchStartY = event.getY();
        }

        boolean verticalMove = false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();

            // True when the horizontal offset dominates: dx squared must exceed twice dy squared,
            // which is within about 35 degrees of horizontal. Example: dx 10, dy 5 gives 100 > 50,
            // true; dx 10, dy 8 gives 100 > 128, false.
            verticalMove = ((x - touchStartX)*(x - touchStartX) > 2*(y - touchStartY)*(y - touchStartY));
        }


        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchStartX = 0;
            touchStartY = 0;
        }

        // let the parent intercept mostly horizontal moves
        if (verticalMove) {
            // Passing false re-enables interception and undoes an earlier request made for the
            // info text below, so the parent can take a horizontal swipe.
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        // Coordinates are read before super.dispatchTouchEvent, in this view's own coordinate
        // space, for the hit test against the info text.
        int x = (int) event.getX();
        int y = (int) event.getY();

        boolean b = super.dispatchTouchEvent(event);

        // Only in detail mode and only on a consumed ACTION_DOWN: if the touch lands inside the
        // info text and that text has a movement method, the parent is asked not to intercept, so
        // the following moves reach the text.
        if (b && mode == ViewMode.detail && event.getAction() == MotionEvent.ACTION_DOWN) {
            TextView infoTextView = (TextView) findViewById(R.id.vodassetview_info);
            Rect r = new Rect();
            infoTextView.getDrawingRect(r);
            // getDrawingRect gives the text view's own coordinates; the offset puts the rect in
            // the same space as x and y.
            offsetDescendantRectToMyCoords(infoTextView, r);
            boolean test = r.contains(x, y);
            if (infoTextView.getMovementMethod() != null && test) {
                Log.d("TWINTV", ">>VodAssetView.dispatchTouchEvent calling requestDisallowInterceptTouchEvent");
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        return b;
    }

    protected final void showDetails(String strGenres, String strProducers, String strCast, String strDirectors, List stars) {
        // Requires vodassetview_info and vodassetview_icons to exist in the current layout, and
        // the info view to sit in a LinearLayout.
        TextView info = (TextView) findViewById(R.id.vodassetview_info);

        String detailActors = Application.getString(TextKey.detailActors);
        String detailDirectors = Application.getString(TextKey.detailDirectors);

        String text = ((Asset) getItem()).getDescription();

        //if director and cast are not empty, set them in the same textview
        boolean hasGenres = strGenres != null && strGenres.length() > 1;
        // A section counts only when its string has two or more characters, so null, empty or
        // one-character values such as "-" are dropped together with their label and spacing.
        boolean hasProducers = strProducers != null && strProducers.length() > 1;
        boolean hasCast = strCast != null && strCast.length() > 1;
        boolean hasDirector = strDirectors != null && strDirectors.length() > 1;

        // Each section is a separate SpannableString so it can carry its own text appearance; an
        // absent section is an empty string and adds nothing to the concatenation. A null
        // description becomes the text "null" through string concatenation.
        SpannableString text2 = new SpannableString(text + "\n\n");
        SpannableString genresText = new SpannableString(hasGenres ? strGenres + "\n\n" : "");
        SpannableString producersText = new SpannableString(hasProducers ? strProducers + "\n\n": "");
        // Labels come from Application.getString and are upper-cased; the cast list ends with a
        // space and newline so the director label starts on its own line.
        SpannableString cast = new SpannableString(hasCast ? detailActors.toUpperCase() + "\n" : "");
        SpannableString casts = new SpannableString(hasCast ? strCast + " \n" : "");
        SpannableString director = new SpannableString(hasDirector ? detailDirectors.toUpperCase() + "\n" : "");
        SpannableString directors = new SpannableString(hasDirector ? strDirectors + " " : "");

        // Each span covers its whole section, so the description, the labels and the values can
        // each take a different style.
        text2.setSpan(new TextAppearanceSpan(getContext(), R.style.s22_bold_white), 0, text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        genresText.setSpan(new TextAppearanceSpan(getContext(), R.style.s16_normal_white), 0, genresText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        producersText.setSpan(new TextAppearanceSpan(getContext(), R.style.s16_normal_white), 0, producersText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cast.setSpan(new TextAppearanceSpan(getContext(), R.style.s16_bold_white), 0, cast.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        casts.setSpan(new TextAppearanceSpan(getContext(), R.style.s16_normal_white), 0, casts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        director.setSpan(new TextAppearanceSpan(getContext(), R.style.s16_bold_white), 0, director.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        directors.setSpan(new TextAppearanceSpan(getContext(), R.style.s16_normal_white), 0, directors.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // TextUtils.concat keeps the spans, so the sections keep their styles in this order:
        // description, genres, producers, actors, directors.
        info.setText(
                TextUtils.concat(
                        text2,
                        genresText,
                        producersText,
                        cast, casts,
                        director, directors
                ));

        ViewGroup parent = (ViewGroup) getParent();
        Rect infoRect = new Rect();
        info.getDrawingRect(infoRect);
        if (parent != null) parent.offsetDescendantRectToMyCoords(info, infoRect);
        // Stretches the info view down to the parent's bottom: with a parent 720 px high and the
        // info top at 200 px in parent coordinates, the height becomes 520. Without a parent the
        // current layout height is kept.
        int infoHeight = parent != null ? parent.getHeight() - infoRect.top : info.getLayoutParams().height;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)info.getLayoutParams();
        params.height = infoHeight;
        info.setLayoutParams(params);

        // finish the info layout after a short delay
        postDelayed(new DelayedLayoutTask(this, info), 100);

        LinearLayout icons = (LinearLayout) findViewById(R.id.vodassetview_icons);

        // Clearing first makes repeated calls replace the icons rather than append to them.
        icons.removeAllViews();

        //show the given icons
        for (Drawable d: (List<Drawable>) stars) {
            // stars must hold only Drawables, such as the list getAgeRatingIcons returns; each one
            // gets a new ImageView in the icons row.
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(d);
            icons.addView(image);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Detail mode forces both dimensions: the width comes from getDetailWidth and the height
        // equals the parent's current height, which is 0 if the parent has not been laid out yet.
        if (mode == ViewMode.detail) {
            int width = getDetailWidth();
            int height = ((View) getParent()).getHeight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else if (mode == ViewMode.overview) {
            // Overview mode uses fixed dimension resources, truncated to whole pixels, and ignores
            // the parent's specs.
            int width = (int) getContext().getResources().getDimension(R.dimen.vodassetview_width);
            int height = (int) getContext().getResources().getDimension(R.dimen.vodassetview_height);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Shared by all instances; measureTextHeight draws each layout into it.
     */
    final static Canvas measureCanvas = new Canvas();

    /**
     * Screen width minus the left and right panel dimensions, e.g. 1280 - 300 - 200 = 780 px. It
     * reads resources through the application context, so it needs no view instance.
     */
    public static int getDetailWidth() {
        int totalWidth = DisplayUtils.getScreenWidth();
        int leftPanelWidth = (int) AppHelper.getAppContext().getResources().getDimension(R.dimen.voddummyview_widthleft);
        int rightPanelWidth = (int) AppHelper.getAppContext().getResources().getDimension(R.dimen.voddummyview_widthright);
        return totalWidth - leftPanelWidth - rightPanelWidth;
    }

    public static void noop() {}

    public final ViewMode getMode() {
        return mode;
    }
}

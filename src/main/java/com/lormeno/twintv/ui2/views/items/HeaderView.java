/*
 * Heads a catalog section: an ItemView whose title shows the catalog name, optionally followed on
 * a new line by its item count, plus a second action button. The constructor builds two offscreen
 * styled TextViews once per stylesheet name and keeps them in static fields, and getTitleText
 * copies their text appearance into spans. refreshTitle creates the action helper and refresh then
 * shows the button only if the helper offers actions, so refresh must follow refreshTitle. While
 * attached it listens for content changes, reloads its catalog when one applies and posts an
 * update to the main handler.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;
import com.lormeno.twintv.ui2.dialogs.ItemActionHelper;
import com.lormeno.twintv.ui2.interfaces.Refreshable;

public class HeaderView extends ItemView implements NotificationListener, Refreshable
{
    private ViewFactory dataSource;
    private View        actionView3;
    ItemActionHelper    actionController;
    /**
     * Shared by every header; set by the constructor and read by getTitleText when the stylesheet
     * is on.
     */
    static TextView     titleView2, amountView;
    private boolean showCount = true;
    /**
     * Name of the stylesheet the static title and amount views were last styled with; null until
     * the first styled header.
     */
    private static String lastTheme = null;

    public HeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        View.inflate(context, R.layout.view_header, this);
        onFinishInflate();
        // Styling runs only when the stylesheet name differs from the last one, so headers built
        // under the same sheet reuse the two views. They are made from the application context
        // inside a throwaway wrapper, so they hold no activity.
        if (IxletecStyler.ixletecEnabled && !IxletecStyler.getStyleSheetName().equals(lastTheme)) {
        	lastTheme=IxletecStyler.getStyleSheetName();
			ViewGroup dummyWrapper = new RelativeLayout(context.getApplicationContext());
			TextView title=new TextView(context.getApplicationContext());
			TextView amount=new TextView(context.getApplicationContext());
			dummyWrapper.addView(title);
			dummyWrapper.addView(amount);
			IxletecStyler.applyStyle(dummyWrapper, "view", "header catalog", null, null);
        	IxletecStyler.applyStyle(title, "label" ,null,"title",dummyWrapper);
        	IxletecStyler.applyStyle(amount, "label" ,null,"amount",dummyWrapper);
        	titleView2=title;
        	amountView=amount;
        }
    }

    public final void bind(ViewFactory dataSource, AppContext catalogContext, ContentItem2 item,
            ItemLevel treelevel, boolean showCount)
    {
        super.bind(catalogContext, item, treelevel,0,false);
        this.dataSource = dataSource;
        this.showCount = showCount;
    }

    @Override
    protected void onFinishInflate()
    {
        this.actionView3 = this.findViewById(R.id.item_action2);
        super.onFinishInflate();
    }

    @Override
    public final void refreshTitle()
    {
        super.refreshTitle();

        // A new helper is built on every title refresh, for the search-item level, with this
        // header passed in.
        this.actionController = new ItemActionHelper(getContext(), this.dataSource, this.screenState,
                ItemLevel.LEVEL2SEARCHITEM, this);

        // A GONE button, meaning no action layout was given, stays GONE; otherwise it turns
        // INVISIBLE and keeps its space until refresh decides.
        if (this.actionView3.getVisibility() != GONE)
        {
            this.actionView3.setVisibility(INVISIBLE);
        }
    }

    @Override
    public final CharSequence getTitleText()
    {
        CharSequence titleText = this.getItem().getTitle();
        if (titleText == null)
        {
            titleText = "";
        }
        String childCount = "";
        // Example: a catalog titled "Movies" with 12 loaded items gives "Movies\n(12)"; an empty
        // catalog, a non-catalog item or showCount false adds nothing.
        if (this.getItem() instanceof Catalog && this.showCount)
        {
            Catalog contentRoot = (Catalog) this.getItem();
            if (contentRoot.loadItems() != null && contentRoot.loadItems().size() > 0)
                childCount = ("\n" + ("(" + contentRoot.loadItems().size()) + ")");
        }

        CharSequence combinedText = null;
        // subtext needs to run separately..
        if (!IxletecStyler.ixletecEnabled)
            combinedText = titleText.toString() + childCount;
        else {
        	// Copies the text appearance of the shared styled views, so the title and the count
        	// can be styled differently within one text.
        	ZWTextAppearanceSpan titleStyle=new ZWTextAppearanceSpan(titleView2);
        	ZWTextAppearanceSpan amountStyle=new ZWTextAppearanceSpan(amountView);
        	
        	SpannableString title = new SpannableString(titleText);
            SpannableString numberOf = new SpannableString(childCount);
            title.setSpan(titleStyle, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            numberOf.setSpan(amountStyle, 0, numberOf.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            combinedText = TextUtils.concat(title, numberOf);
        }

        return combinedText;
    }

    public final void bindLayoutParams(ViewGroup.LayoutParams item, ViewGroup.LayoutParams text, ViewGroup.LayoutParams action)
    {
        // Only the item and text params go to ItemView, which hides the logo, its action view and
        // the icons as INVISIBLE; that action view is then removed from layout entirely.
        super.applyLayoutParams(item,
                null,
                text, null, null);
        if (action == null)
        {
            // Without action params the button is GONE, and refreshTitle and refresh then leave it
            // hidden.
            this.actionView3.setVisibility(View.GONE);
        }
        else
        {
            this.actionView3.setLayoutParams(action);
            this.actionView3.setVisibility(View.VISIBLE);
        }
        actionView2.setVisibility(View.GONE);
    }

    @Override
    public final void refresh()
    {
        if (this.actionView3.getVisibility() != GONE)
        {
            // Reads the actionController made by refreshTitle; with no actions the button stays
            // hidden but keeps its space.
            if (this.actionController.getCount() > 0)
            {
                this.actionView3.setVisibility(View.VISIBLE);
                this.actionView3.setOnClickListener(new HeaderPopoverClickListener(this));

            }
            else
            {
                this.actionView3.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onNotification(Notification notification)
    {

        if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED
                && this.getItem() instanceof Catalog)
        {
            if (((Catalog) this.getItem()).handleContentChange((ContentNotification) notification))
            {
                try
                {
                    // Reset and then reload, so the count in the title is current when the update
                    // runs.
                    if (this.getItem() instanceof Catalog)
                    {
                        ((Catalog) this.getItem()).reset();
                        ((Catalog) this.getItem()).loadItems();
                    }

                    // The redraw is posted through the main handler so it runs on the main thread.
                    AppHelper.getMainHandler().post(
                            new HeaderUpdateRunnable(this));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }
    
    @Override
    public final void clearGroup(final ViewGroup virgin)
    {
    	// Puts the title at the end edge for the current text direction before ItemView restyles
    	// the group.
    	titleView.setGravity(RtlHelper.getEndGravity());
        super.clearGroup(virgin);
    }
}

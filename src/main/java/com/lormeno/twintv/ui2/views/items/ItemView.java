/*
 * A generic content tile with a logo image, a title, an action view and an icon container. bind
 * stores the display settings and runs an ItemUpdateTask through TaskRunner, and Asset items can
 * also get an entitlement check through startAssetTask. The logo is only loaded in onSizeChanged,
 * once the view has a real size, with loading options chosen by item type. applyLayoutParams
 * places or hides the parts, onMeasure can force exact or 16:9 sizes, and clearGroup restyles the
 * tile.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.ItemLevel;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.EventWindow;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.tasks.TaskRunner;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

public class ItemView extends AbstractMediaItemView
{
    protected ViewGroup iconContainer;
    protected ImageView logoView;
    protected View actionView2;

    /**
     * Passed to the image options builder for the logo.
     */
    boolean highlight;

	/**
	 * When true, onMeasure fits the view to a 16:9 box.
	 */
	boolean fixedAspectRatio = false;

	/**
	 * Adds AppHelper's overlay pre-processor to Event logos.
	 */
	boolean forceEventStub = false;

	/**
	 * Size last seen by onSizeChanged, so the logo is loaded again only when the size changes.
	 */
	int lastWidth = 0;
    
    int lastHeight = 0;

    // Starts a background task for asset items
    static void startAssetTask(ItemView view, ContentItem2 item)
    {
        if (item instanceof Asset)
        {
            // Only Asset items start this task. It takes slot 0 of listeners and replaces any
            // earlier reference there.
            view.listeners[0] = new ItemEntitlementCheckTask(view, item);
            TaskRunner.getInstance().execute(view.listeners[0], (Object[]) null);
        }
    }
	
    /**
     * Constructor.
     *
     * @param context Context to inflate
     * @param attrs AttributeSet with attributes
     */
    public ItemView(Context context, AttributeSet attrs)
    {
     
        super(context, attrs);
        View.inflate(context, R.layout.view_item, this);
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate()
    {
        this.logoView = (ImageView) this.findViewById(R.id.item_logo);
        this.titleView = (TextView) this.findViewById(R.id.item_title);
        this.actionView2 = this.findViewById(R.id.item_action);
        this.iconContainer = (ViewGroup) this.findViewById(R.id.item_icons);
        super.onFinishInflate();
    }

    public void bind(AppContext catalogContext, ContentItem2 item, ItemLevel mediaHandler, int layoutIndex, boolean highlight)
    {
    	// Shorter form with forceEventStub off.
    	bind(catalogContext, item, mediaHandler, layoutIndex, highlight, false);
    }
    
    public void bind(AppContext catalogContext, final ContentItem2 item, ItemLevel mediaHandler, int layoutIndex, boolean highlight, boolean forceEventStub)
    {
    	super.bind(catalogContext, item);    	
    	this.mediaHandler=mediaHandler;
    	this.layoutIndex=layoutIndex;
    	this.highlight=highlight;
    	this.forceEventStub=forceEventStub;
    	// Starts the update task with the layout index and item on every bind.
    	TaskRunner.getInstance().execute(new ItemUpdateTask(this, layoutIndex, item), new Object[0]);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    	super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height, or a size equal to the last one, loads nothing; the size is
        // recorded even when the logo is hidden.
        if (w != 0 && h != 0 && (w != this.lastWidth || h != this.lastHeight))
        {
            // parent given size, we can show an image now.
            if (this.logoView.getVisibility() == View.VISIBLE)
            {
            	EventWindow window = null;
            	
            	// A null item fails this check, leaving window null so no image is loaded.
            	if (this.getItem() instanceof ContentItem2) {
            		int width = this.logoView.getLayoutParams().width;
            		int heigth = this.logoView.getLayoutParams().height;
            		
            		// A layout size of -1 (MATCH_PARENT) takes this view's own width or height
            		// instead.
            		if (width == -1)
            			width = getWidth();
            		
            		if (heigth == -1)
            			heigth = getHeight();
            		
            		window = this.getItem().getEventWindow(this.layoutIndex, width, heigth);
            		if (this.getItem() instanceof MenuItem2 && window != null && window.imageUrl!=null){
            			String fileName=((MenuItem2)getItem()).getImage().getName();
            			// Menu images are named from the image file cut at its last underscore,
            			// e.g. "home_focused" becomes "home.png".
            			window.imageUrl= fileName.substring(0, fileName.lastIndexOf("_"))+".png";
            		}
            		}
            	
                new StringBuilder("UpdateLogo: ImageSize: width: ").append(this.getWidth())
                        .append(" height: ").append(this.getHeight());
                if (logoView != null && window != null)
                {
                    // Mode 1 by default, 2 for views wider than 300 px, and back to 1 for menu
                    // items and channels; e.g. a 400 px event uses 2 and a 400 px channel 1. URLs
                    // with the fixed host prefix below use 4, overriding all of these.
                    int mode = 1;
                    if (getWidth() > 300){
                    	mode=2;
                    }
                    if (this.getItem() instanceof MenuItem2){
                        mode = 1;
                    }
                    if (this.getItem() instanceof Channel){
                    	mode= 1;
                    }
                    if (window.imageUrl!=null && window.imageUrl.startsWith("http://developer.tmsimg.com"))
                    	mode = 4;
                    DisplayImageOptions.Builder options = AppHelper
                            .buildImageOptions(highlight, window.cacheable, mode);
                    // The placeholder check comes first, so a placeholder event or asset only gets
                    // the default stub for an empty URL.
                    if (this.getItem().isPlaceholder())
                    {
                        options.showImageForEmptyUri(R.drawable.stub_default);
                    }
                    else if (this.getItem() instanceof Event)
                    {
                        options.showImageOnLoading(R.drawable.stub_default);
                        options.showImageForEmptyUri(R.drawable.stub_default);
                        if (this.forceEventStub) {
                        	options.preProcessor(AppHelper.overlayProcessor);
                        }
                    }
                    else if (this.getItem() instanceof Asset)
                    {
                        options.showImageOnLoading(R.drawable.stub_vod);
                        options.showImageForEmptyUri(R.drawable.stub_vod);
                    }
                    else if (this.getItem() instanceof Catalog)
                    {
                        options.showImageOnLoading(R.drawable.stub_node_default);
                        options.showImageForEmptyUri(R.drawable.stub_node_default);
                    }
                
                    ImageLoader.getInstance().displayImage(window.imageUrl,
                            logoView, options.build());
                }
            }
            this.lastWidth = w;
            this.lastHeight = h;
        }
    }
    

    /**
     * A null argument hides its part as INVISIBLE, which keeps its space in the layout.
     */
    public void applyLayoutParams(ViewGroup.LayoutParams item, ViewGroup.LayoutParams logo,
            ViewGroup.LayoutParams text, ViewGroup.LayoutParams action, ViewGroup.LayoutParams icons)
    {
        this.setLayoutParams(item);
        if (logo == null)
        {
            this.logoView.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.logoView.setLayoutParams(logo);
            this.logoView.setVisibility(View.VISIBLE);
        }

        if (text == null)
        {
            this.titleView.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.titleView.setLayoutParams(text);
            this.titleView.setVisibility(View.VISIBLE);
        }

        if (action == null)
        {
            this.actionView2.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Non-null action params leave the action view's visibility as it was.
            this.actionView2.setLayoutParams(action);
        }
        

        if (icons == null)
        {
            this.iconContainer.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.iconContainer.setLayoutParams(icons);
            this.iconContainer.setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

	    int width = MeasureSpec.getSize(widthMeasureSpec);
	    int height = MeasureSpec.getSize(heightMeasureSpec);

	    // A positive layout width and height become exact specs.
	    if (getLayoutParams().width > 0 && getLayoutParams().height > 0) {
		    widthMeasureSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().width, MeasureSpec.EXACTLY);
		    heightMeasureSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY);
	    }

	    if (this.fixedAspectRatio)
	    {
			// Example: 1600 by 1200 with an inexact height becomes 1600 by 900, both exact; 2000
			// by 900 with an inexact width becomes 1600 by 900. Integer division rounds down, so a
			// width of 100 gives a height of 56.
			if (heightMode != MeasureSpec.EXACTLY && width * 9 / 16 < height)
			{
				widthMode = MeasureSpec.EXACTLY;
				heightMode = MeasureSpec.EXACTLY;
				height = width * 9 / 16;
			}
			else if (widthMode != MeasureSpec.EXACTLY && height * 16 / 9 <= width)
			{
				widthMode = MeasureSpec.EXACTLY;
				heightMode = MeasureSpec.EXACTLY;
				width = height * 16 / 9;
			}
			
			// Rebuilt from the incoming sizes and modes, so with the ratio on these replace any
			// exact size taken from the layout params above.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);

		}
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    @Override
    protected void onDetachedFromWindow()
    {
    	super.onDetachedFromWindow();
    }

	@Override
	public void clearGroup(ViewGroup wrapper){
		super.clearGroup(wrapper);
		// Without the stylesheet a fixed title appearance is used; with it, the tile gets the
		// style described for its item and the title gets the "title" label style inside this
		// tile.
		if (!IxletecStyler.ixletecEnabled)
			titleView.setTextAppearance(getContext(), R.style.view_item_title);
		else {
			IxletecStyler.applyStyle(this, "view", IxletecStyler.describeItem(getItem()), null, wrapper);
			IxletecStyler.applyStyle(titleView, "label", null, "title", this);
		}
	}

}

/*
 * Shows the current context's catalog as a grid of coloured tiles and keeps a history of the
 * contexts opened here. setupLayout records the shared static currentScreen on screenStack, builds
 * a TileLayout and starts a HomeScreenLoader. computeRects gives each item a rectangle on a
 * RectGrid, sized from tileLayout.tileSizes. createItemView builds each tile's view, and
 * applyTileLayout turns a grid rectangle into pixel layout params. All instances share
 * currentScreen and screenStack, so finish pops the stack and moves currentScreen back to the
 * previous context, while a matching content notification posts a reload.
 */
package com.lormeno.twintv.application2;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui2.views.items.EventView;
import com.lormeno.twintv.ui2.views.items.ItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class NewHomeScreen extends TwinTVBaseActivity {

    /**
     * Context shown by every instance of this screen. onCreate replaces it with the result of
     * takePendingAction, and finish moves it back to the previous entry of screenStack.
     */
    static AppContext currentScreen;
    /**
     * Counts the menu tiles built by createItemView so that their three background colours cycle;
     * only the constructor sets it to 0.
     */
    int colorIndex;
    List items;
    TileLayout tileLayout;
    /**
     * Position given to the next Event or Asset context built by createItemContext, which then
     * increments it, so successive contexts get 0, 1, 2 and so on.
     */
    int nextItemIndex;
    ViewGroup contentView;
    /**
     * Occupancy grid used for tile placement; computeRects replaces it with a fresh grid on every
     * call.
     */
    RectGrid rectGrid;
    /**
     * Contexts opened on home screens, most recent first; it is cleared when a root context is set
     * up.
     */
    static LinkedList screenStack;
    /**
     * The home screen shown last. Back on a root screen over it returns to it rather than opening
     * a second one (TwinTVBaseActivity.onBackPressed).
     */
    static NewHomeScreen shown;

    static{
        screenStack = new LinkedList();
    }

    public NewHomeScreen(){
        super();
        // tileLayout stays null until setupLayout runs, so computeRects and applyTileLayout depend
        // on setupLayout having run first.
        this.tileLayout = null;
        this.colorIndex = 0;
        this.rectGrid = new RectGrid(this);
    }

    // Builds the context that is opened when the given tile is selected.
    static AppContext createItemContext(NewHomeScreen screen, ContentItem2 item)
    {
        AppContext itemContext;
        // Events and assets open a one-entry wrapper catalog built from the current catalog, and
        // channels open the channel list. Any other item reuses the current context unchanged.
        if (!(item instanceof Event) && !(item instanceof Asset))
        {
            if (item instanceof Channel)
            {
                // The first child of the channel root is taken as the channel list, and the
                // selected channel is looked up in it by id.
                Catalog channels = (Catalog) Session.getInstance().getConfig()
                        .getChannelRoot().getItems().get(0);
                itemContext = new AppContext(currentScreen.getMenuGroup(), channels);
                int selectedIndex = 0;
                // The last channel with a matching id wins; with no match the position stays 0,
                // the first channel.
                for (int i = 0; i < channels.getItems().size(); i++)
                {
                    ContentItem2 channel = (ContentItem2) channels.getItems().get(i);
                    if (item.getId().equals(channel.getId()))
                    {
                        selectedIndex = i;
                    }
                }
                itemContext.setPosition(selectedIndex);
            }
            else
            {
                itemContext = currentScreen;
            }
        }
        else
        {
            List catalogs = new ArrayList();
            Catalog catalog = currentScreen.getCatalog();
            Catalog catalogCopy = new Catalog(catalog);
            catalogCopy.setName((String) null);
            catalogs.add(catalogCopy);
            Catalog wrapper = new Catalog(catalogs);
            itemContext = new AppContext(currentScreen.getMenuGroup(), wrapper);
            itemContext.setPosition(0);
            // Position comes from nextItemIndex, which is then advanced; for example, the first
            // two event or asset calls get positions 0 and 1.
            itemContext.setPosition(screen.nextItemIndex);
            screen.nextItemIndex++;
        }
        return itemContext;
    }

    // Positions a tile view on the grid, scaling its offset by the given factor.
    static void applyTileLayout(NewHomeScreen screen, View view, Rect rect, float scale)
    {
        DisplayUtils.isXLargeScreen();
        // The pixel size is the rectangle's cell span less 4dp on each side, and scale is applied
        // only to the offsets. Example with 100x100px cells and a 4px margin: a 2x1 rect at (1,0)
        // with scale 1 becomes 192x92, with a left margin of 104 and a top margin of 4.
        int margin = DisplayUtils.dpToPx(4);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width() * screen.tileLayout.cellWidth - margin * 2,
                rect.height() * screen.tileLayout.cellHeight - margin * 2);
        params.setMargins((int) ((rect.left * screen.tileLayout.cellWidth + margin) * scale),
                (int) ((rect.top * screen.tileLayout.cellHeight + margin) * scale), margin, margin);
        view.setLayoutParams(params);
    }

    static void setupLayout(NewHomeScreen screen)
    {
        // computeRects and applyTileLayout read cell sizes and tile sizes from tileLayout, so it
        // is built before the loader is started.
        screen.tileLayout = new TileLayout(screen);
        // A root context starts a new history. Otherwise the context is pushed only when it is not
        // already on top, so setting up the same context twice leaves one entry.
        if (currentScreen.isRoot())
        {
            screenStack.clear();
        }
        if (screenStack.peek() == null || !((AppContext) screenStack.peek()).equals(currentScreen))
        {
            screenStack.addFirst(currentScreen);
        }
        currentScreen.getProperties().put("TITLEBARSTYLE", R.layout.titlebarstyle_title);
        new HomeScreenLoader(screen).start();
    }

    static List getCurrentItems()
    {
        // The catalog is reset, then its items are returned in a new list, so callers can reorder
        // or trim the list without changing the catalog's own list.
        Catalog catalog = (Catalog) currentScreen.getItem();
        catalog.reset();
        return new ArrayList(catalog.getItems());
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Recorded for isOpen and for the back handling in the base activity.
        shown = this;
    }

    /** Whether a home screen other than the given screen is open: the one shown last, not closing. */
    public static boolean isOpen(Activity screen) {
        return shown != null && shown != screen && !shown.isFinishing();
    }

    @Override
    public boolean onNotification(Notification contentNotification){
        if(contentNotification instanceof ContentNotification)
        {
            // Only a notification whose reference equals the current item's URI triggers a reload.
            // The reload is posted to contentView so that it runs on the UI thread, and every
            // notification still goes to the base class.
            if (((ContentNotification)contentNotification).getReference().toString().equals(currentScreen.getItem().getUri()))
            {
                  contentView.post(new ReloadRunnable(this));
            }
        }

        return super.onNotification(contentNotification);
    }

    @Override
    public void onCreate(Bundle bundle) {
		loadPageData();
		loadStylesheet("css/screens/newHomeScreen.css");
		super.onCreate(bundle);

        // The app is restarted instead of showing the screen when no view handler exists or when
        // no context can be taken from the intent.
        if (AppHelper.isViewHandlerNotCreated()) {
            AppHelper.restartApp();
        } else {
            currentScreen = takePendingAction(getIntent(), currentScreen);
            if (currentScreen == null) {
                AppHelper.restartApp();
            } else {
                setContentView(R.layout.screen_newhome);
                contentView = (ViewGroup) findViewById(R.id.content);
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
                String s = buildTitle(true);
                TextView textview = (TextView) findViewById(R.id.page_title);
                findViewById(R.id.page_titlebar);
                RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) textview.getLayoutParams();
                // The title starts after the back button when that button is visible, otherwise at
                // the parent's start. It always ends before the title bar buttons, and RtlHelper
                // picks the rule for the layout direction.
                if (findViewById(R.id.page_back).getVisibility() == View.VISIBLE)
                    layoutparams.addRule(RtlHelper.getEndIndex(), R.id.page_back);
                else
                    layoutparams.addRule(RtlHelper.getStartRule());
                layoutparams.addRule(RtlHelper.getStartIndex(), R.id.page_titlebar_buttons);
                textview.setLayoutParams(layoutparams);
                textview.setSelected(true);
                textview.setText(s);
                super.styleTitleViews();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On a root context, or with an empty stack, the base behaviour applies. Otherwise finish
        // pops screenStack and moves currentScreen back to the previous context.
        if(this.currentScreen.isRoot() || screenStack.peek() == null) {
            super.onBackPressed();
            return;
        } else {
            finish();
            return;
        }
    }

    final void animateItems(List items2)
    {
        Animation itemsAnimation = new ItemsAnimation(this, items2);
        itemsAnimation.setDuration(2000L);
        contentView.startAnimation(itemsAnimation);
    }

    @Override
    final protected void refreshContent()
    {
    }

    @Override
    public final AppContext getCurrentScreen()
    {
        return currentScreen;
    }

    final View createItemView(AppContext appContext, ContentItem2 contentItem)
    {
        ItemView itemView;

        // Events get an EventView, whose event_start label is styled further down; every other
        // item uses a plain ItemView.
        if(contentItem instanceof Event)
            itemView = new EventView(this, null);
        else
            itemView = new ItemView(this, null);

        itemView.setId(R.id.content_items);
        itemView.bind(appContext, contentItem, ItemLevel.LEVEL2ITEM, 0, true, false);
        // The logo fills the tile, centred horizontally and aligned to the top (rules 14 and 10).
        // The action icon wraps its content at the top right (rules 10 and 11) with 8dp margins,
        // and the icon row is hidden (8 is GONE).
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(14);
        layoutParams.addRule(10);
        itemView.findViewById(R.id.item_logo).setLayoutParams(layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        RtlHelper.setMarginsDirectional(layoutParams, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
        layoutParams.addRule(10);
        layoutParams.addRule(11);
        itemView.findViewById(R.id.item_action).setLayoutParams(layoutParams);
        itemView.findViewById(R.id.item_icons).setVisibility(8);

        if(contentItem instanceof MenuItem2)
        {
            itemView.findViewById(R.id.item_logo).setPadding(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
            // colorIndex is advanced first, so the first menu tile uses the first colour and the
            // fourth wraps back to it.
            colorIndex++;
            int colorArr[] = {0xff15988f, 0xff390240, 0xffa7121b};
            itemView.setBackgroundColor(colorArr[(colorIndex - 1) % 3]);
            ((ImageView)itemView.findViewById(R.id.item_logo)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemView.findViewById(R.id.item_title).setVisibility(8);
        }
        else if(contentItem instanceof Channel)
        {
            itemView.findViewById(R.id.item_logo).setPadding(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
            itemView.setBackgroundColor(0xffcccccc);
            ((ImageView)itemView.findViewById(R.id.item_logo)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemView.findViewById(R.id.item_title).setVisibility(8);
        }
        else if(contentItem instanceof Asset)
        {
            itemView.setBackgroundColor(0xff111111);
            ((ImageView)itemView.findViewById(R.id.item_logo)).setScaleType(ImageView.ScaleType.FIT_XY);
            itemView.findViewById(R.id.item_title).setVisibility(8);
        }
        else if(contentItem instanceof Event)
        {
            // Event tiles lay text over the image: the start label spans the bottom (rules 12 and
            // 9) and the single-line title sits just above it, both on a translucent dark
            // background.
            layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams.addRule(12);
            layoutParams.addRule(9);
            itemView.findViewById(R.id.event_start).setLayoutParams(layoutParams);
            itemView.findViewById(R.id.event_start).setBackgroundColor(0x99333333);
            ((TextView)itemView.findViewById(R.id.event_start)).setPadding(DisplayUtils.dpToPx(4), 0, 0, 0);
            layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams.addRule(RelativeLayout.ABOVE, itemView.findViewById(R.id.event_start).getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            itemView.findViewById(R.id.item_title).setLayoutParams(layoutParams);
            itemView.findViewById(R.id.item_title).setBackgroundColor(0x99333333);

            ((TextView)itemView.findViewById(R.id.item_title)).setPadding(DisplayUtils.dpToPx(4), 0, 0, 0);
            ((TextView)itemView.findViewById(R.id.item_title)).setSingleLine(true);

            ((ImageView)itemView.findViewById(R.id.item_logo)).setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else
        {
            // Any other item type keeps its title and gets a bordered background, with the logo
            // anchored at the start.
            itemView.setBackgroundResource(R.drawable.border);
            ((ImageView)itemView.findViewById(R.id.item_logo)).setScaleType(ImageView.ScaleType.FIT_START);
        }
        itemView.clearGroup(null);
        return itemView;
    }

    final List computeRects(List contentItems)
    {
        long timeStart = System.currentTimeMillis();
        List rectList = new ArrayList();
        // The fixed seed, together with the fresh rectGrid, makes the same item list produce the
        // same layout on every call.
        Random random = new Random(12345L);
        rectGrid = new RectGrid(this);
        ContentItem2 contentItem;
        Rect newRect;

        for(Iterator iterator = contentItems.iterator(); iterator.hasNext(); rectList.add(newRect))
        {
            contentItem = (ContentItem2)iterator.next();
            // Allowed sizes are looked up by the item's exact class, each given as {width, height}
            // in cells.
            int allowedSizes[][] = (int[][])tileLayout.tileSizes.get(contentItem.getClass());
            Rect freeRects[] = rectGrid.getFreeRects();
            // findRect is first tried with its stricter rules; only when no cell qualifies is
            // every free cell tried without the neighbour check.
            newRect = findRect(rectGrid, freeRects, allowedSizes, random, true);
            if(newRect == null)
                newRect = findRect(rectGrid, freeRects, allowedSizes, random, false);
            rectGrid.place(newRect);
        }

        new StringBuilder("getRects TOOK ").append(System.currentTimeMillis() - timeStart).append(" ms.");
        return rectList;
    }

    // Picks the first free cell that fits one of the allowed sizes, starting at a random size;
    // with skipLast set, the last free cell is skipped and equal tiles are not placed side by side.
    private static Rect findRect(RectGrid rectGrid, Rect freeRects[], int allowedRects[][], Random random, boolean skipLast)
    {
        Rect bestFitRect = null;
        boolean bestFit = false;
        // With skipLast set, the final free rectangle is left out of the search.
        int numFreeRectsToCheck = skipLast ? freeRects.length - 1 : freeRects.length;

        for(int freeIndex = 0; freeIndex < numFreeRectsToCheck && !bestFit; freeIndex++)
        {
            // One random start index is drawn for each free rectangle examined, and sizes are then
            // tried in rotation from it; with three sizes and a start of 2, the order is 2, 0, 1.
            int randomIndex = random.nextInt(allowedRects.length);

            for(int i = 0; i < allowedRects.length && !bestFit; i++)
            {
                int allowedIndex = (randomIndex + i) % allowedRects.length;
                Rect freeRect = freeRects[freeIndex];
                int allowedRect[] = allowedRects[allowedIndex];
                boolean fits = allowedRect[0] <= freeRect.width() && allowedRect[1] <= freeRect.height();
                boolean okToPlace = true;

                if(skipLast)
                {
                    // The neighbour check only blocks sizes other than 1x1 away from the edges. A
                    // tile is refused when the rectangle to its left starts on the same row, or
                    // the one above starts in the same column, and has the same size. Example:
                    // next to a 2x2 tile at (0,0), a 2x2 candidate at (2,0) is refused but a 1x1
                    // is allowed.
                    boolean atLeft = allowedRect[0] == 1 && allowedRect[1] == 1 || freeRect.left == 0;
                    if(!atLeft)
                    {
                        Rect leftRect = rectGrid.getRectAt(freeRect.left - 1, freeRect.top);
                        atLeft = leftRect == null || leftRect.top != freeRect.top || leftRect.width() != allowedRect[0] || leftRect.height() != allowedRect[1];
                    }
                    boolean atTop = allowedRect[0] == 1 && allowedRect[1] == 1 || freeRect.top == 0;
                    if(!atTop)
                    {
                        Rect topRect = rectGrid.getRectAt(freeRect.left, freeRect.top - 1);
                        atTop = topRect == null || topRect.left != freeRect.left || topRect.width() != allowedRect[0] || topRect.height() != allowedRect[1];
                    }
                    okToPlace = atTop && atLeft;
                }

                if(fits && okToPlace)
                {
                    // The result starts at the free rectangle's top-left corner and spans the
                    // chosen size, so right and bottom are exclusive, as in Rect.
                    bestFitRect = new Rect(freeRects[freeIndex].left, freeRects[freeIndex].top, freeRects[freeIndex].left + allowedRects[allowedIndex][0], freeRects[freeIndex].top + allowedRects[allowedIndex][1]);
                    bestFit = true;
                }
            }
        }

        // Null when no examined free rectangle fits any allowed size.
        return bestFitRect;
    }

    @Override
    public void finish()
    {
        // With one entry the context stays on that entry; with more, the top is dropped and
        // currentScreen becomes the new top. An empty stack leaves currentScreen unchanged.
        if (screenStack.size() == 1)
        {
            this.currentScreen = (AppContext)screenStack.peek();
        }
        else if (screenStack.size() > 0)
        {
            screenStack.removeFirst();
            this.currentScreen = ((AppContext)screenStack.peek());
        }

        super.finish();
    }

    @Override
    public final void styleTitleViews() {
        super.styleTitleViews();
    }
}

package com.lormeno.twintv.application2;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.AssetCatalog;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ExtendedCatalog;
import com.lormeno.twintv.data.entities.ExtendedChannel;
import com.lormeno.twintv.data.entities.ExtendedEvent;
import com.lormeno.twintv.data.entities.MenuItem2;
import com.lormeno.twintv.ui.display.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The home screen grid, sized from the content view: 6 columns in landscape and 4 in portrait,
 * as many rows of about square cells as fit. tileSizes gives, per item class, the sizes in cells
 * ({width, height}) a tile of that class may take.
 */
final class TileLayout {
    final int columns;
    final int rows;
    final int cellWidth;
    final int cellHeight;
    final Map tileSizes = new HashMap();

    TileLayout(NewHomeScreen screen) {
        columns = DisplayUtils.isLandscape() ? 6 : 4;
        cellWidth = screen.contentView.getWidth() / columns;
        rows = Math.max(1, screen.contentView.getHeight() / Math.max(1, cellWidth));
        cellHeight = screen.contentView.getHeight() / rows;

        int[][] small = {{1, 1}};
        int[][] wide = {{2, 1}, {2, 2}};
        int[][] tall = {{1, 2}, {2, 2}};
        int[][] catalog = {{1, 1}, {2, 1}};
        tileSizes.put(MenuItem2.class, small);
        tileSizes.put(ContentItem3.class, small);
        tileSizes.put(Channel.class, small);
        tileSizes.put(ExtendedChannel.class, small);
        tileSizes.put(Event.class, wide);
        tileSizes.put(ExtendedEvent.class, wide);
        tileSizes.put(Asset.class, tall);
        tileSizes.put(Catalog.class, catalog);
        tileSizes.put(ExtendedCatalog.class, catalog);
        tileSizes.put(AssetCatalog.class, catalog);
    }
}

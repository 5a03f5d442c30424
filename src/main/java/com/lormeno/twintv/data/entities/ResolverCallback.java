package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data2.util.PlaybackInfoProvider;

/**
 * Fills the tokens of a dynamic "/related" menu from the item selected in the previous context:
 * ITEM.ID gives its id, ITEM.TITLE its title. Other keys, or no selected item, give null, so the
 * token stays as written.
 */
final class ResolverCallback implements PlaybackInfoProvider {
    final Action action;
    final AppContext prevContext;

    ResolverCallback(Action action, AppContext prevContext) {
        this.action = action;
        this.prevContext = prevContext;
    }

    @Override
    public final String resolveToken(String key) {
        ContentItem2 item = prevContext.getItem();
        if (item == null) {
            return null;
        }
        if ("ITEM.ID".equals(key)) {
            return item.getId();
        } else if ("ITEM.TITLE".equals(key)) {
            return item.getTitle() != null ? item.getTitle().toString() : null;
        }
        return null;
    }
}

/*
 * Checks whether the household may play the item, muting sound first.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.providers.AccountProvider;

final class PurchaseRightsCheckRunnable implements Runnable {
    final Player player;
    final TextKey messageRes;
    final ContentItem2 item;

    PurchaseRightsCheckRunnable(Player player, TextKey messageRes, ContentItem2 item) {
        this.player = player;
        this.messageRes = messageRes;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.setMuted(true);
        AccountProvider provider = HandlerRegistry.getInstance().getHouseholdHandlers()[0];
        // Only the first community of the first household handler counts. A null list, a null
        // first entry or an inactive community leads to the no-rights message, and an empty list
        // throws from get(0).
        if (provider.getHousehold().getCommunities() == null || provider.getHousehold().getCommunities().get(0) == null || !((Community) provider.getHousehold().getCommunities().get(0)).isActive()) {
            Object[] objArr = new Object[1];
            // The messageRes text takes the item title as its one format argument, or "" when
            // there is no item.
            objArr[0] = this.item != null ? this.item.getTitle() : "";
            Player.access$5100(this.player, Application.getString(TextKey.popupNorightsTitle), String.format(Application.getString(this.messageRes), objArr));
            return;
        }
        Player.access$8100(this.player);
    }
}

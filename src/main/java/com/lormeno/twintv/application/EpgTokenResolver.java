/*
 * Supplies values for named tokens when templates are filled in for playback, drawing on the
 * channel, the event and the player's mode. Unknown keys give an empty string, as do keys whose
 * channel or event is null. The date keys treat event start and end as seconds since the epoch.
 * "PRIVATESERVERDATA" feeds a preference template back through TemplateResolver with this same
 * resolver, so that template can use any of the other keys.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.util.PlaybackInfoProvider;
import com.lormeno.twintv.data2.util.TemplateResolver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

final class EpgTokenResolver implements PlaybackInfoProvider {
    final Player player;
    final Channel channel;
    final Event event;

    EpgTokenResolver(Player player, Channel channel, Event event) {
        this.player = player;
        this.channel = channel;
        this.event = event;
    }

    @Override
    public final String resolveToken(String key) {
        if ("CHANNEL.NAME".equals(key)) {
            if (this.channel != null) {
                // The name goes through toString and is lowercased with the default locale.
                return this.channel.getName().toString().toLowerCase();
            }
        } else if ("CHANNEL.EPGID".equals(key)) {
            if (this.channel != null) {
                return new ContentReference(this.channel.getUri()).getTarget().getId();
            }
        } else if ("EVENT.ID".equals(key)) {
            if (this.event != null) {
                return this.event.getId();
            }
        } else if ("ASSET.ID".equals(key)) {
            if (this.event != null) {
                return this.event.getAssetId();
            }
        } else if ("EVENT.STARTTIMENANO".equals(key)) {
            if (this.event != null) {
                // The time is extended as text, not multiplied: a start of 60 gives "600000000"
                // here and "60000" for the SECS key below.
                return this.event.getStart() + "0000000";
            }
        } else if ("EVENT.STARTTIMESECS".equals(key)) {
            if (this.event != null) {
                return this.event.getStart() + "000";
            }
        } else if ("EVENT.START".equals(key)) {
            if (this.event != null) {
                // The start in seconds is multiplied by 1000 to get milliseconds for Date and
                // formatted in GMT, so the result does not depend on the device time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                return dateFormat.format(new Date(this.event.getStart() * 1000L));
            }
        } else if ("EVENT.STARTYYYYMMDDTHHMMSS".equals(key)) {
            if (this.event != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                return dateFormat.format(new Date(this.event.getStart() * 1000L));
            }
        } else if ("EVENT.ENDTIMENANO".equals(key)) {
            if (this.event != null) {
                return this.event.getEnd() + "0000000";
            }
        } else if ("EVENT.ENDTIMESECS".equals(key)) {
            if (this.event != null) {
                return this.event.getEnd() + "000";
            }
        } else if ("EVENT.ENDYYYYMMDDTHHMMSS".equals(key)) {
            if (this.event != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                return dateFormat.format(new Date(this.event.getEnd() * 1000L));
            }
        } else if ("CONTENTID.NAGRA".equals(key)) {
            String contentId = "";
            // The player's mode is mapped through PlayerSwitchMaps. Mapped value 2 uses the
            // current item as an Asset, values 3 to 6 use the channel's query target id, and any
            // other value leaves the id empty.
            switch (PlayerSwitchMaps.playbackModeOrdinalMap[this.player.playbackMode.ordinal()]) {
                case 2:
                    if (Player.access$8400(this.player) != null) {
                        // The current item is cast to Asset; provider "p" and external id "7" give
                        // "p_7".
                        Asset asset = (Asset) Player.access$8400(this.player);
                        contentId = asset.getProvider() + "_" + asset.getExternalId();
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    if (this.channel != null) {
                        contentId = this.channel.getQuery().getTarget().getId();
                    }
                    break;
                default:
                    break;
            }
            // The operator id preference and the id are always joined with "_": operator "op" and
            // id "p_7" give "op_p_7", and an empty id gives "op_".
            return Preferences.getString("nagra.operatorid", "") + "_" + contentId;
        } else if ("PRIVATESERVERDATA".equals(key)) {
            return TemplateResolver.resolve(Preferences.getString("nagra.contentauthorized", ""), this);
        }
        return "";
    }
}

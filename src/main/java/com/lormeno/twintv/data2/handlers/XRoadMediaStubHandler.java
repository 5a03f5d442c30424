/*
 * Serves recommendation lists from a local JSON file. The constructor reads the file named after
 * the first household handler's household id and parses each entry of its recommendations array
 * into a content item. It keeps one item per title, sorts Asset and Event items into separate
 * lists and shuffles both. getItems calls, by reflection, the declared method named get plus the
 * reference's type; the list getters sample from the shared lists. rate reshuffles them, pins or
 * removes an item and posts a change notice for zw:recommendations.
 */
package com.lormeno.twintv.data2.handlers;

import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.HttpClient2;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentNotification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XRoadMediaStubHandler extends XRoadMediaHandler {

    private static Handler mainHandler = AppHelper.getMainHandler();
    private List assets;
    private List events;

    /**
     * The item last passed to rate with like set to true; getRecommendations puts it first.
     */
    private ContentItem2 pinnedItem;

    public XRoadMediaStubHandler() {
        assets = new ArrayList<>();
        events = new ArrayList<>();
        pinnedItem = null;
        // Titles already taken; a later item whose title string matches one of these is skipped.
        List MDLids = new ArrayList<>();
        try {
            HandlerRegistry handlerRegistry = HandlerRegistry.getInstance();
            String url = "assets://" + handlerRegistry.getHouseholdHandlers()[0].getHousehold().getId() + ".json";
            String response = HttpClient2.get(url);
            // A null response leaves both lists empty, because the loop then runs over a new,
            // empty JsonArray.
            JsonObject jsonObject = response != null ? new JsonParser().parse(response).getAsJsonObject() : null;
            JsonArray jsonAssets = jsonObject != null ? jsonObject.getAsJsonArray("recommendations") : new JsonArray();
            for (int index = 0; index < jsonAssets.size(); index++) {
                JsonObject assetObject = jsonAssets.get(index).getAsJsonObject().getAsJsonObject("asset");
                float score = jsonAssets.get(index).getAsJsonObject().get("score").getAsFloat();
                JsonArray explanations = jsonAssets.get(index).getAsJsonObject().getAsJsonArray("explanations");
                // If one entry fails to parse, the error is printed and only that entry is
                // dropped.
                try {
                    ContentItem2 foundAsset = parseAsset(assetObject, score, explanations);
                    if (!MDLids.contains(foundAsset.getTitle().toString())) {
                        MDLids.add(foundAsset.getTitle().toString());
                        // An item that is neither an Asset nor an Event still uses up its title
                        // but goes into neither list.
                        if (foundAsset instanceof Asset) assets.add((Asset) foundAsset);
                        if (foundAsset instanceof Event) events.add((Event) foundAsset);
                    } else {
                        new StringBuilder("XRMSTUB skipped: ").append(foundAsset.getClass());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (HandlerException handlerException) {
            handlerException.printStackTrace();
        }
        // The shuffle gives each instance its own random order, and the sublist getters take their
        // samples from the front of it.
        Collections.shuffle(assets);
        Collections.shuffle(events);
    }

    // Dispatches to the declared "get<type>" method matching the reference's type.
    @Override
    public List getItems(ContentReference contentReference) {
        // Example: a target type of Recommendations gives getRecommendations; the match ignores
        // case, so recommendations works too.
        String force = "get" + contentReference.getTarget().getType();
        try {
            Class<?> aClass = this.getClass();
            // Only methods declared in this class are candidates, and the first name match is
            // invoked with the reference as its only argument.
            Method[] methods = aClass.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equalsIgnoreCase(force)) return (List<?>) method.invoke(this, contentReference);
            }
            Log.e("TWINTV", "The following method [" + force + "] could not be resolved for: " + contentReference.toString() + " in XRoadMediaHandler");
        } catch (IllegalArgumentException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + contentReference + " in XRoadMediaHandler");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + contentReference + " in XRoadMediaHandler");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + contentReference + " in XRoadMediaHandler");
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            } else {
                e.printStackTrace();
            }
        }
        // A missing method or a failed call gives an empty list rather than null.
        return new ArrayList<>();
    }

    @Override
    public void rate(ContentItem2 item, boolean like) {
        // After reshuffling, the next sampled sublists differ from the last ones.
        Collections.shuffle(assets);
        Collections.shuffle(events);
        if (like) {
            // A liked item stays in its list and is only pinned; a disliked item is removed from
            // both lists for the rest of this instance's life.
            pinnedItem = item;
        } else {
            events.remove(item);
            assets.remove(item);
        }
        NotificationCenter.getInstance().post(new ContentNotification(new ContentReference("zw:recommendations")));
    }

    @Override
    public List getAssets(ContentReference contentReference) {
        return loadRecommendations();
    }

    @Override
    public List getEvents(ContentReference contentReference) {
        return loadRecommendations();
    }

    private List loadRecommendations() {
        List result = new ArrayList<>();
        // Up to the first 20 items of each list are copied, so later shuffles or removals do not
        // change the returned catalogs.
        ArrayList VODitems = new ArrayList<>(events.subList(0, Math.min(20, events.size())));
        ArrayList TVitems = new ArrayList<>(assets.subList(0, Math.min(20, assets.size())));
        Collections.shuffle(VODitems);
        Collections.shuffle(TVitems);
        // The catalog titled VOD is built from the assets list and the one titled TV from the
        // events list, and the VOD catalog is added first.
        Catalog videosCatalog = new Catalog(TVitems);
        videosCatalog.setTitle((CharSequence) "VOD");
        Catalog channelsCatalog = new Catalog(VODitems);
        channelsCatalog.setTitle((CharSequence) "TV");
        result.add(videosCatalog);
        result.add(channelsCatalog);
        return result;
    }

    @Override
    public List getRecommendations(ContentReference contentReference) {
        ArrayList recommendations = new ArrayList<>();
        // This takes up to 15 assets and 15 events, so at most 30 items; example: 40 assets and 5
        // events give 15 + 5 = 20.
        recommendations.addAll(assets.subList(0, Math.min(15, assets.size())));
        recommendations.addAll(events.subList(0, Math.min(15, events.size())));
        Collections.shuffle(recommendations);
        // The pinned item goes to index 0 even if it was not in the sample, which then adds one
        // extra item; remove matches by equals.
        if (pinnedItem != null) {
            recommendations.remove(pinnedItem);
            recommendations.add(0, pinnedItem);
        }
        return recommendations;
    }
}

/*
 * Narrows a list of content items in place to one entry picked by the map's "id" value: the first
 * item whose uiid matches, or else the first item, with a warning logged. A null or empty list or
 * map, or a map without "id", returns the list unchanged.
 */
package com.lormeno.twintv.data2.handlers;

import android.util.Log;

import com.lormeno.twintv.data.entities.ContentItem2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class FragmentSelector
{

    public static List postProcess(HashMap hashmap, List list)
    {
        if(list != null && !list.isEmpty() && hashmap != null && !hashmap.isEmpty() && hashmap.containsKey("id"))
        {
            String id = (String)hashmap.get("id");
            ContentItem2 match = null;
            Iterator iterator = list.iterator();
            while(iterator.hasNext())
            {
                ContentItem2 item = (ContentItem2)iterator.next();
                if(item.getUiid().equals(id))
                {
                    match = item;
                    break;
                }
            }
            // Read before clear() so the fallback survives; the caller's list instance is the one
            // returned.
            Object first = list.get(0);
            list.clear();
            if(match != null)
            {
                list.add(match);
                return list;
            }
            Log.w("TWINTV", (new StringBuilder("HandlerUtilities.postProcess fragment id [")).append(id).append("] was not found returning first one").toString());
            list.add(first);
            return list;
        }
        return list;
    }
}

/*
 * Background task that sends a rating for a content item through XRoadMediaHandler, then posts a
 * content notification for the recommendations reference so listeners can reload it.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentNotification;

final class RecommendationsRefreshTask extends com.lormeno.twintv.data2.tasks.BackgroundTask

{
    RecommendationsRefreshTask(XRoadMediaHandler parent, ContentItem2 entity, boolean refresh)
    {
        handler = parent;
        this.entity = entity;
        this.refresh = refresh;
    }

    final XRoadMediaHandler handler;
    final ContentItem2 entity;
    final boolean refresh;

    @Override
    protected final Object doInBackground(Object[] objects)
    {
        XRoadMediaHandler.sendRating(entity, refresh);
        // The returned value is not read by onPostExecute, which posts the notification whatever
        // sendRating did.
        return "";
    }

    @Override
    protected final void onPostExecute(Object object)
    {
        com.lormeno.twintv.data2.notifications.NotificationCenter.getInstance().post(
                new ContentNotification(new ContentReference("zw:recommendations")));
    }
}

/*
 * Prepares an Open Graph share for a content item in two steps. The background step loads details
 * for the ContentItem2 passed to start. onPostExecute then fills slots 1 to 7 of the params array
 * according to the item's type (Event, Asset or ContentItem3): description, image URL, Open Graph
 * type, action, object type and, for events, start and end times. It then hands the array to
 * OpenGraphShareTask. Slot 0 is never written, so the caller supplies it, and the array needs at
 * least eight entries because OpenGraphShareTask reads up to slot 7.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.ContentDetail;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.AssetDetail;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ExtendedEvent;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui.display.DateFormats;
import com.lormeno.twintv.ui.display.DateFormatter;

final class FacebookShareTask extends BackgroundTask {

    /**
     * OpenGraphPostRunnable reaches the share dialog through this field.
     */
    final FacebookHandler handler;
    private final  ContentItem2 item;
    /**
     * Filled in place on the UI thread and then passed on as the arguments of OpenGraphShareTask.
     */
    private final String[] params;


     FacebookShareTask(FacebookHandler handler, ContentItem2 item, String[] params) {
        this.handler = handler;
        this.item = item;
        this.params = params;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The params argument shadows the field, so the background work uses whatever was passed
        // to start. Only ContentItem2 instances load details.
        ContentItem2 contentItem = ((ContentItem2[]) params)[0];

        // The cast already makes the element a ContentItem2, so this check only skips a null first
        // element.
        if (contentItem instanceof ContentItem2) {
            ((ContentItem2) contentItem).loadDetails();
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (item instanceof Event) {
            // Detailed items use the long description, falling back to the short one when it is
            // null or empty, and a 600x315 wide image whose spaces become %20. Other items use the
            // short description and the default image.
            if (((Event) item).isDetailed()) {
                this.params[1] = ((Event) item).getLongDescription();

                if (this.params[1] == null || this.params[1].length() <= 0) {
                    this.params[1] = ((Event) item).getDescription();
                }

                // This relies on a detailed Event also being an ExtendedEvent; otherwise the cast
                // throws ClassCastException.
                this.params[2] = ((ExtendedEvent) item).getImage(ImageType.WIDE,
                            600, 315) != null
                            ? ((ExtendedEvent) item).getImage(ImageType.WIDE,
                            600, 315).url.replace(" ", "%20")
                            : null;
            } else {
                this.params[1] = ((Event) item).getDescription();
                this.params[2] =  ((Event) item).getImage(ImageType.DEFAULT, true) != null
                            ? ((Event) item).getImage(ImageType.DEFAULT, true).getUrl()
                            : null;
            }

            // Events starting within a day are shared as being watched, later ones as wanted.
            if (((Event) item).getStart()
                    - System.currentTimeMillis() / 1000L < 86400L) {
                // getStart is compared in seconds. A start 3600 s ahead gives 3600 < 86400 and
                // lands here, and so does a start already passed, since its difference is
                // negative. A start exactly 86400 s ahead goes to the else branch.
                this.params[3] = "demo_tvapp:program";
                this.params[4] = "video.watches";
                this.params[5] = "video";
                this.params[6] = DateFormatter.format(((Event) item).getStartTime(),
                          DateFormats.OPEN_GRAPH);
                this.params[7] = DateFormatter.format(((Event) item).getEndTime(),
                            DateFormats.OPEN_GRAPH);
            } else {

                // Slots 6 and 7 keep whatever the caller put there, and OpenGraphShareTask adds
                // times only when they are non-null.
                this.params[3] = "video.other";
                this.params[4] = "video.wants_to_watch";
                this.params[5] = "other";
            }
        } else if (item instanceof Asset) {
            // Same pattern as events, with a detailed Asset cast to AssetDetail for its wide
            // image.
            if (((Asset) item).isDetailed()) {
                this.params[1] = ((Asset) item).getLongDescription();

                if (this.params[1] == null
                        || this.params[1].length() <= 0) {
                    this.params[1] = ((Asset) item).getDescription();
                }

                 this.params[2] = ((AssetDetail) item).getImage(ImageType.WIDE,
                                   600, 315) != null
                            ? ((AssetDetail) item).getImage(ImageType.WIDE,
                         600, 315).url.replace(" ", "%20")
                            : null;
            } else {
                this.params[1] = ((Asset) item).getDescription();
                this.params[2] = ((Asset) item).getImage(ImageType.DEFAULT, true) != null
                            ? ((Asset) item).getImage(ImageType.DEFAULT, true).getUrl()
                            : null;
            }

            // Assets are always shared as watched video, with no times set.
            this.params[3] = "video.other";
            this.params[4] = "video.watches";
            this.params[5] = "video";

        } else if (item instanceof ContentItem3) {
            // A detailed ContentItem3 must also be a ContentDetail for the wide image cast.
            if (((ContentItem3) item).isDetailed()) {
                this.params[1] = ((ContentItem3) item).getLongDescription();

                if (this.params[1] == null
                        || this.params[1].length() <= 0) {
                    this.params[1] = ((ContentItem3) item).getDescription();
                }
                 this.params[2] = ((ContentDetail) item).getImage(ImageType.WIDE,
                                   600, 315) != null
                            ? ((ContentDetail) item).getImage(ImageType.WIDE,
                         600, 315).url.replace(" ", "%20")
                            : null;

            } else {
                this.params[1] = ((ContentItem3) item).getDescription();
                this.params[2] = ((ContentItem3) item).getImage(ImageType.DEFAULT, true) != null
                            ? ((ContentItem3) item).getImage(ImageType.DEFAULT, true).getUrl()
                            : null;
            }

            // Items of this type are shared as a like of an app object rather than as a watch.
            this.params[3] = "demo_tvapp:app";
            this.params[4] = "og.likes";
            this.params[5] = "object";
        }

        // If the item matches none of the three types, slots 1 to 7 pass through unchanged.
        // Passing this lets the share task reach the handler's dialog.
        new OpenGraphShareTask(this).start(this.params);
    }
}

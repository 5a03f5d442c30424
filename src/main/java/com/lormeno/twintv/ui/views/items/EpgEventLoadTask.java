/*
 * doInBackground reads the event's title, descriptions, genre, actors and duration into the task's
 * fields, joining genre, cast and duration into one details line, and asks the view for the
 * event's images. onPostExecute hands all of them to bindEvent. The event is captured when the
 * task is built, and that captured event is what onPostExecute compares with the view's current
 * item.
 */
package com.lormeno.twintv.ui.views.items;

import android.graphics.drawable.Drawable;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Gathers an event's texts and images off the UI thread, then binds them to the view while it is
 * still bound to that event (a task of an earlier bind may end later).
 */
final class EpgEventLoadTask extends BackgroundTask {
    /**
     * These fields are written in doInBackground and read in onPostExecute.
     */
    String title;
    String details;
    String shortDescription;
    String longDescription;
    List images;
    final EpgEventView eventView;
    final Event event;

    EpgEventLoadTask(EpgEventView epgEventView) {
        eventView = epgEventView;
        event = (Event) epgEventView.getItem();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        title = event.getTitle();
        shortDescription = event.getDescription();
        longDescription = event.getLongDescription();
        String genre = Application.getGenreString(event.getGenre());
        String cast = event.getActors();
        if (cast != null) {
            StringTokenizer tokenizer = new StringTokenizer(cast, ",");
            // Exactly two comma-separated names are joined with " // ", so "A, B" becomes "A //
            // B"; any other count keeps the raw string.
            if (tokenizer.countTokens() == 2) {
                StringBuilder castBuilder = new StringBuilder();
                castBuilder.append(tokenizer.nextToken().trim());
                castBuilder.append(" // ");
                castBuilder.append(tokenizer.nextToken().trim());
                cast = castBuilder.toString();
            }
        }
        // getDuration() is divided by 60 with integer division, so 5400 gives "90 min" and
        // anything under 60 gives "0 min".
        String duration = String.valueOf(event.getDuration() / 60);
        StringBuilder durationBuilder = new StringBuilder();
        durationBuilder.append(duration);
        durationBuilder.append(" min");
        duration = durationBuilder.toString();
        // Details line: genre // cast // duration, skipping the missing parts.
        this.details = "";
        // A genre or cast that is only one character long is treated as missing; for example,
        // genre "Drama", cast "A // B" and 5400 give "Drama // A // B // 90 min", while neither
        // gives "90 min".
        if ((genre != null) && (genre.length() > 1)) {
            this.details = genre;
        }
        if ((cast != null) && (cast.length() > 1)) {
            if (this.details.length() > 0) {
                details += " // ";
            }
            this.details += cast;
        }
        if (this.details.length() > 0) {
            details += " // ";
        }
        details += duration;
        // The images are loaded through the view while still in doInBackground.
        images = eventView.loadImages(event);
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // This is an identity check, so a result for an event the view no longer shows is dropped.
        if (eventView.getItem() != event) {
            return;
        }
        // Any exception from binding or from clearing callbacks is printed and swallowed.
        try {
            eventView.bindEvent(this.details, title, shortDescription, longDescription, images);
            Iterator imageIterator = images.iterator();
            while (imageIterator.hasNext()) {
                Drawable drawable = (Drawable) imageIterator.next();
                // After binding, the drawable callback of each image is cleared.
                drawable.setCallback(null);
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}

/*
 * Turns the eight-slot string array built by FacebookShareTask into Open Graph share content. The
 * background step copies the slots into fields and downloads the image URL from slot 2, returning
 * the path ImageDownloader gives. onPostExecute decodes that file into a photo, builds the object
 * with type, title, description and optional image, and wraps it in an action with optional start
 * and end times. It then posts the content to the UI thread through OpenGraphPostRunnable.
 */
package com.lormeno.twintv.data2.handlers;

import android.graphics.BitmapFactory;

import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.tasks.BackgroundTask;
import com.lormeno.twintv.ui.display.ImageDownloader;

final class OpenGraphShareTask extends BackgroundTask {

    String title;
    String description;
    /**
     * These defaults are replaced in doInBackground by slots 3 to 5, even when those slots are
     * null.
     */
    String type = "video.other";
    String action = "video.watches";
    String objectType = "video";
    String startTime = null;
    String endTime = null;

    final FacebookShareTask parent;

    OpenGraphShareTask(FacebookShareTask handler) {
        parent = handler;
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        // The array must have at least eight entries; a shorter one throws
        // ArrayIndexOutOfBoundsException here.
        String[] args = (String[]) params;
        title = args[0];
        description = args[1];
        String image = null;

        if (args[2] != null) {
            // A null slot 2 skips the download, so the share carries no photo.
            image = ImageDownloader.downloadImage(args[2]);
        }

        type = args[3];
        action = args[4];
        objectType = args[5];
        startTime = args[6];
        endTime = args[7];

        return image;
    }

    @Override
    protected final void onPostExecute(Object result) {
        String image = (String) result;
        SharePhoto photo = null;

        if (image != null) {
            photo = new SharePhoto.Builder()
                  .setBitmap(BitmapFactory.decodeFile(image)).setUserGenerated(true).build();
        }

        ShareOpenGraphObject.Builder ogObject = new ShareOpenGraphObject.Builder();
        ogObject.putString("og:type", type);
        ogObject.putString("og:title", title);
        ogObject.putString("og:description", description);

        if (photo != null) {
            ogObject.putPhoto("og:image", photo);
        }

        ShareOpenGraphAction.Builder actionBuilder = new ShareOpenGraphAction.Builder();
        actionBuilder.setActionType(action);
        // The object goes under the objectType key, and the same name is set as the preview
        // property below, so the two must match.
        actionBuilder.putObject(objectType, ogObject.build());

        // Only events starting within a day fill these slots, so other shares carry no times.
        if (startTime != null) {
            actionBuilder.putString("start_time", startTime);
        }

        if (endTime != null) {
            actionBuilder.putString("end_time", endTime);
        }

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
              .setPreviewPropertyName(objectType).setAction(actionBuilder.build()).build();

        AppHelper.getActivity()
              .runOnUiThread(new OpenGraphPostRunnable(
                        OpenGraphShareTask.this, content));
    }
}

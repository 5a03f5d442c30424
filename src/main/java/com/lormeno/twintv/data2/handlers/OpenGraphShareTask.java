package com.lormeno.twintv.data2.handlers;

import android.graphics.BitmapFactory;

import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.util.BackgroundTask;
import com.lormeno.twintv.ui.display.ImageDownloader;

/**
 * Downloads the share image in the background. On completion it builds the Open Graph object and
 * action and posts them to the share dialog on the UI thread.
 */
final class OpenGraphShareTask extends BackgroundTask {

    String title;
    String description;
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

        // Expects at least eight entries, or reading index 7 throws. The field defaults are always
        // overwritten, so null entries replace them.
        String[] args = (String[]) params;
        title = args[0];
        description = args[1];
        String image = null;

        if (args[2] != null) {
            // The downloaded result is treated as a local file path and later decoded with
            // BitmapFactory.decodeFile.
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
            photo = new com.facebook.share.model.o()
                  .a(BitmapFactory.decodeFile(image)).a().d();
        }

        com.facebook.share.model.l ogObject = new com.facebook.share.model.l();
        ogObject.a("og:type", type);
        ogObject.a("og:title", title);
        ogObject.a("og:description", description);

        if (photo != null) {
            ogObject.a("og:image", photo);
        }

        com.facebook.share.model.h actionBuilder = new com.facebook.share.model.h();
        actionBuilder.a(action);
        actionBuilder.a(objectType, ogObject.a());

        // start_time and end_time are set only for events starting within a day.
        if (startTime != null) {
            actionBuilder.a("start_time", startTime);
        }

        if (endTime != null) {
            actionBuilder.a("end_time", endTime);
        }

        ShareOpenGraphContent content = new com.facebook.share.model.j()
              .a(objectType).a(actionBuilder.a()).a();

        // The share dialog is shown on the activity's UI thread.
        AppHelper.getActivity()
              .runOnUiThread(new OpenGraphPostRunnable(
                        OpenGraphShareTask.this, content));
    }
}

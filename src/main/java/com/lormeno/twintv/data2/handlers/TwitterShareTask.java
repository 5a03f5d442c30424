/*
 * Shares text and an optional cover image to the Twitter app. The image is downloaded in the
 * background, then an ACTION_SEND intent is limited to a matching Twitter package and started on
 * the UI thread; if no such package is found, a toast says the app is needed.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.List;

final class TwitterShareTask extends com.lormeno.twintv.data2.tasks.BackgroundTask

{
    TwitterShareTask(TwitterHandler parent)
    {
        handler = parent;
    }

    final TwitterHandler handler;
    /**
     * Set in doInBackground and read in onPostExecute, which runs after it.
     */
    String shareText;

    @Override
    protected final Object doInBackground(Object input[])

    // 0 - cover url
    // 1 - text
    {
        String[] stringArray = (String[])input;
        String fileName = null;

        // A null cover url skips the download, so the intent carries text only.
        if (stringArray[0] != null)
            fileName = com.lormeno.twintv.ui.display.ImageDownloader.downloadImage(stringArray[0]);

        shareText = stringArray[1];

        return (Object) fileName;
    }

    @Override
    protected final void onPostExecute(Object fileName)
    {
        String imageFile = (String) fileName;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        if (imageFile != null)
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFile)));

        List<ResolveInfo> resInfos = com.lormeno.twintv.data.utils.AppHelper.getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // If several installed activities come from such packages, the last one found is used.
        for (ResolveInfo info : resInfos) {
            String packageName = info.activityInfo.packageName;
            if( packageName!= null && packageName.startsWith("com.twitter.android")) {
                intent.setPackage(packageName);
            }
        }

        // A package is only ever set by the loop above, so null means no Twitter activity can
        // handle the intent.
        if(intent.getPackage() == null) {
            Toast.makeText(com.lormeno.twintv.data.utils.AppHelper.getActivity(), "You need to have the native Twitter app installed", Toast.LENGTH_LONG).show();
        } else {
            com.lormeno.twintv.data.utils.AppHelper.getActivity().runOnUiThread(new TwitterIntentLauncher(this, intent));
        }

    }
}

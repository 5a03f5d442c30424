package com.lormeno.twintv.data2.handlers;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Downloads the cover image in the background, then offers the text and image to any app that
 * accepts a share, through the system chooser.
 */
final class SocialShareTask extends com.lormeno.twintv.data2.tasks.BackgroundTask

{
    SocialShareTask(SocialHandler parent)
    {
        handler = parent;
    }

    final SocialHandler handler;
    String shareText;

    @Override
    protected final Object doInBackground(Object input[])

    // 0 - cover url (may be null)
    // 1 - text
    {
        String[] stringArray = (String[])input;
        String fileName = null;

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
        intent.setType(imageFile != null ? "image/*" : "text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        if (imageFile != null)
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFile)));

        com.lormeno.twintv.data.utils.AppHelper.getActivity().runOnUiThread(new IntentLauncher(this, Intent.createChooser(intent, null)));
    }
}

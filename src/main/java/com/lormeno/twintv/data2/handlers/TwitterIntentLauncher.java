/*
 * Runnable that starts the given share intent from the current activity; TwitterShareTask passes
 * it to runOnUiThread.
 */
package com.lormeno.twintv.data2.handlers;

import android.content.Intent;

final class TwitterIntentLauncher implements Runnable

{
    TwitterIntentLauncher(TwitterShareTask parent, Intent intent)
    {
        owner = parent;
        this.intent = intent;
    }

    final TwitterShareTask owner;
    final Intent intent;

    @Override
    public final void run()
    {
        com.lormeno.twintv.data.utils.AppHelper.getActivity().startActivity(intent);
    }
}

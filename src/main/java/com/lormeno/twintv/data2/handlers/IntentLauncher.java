/*
 * Runnable that starts the intent it was built with from the activity returned by
 * AppHelper.getActivity().
 */
package com.lormeno.twintv.data2.handlers;

import android.content.Intent;

final class IntentLauncher implements Runnable

{
    IntentLauncher(SocialShareTask parent, Intent intent)
    {
        owner = parent;
        this.intent = intent;
    }

    final SocialShareTask owner;
    final Intent intent;

    @Override
    public final void run()
    {
        com.lormeno.twintv.data.utils.AppHelper.getActivity().startActivity(intent);
    }
}

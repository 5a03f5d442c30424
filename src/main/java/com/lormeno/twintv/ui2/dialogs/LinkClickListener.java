/*
 * Opens the address stored under the preference SystemMessage.UiControl.action with a VIEW intent,
 * started as a new task from the activity that AppHelper returns; DialogWrapper binds it to the
 * neutral button after showing.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;

final class LinkClickListener implements View.OnClickListener
{
    final DialogWrapper owner;
    
    LinkClickListener(final DialogWrapper owner) {
        this.owner = owner;
    }
    
    public final void onClick(final View view) {
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(Preferences.getString("SystemMessage.UiControl.action", "")));
        intent.addFlags(268435456);
        AppHelper.getActivity().startActivity(intent);
    }
}

/*
 * Builds and shows the dialog that AppHelper.launchApplication posts when an application is not
 * entitled. The household of the first household handler decides which variant appears. If its
 * first community is a guest, a guest-login prompt offers a restart through RestartController or a
 * cancel; otherwise a no-rights message names the application's title. Neither variant can be
 * closed by back presses or outside touches.
 */
package com.lormeno.twintv.data.utils;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.providers.AccountProvider;
import com.lormeno.twintv.ui2.dialogs.DialogWrapper;

final class GeoRightsDialogRunnable implements Runnable {
    final ContentItem3 application;

    GeoRightsDialogRunnable(ContentItem3 application) {
        this.application = application;
    }

    @Override
    public final void run() {
        AccountProvider provider = HandlerRegistry.getInstance().getHouseholdHandlers()[0];
        // A null or empty community list, or a null first community, counts as not a guest.
        boolean guest = provider.getHousehold().getCommunities() != null && !provider.getHousehold().getCommunities().isEmpty() && provider.getHousehold().getCommunities().get(0) != null && ((Community) provider.getHousehold().getCommunities().get(0)).isGuest();
        AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.getActivity());
        // The title fills the no-rights text through String.format; the guest message replaces it
        // without any formatting.
        String message = String.format(Application.getString(TextKey.popupNorightsGeoDescription), new Object[]{this.application.getTitle()});
        if (guest) {
            message = Application.getString(TextKey.popupGuestLoginDesc);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        if (guest) {
            builder.setPositiveButton(Application.getString(TextKey.popupGuestLoginOK), new RestartController(this));
            builder.setNegativeButton(Application.getString(TextKey.popupGuestLoginCancel), new GuestLoginCancelListener(this));
        } else {
            builder.setPositiveButton(Application.getString(TextKey.popupNorightsOk), new NoRightsOkListener(this));
        }
        // Both the neutral button and the second showDialog argument follow whether the
        // SystemMessage.UiControl.title preference is set.
        if (Preferences.getString("SystemMessage.UiControl.title", null) != null) {
            builder.setNeutralButton(Preferences.getString("SystemMessage.UiControl.title", ""), null);
        }
        DialogWrapper dlg = new DialogWrapper(builder.create());
        String str = guest ? Application.getString(TextKey.popupGuestLoginTitle) : Application.getString(TextKey.popupNorightsTitle);
        dlg.setTitle(str);
        dlg.setDefaultIcon();
        dlg.showDialog(true, Preferences.getString("SystemMessage.UiControl.title", null) != null);
    }

}

package com.lormeno.twintv.application2;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.StartedApp;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.handlers.SqlDbProvider;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test fixture of the browse tests that need no guide: the start screen as Splash leaves it (image
 * loader, configuration from the stand-in, demo login, start action), and the main menu's routes.
 */
public final class LoggedIn {

    private LoggedIn() {
    }

    public static Activity home(StandInBackend backend) throws Exception {
        // the system creates the manifest's content provider (the guide database) at process start
        Robolectric.setupContentProvider(SqlDbProvider.class, "com.lormeno.twintv.d3.sqldbprovider");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.initialize(host);
        DisplayUtils.setMetrics(host.getResources().getDisplayMetrics());
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(host));
        IViewHandler.createInstance();
        backend.login();
        // the login screen asked the registry before the handlers existed: a fresh one
        ReflectionHelpers.setStaticField(HandlerRegistry.class, "instance", null);
        AppHelper.initialize(host);
        Application application = Session.getInstance().getConfig();
        Action action = new Action("OpenStartScreen", null, KeyAction.OPENITEM, false);
        action.setScreen(application.getStartScreen());
        action.setContent(application.getStartCatalog());
        action.executeWithFlag(null, null, null, true);
        return StartedApp.next(host);
    }

    /** Opens the menu item titled {@code title} of the main menu, behind More, as a user does. */
    public static Activity openFromMenu(Activity screen, String title) throws Exception {
        ((TwinTVBaseActivity) screen).showMenu();
        StartedApp.idle(500);
        Dialog menu = ShadowDialog.getLatestDialog();
        click((ViewGroup) menu.findViewById(R.id.d_menu_list), "More");
        Activity more = StartedApp.next(screen);
        click((ViewGroup) ((ScrollView) ((ViewGroup) more.findViewById(R.id.content)).getChildAt(0)).getChildAt(0), title);
        return StartedApp.next(more);
    }

    private static void click(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.menu_title)).getText().toString().equals(title))
                list.getChildAt(i).performClick();
    }
}

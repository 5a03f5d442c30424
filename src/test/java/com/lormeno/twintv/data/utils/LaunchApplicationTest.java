package com.lormeno.twintv.data.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import backendstub.StandInBackend;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application2.LoggedIn;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27: playing an app tile of the app store opens the app's web address in the browser. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApplicationTest {
    @Rule
    public StandInBackend backend = new StandInBackend();

    @Test
    public void playingTheWeatherAppOpensItsPageInTheBrowser() throws Exception {
        Activity home = LoggedIn.home(backend);
        Catalog apps = Session.getInstance().getConfig().getAppRoot();
        apps.loadItems();
        AppContext tile = new AppContext(null, apps);
        tile.setPosition(0);

        new Action("Play", null, KeyAction.PLAY, false).execute(tile, new ActionEvent(EventCategory.ui, "Play"), null);

        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.stub.getBaseUrl() + "/apps/weather.html", browser.getDataString());
    }
}

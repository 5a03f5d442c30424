/*
 * Shares a catalog film that has no cover through the SHARETWITTER action. It checks that the
 * intent the handler starts targets the com.twitter.android package and carries "Like Film" as its
 * text. The handler is chosen by the ShareInterface setting, and a test household is installed.
 * tearDown drops it so later tests rebuild the handler registry.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25: SHARETWITTER hands a film without a cover to the Twitter app as text. */
@RunWith(RobolectricTestRunner.class)
public class TwitterHandlerTest {

    @After
    public void tearDown() {
        TestHouseholdHandler.uninstall();
    }

    @Test
    public void filmWithoutCoverGoesToTheTwitterApp() throws Exception {
        AppHelper.setAppContext(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppHelper.initialize(activity);
        Preferences.putString("ShareInterface", "TwitterHandler");
        TestHouseholdHandler.install("0000");
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), twitter);
        Asset film = new Asset("a1", "Film");
        // No image is set on the film, so the share has no cover to attach.
        film.setName("Film");

        new Action("ShareTwitter", null, KeyAction.SHARETWITTER, false).execute(new AppContext(null, new Catalog(Arrays.asList(film))),
                new ActionEvent(EventCategory.ui, "ShareTwitter"), null);
        Intent share = null;
        // Each of up to 200 rounds waits 10 ms, runs posted main-looper work and checks for a
        // started activity, about 2 seconds in all. If none starts, share stays null and the
        // assertions fail.
        for (int i = 0; i < 200 && share == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals("com.twitter.android", share.getPackage());
        // The text is "Like " followed by the film's name.
        assertEquals("Like Film", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

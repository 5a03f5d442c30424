/*
 * Checks that a household without the rights to a film gets refused in two ways. The player shows
 * the no-rights message and never adds a video view. Running the buy action instead shows the
 * operator's buy text. Before each test the household logs in and the handler registry is reset.
 * The first node of the movies product is loaded as the catalog both tests use.
 */
package com.lormeno.twintv.application;

import static com.lormeno.twintv.application.PlayerTest.idleUntil;
import static com.lormeno.twintv.application.PlayerTest.openPlayer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import backendstub.StandInBackend;

import com.drataza.lvmediaplayer.ShadowLVMediaPlayer;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.ContentReference;
import com.lormeno.twintv.data2.model.EventCategory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J26: a film the household has not rented is refused by the player, and buying it tells where to buy. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drataza", shadows = ShadowLVMediaPlayer.class)
public class VodRightsTest {
    @Rule public StandInBackend backend = new StandInBackend();

    private Catalog rented;

    @Before
    public void logIn() throws Exception {
        backend.login();
        // Clearing the static instance makes the next getInstance build a registry after login
        // rather than reuse one from before it.
        ReflectionHelpers.setStaticField(HandlerRegistry.class, "instance", null);
        // the Movies product's node New releases, rented out; its first entry is The Harbour
        rented = (Catalog) new Catalog(new ContentReference("zw:products/movies/assets")).loadItems().get(0);
        rented.loadItems();
    }

    @Test
    public void filmWithoutRightsShowsTheNoRightsMessage() throws Exception {
        Player player = openPlayer(rented, 0, KeyAction.PLAY).get();
        // The refusal arrives asynchronously, so the test idles until an AlertDialog is the latest
        // dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("This movie is not included.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // With no child views, playback was never set up for the refused film.
        assertEquals(0, player.videoView.getChildCount());
    }

    @Test
    public void buyingAFilmShowsTheOperatorsBuyText() {
        // A bare FragmentActivity is set up and given to AppHelper before the action runs, without
        // opening any real screen.
        AppHelper.initialize(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        AppContext film = new AppContext(null, rented);
        // Position 0 selects the catalog's first film, the one the buy action acts on.
        film.setPosition(0);

        // The BUYPRODUCT action is executed directly, so the resulting dialog is the newest one
        // ShadowDialog records.
        new Action("Buy", null, KeyAction.BUYPRODUCT, false).execute(film, new ActionEvent(EventCategory.ui, "Buy"), null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Buy", shadowOf(dialog).getTitle().toString());
        assertEquals("Buy films on the operator's web site.", shadowOf(dialog).getMessage().toString());
    }
}

/*
 * A base activity for settings screens that ties each lifecycle step to app-wide state held in
 * AppHelper, Preferences and TwinTVBaseActivity. onCreate registers one broadcast receiver under
 * two intent filters, records the orientation, sets up helpers and styling, and reads whether the
 * persistent menu option is on; onDestroy unregisters the receiver and sends two broadcasts.
 * onResume re-shows priority dialogs, sets up the back button and menu views, and starts a log
 * task when the orientation is unchanged, while onPause dismisses dialogs and logs a screen close
 * for SettingsMain. The menu key, the options item and the page_menu click all lead to
 * openSettingsMenu. Subclasses call showPage to build a page's layout and title.
 */
package com.lormeno.twintv.application;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.KeyAction;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.PersistentMenu;

import java.util.Iterator;
import java.util.List;

/**
 * Basic class for the settings package
 */
public class AbstractSettingsActivity extends FragmentActivity {

    /**
     * Built lazily in onResume from the settings screen, once per activity instance, and shown by
     * openSettingsMenu only after it reports itself loaded.
     */
    protected MenuDialog settingsDialog = null;
    private String stylesheet;

    /**
     * Static, so it is shared by every settings activity: onBackPressed sets it, and the next
     * updateBackButton call on any instance clears it and skips setting up the back view that one
     * time.
     */
    private static boolean backPressed = false;
    /**
     * Static and -1 until the first onCreate; onResume and onPause compare it with the current
     * orientation to tell a rotation from a plain pause or resume, and onResume then stores the
     * new value.
     */
    static int orientation = -1;

    /**
     * Comes from the "options.menu_visible" preference; when true the persistent menu list is
     * shown and openSettingsMenu never opens a dialog.
     */
    private boolean menuVisible = false;
    /**
     * These strings serve as the action and the MIME types of the broadcasts that the receiver
     * filters on and the two send methods emit.
     */
    static String dataUri = "content2://whatever_you_like";
    private static String clearAction = "clear2";
    private static String destroyedType = "content://activityDestroyed2";

    SettingsReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The same receiver is registered under two filters with one action and two types; the
        // single unregisterReceiver call in onDestroy removes both registrations.
        receiver = new SettingsReceiver(this);
        registerReceiver(receiver, IntentFilter.create(clearAction, dataUri));
        registerReceiver(receiver, IntentFilter.create(clearAction, destroyedType));

        // Set only when still -1, so a later onCreate keeps the value that onResume compares
        // against.
        if (orientation == -1) {
            orientation = getResources().getConfiguration().orientation;
        }

        AppHelper.setAppContext(getApplicationContext());
        AppHelper.initialize(this);

        // Kept in a field so applyStylesheet can apply it again after super.onCreate and on every
        // resume.
        stylesheet = "css/screens/settingsScreen.css";
        IxletecStyler.initStyleSheet(this, stylesheet);

        RtlHelper.initLocale();

        TwinTVBaseActivity.isTabletLayout();
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and before subclasses call setContentView through showPage.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String menuVisibleOption = Preferences.getValue("options.menu_visible", "false");
        // Boolean.parseBoolean yields true only for "true" in any letter case; a missing
        // preference falls back to "false".
        menuVisible = Boolean.parseBoolean(menuVisibleOption);
        super.onCreate(savedInstanceState);
        applyStylesheet();
    }

    private void applyStylesheet() {
        IxletecStyler.initStyleSheet(this, stylesheet);
    }

    /**
     * If several groups have the settings template, the last one wins. If none matches, the
     * AppContext gets a null screen.
     */
    private final static AppContext findSettingsScreen() {

        MenuGroup screen = null;
        for (MenuGroup entry : (List<MenuGroup>) Session.getInstance().getConfig().getMenuGroups()) {
            if ("TSettingsScrn".equals(entry.getTemplate())) {
                screen = entry;
            }
        }

        // When no group matches, the null screen is passed on to the MenuDialog built in onResume.
        return new AppContext(screen, null);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the broadcasts below go out, so this instance does
        // not receive its own clear and destroyed broadcasts.
        unregisterReceiver(receiver);
        super.onDestroy();
        sendClearBroadcast(this);
        TwinTVBaseActivity.sendDestroyedBroadcast(this);
    }

    public static void sendClearBroadcast(Context context) {
        // Action clearAction with type destroyedType, which matches the second filter registered
        // in onCreate.
        Intent intent = new Intent(clearAction);
        intent.setType(destroyedType);

        context.sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        new StringBuilder("AbstractSettingsActivity.onResume[").append(this).append("]:").append(getClass())
            .append("; ; bg=").append(AppHelper.isAppInBackground(this));

        AppHelper.initialize(this);

        // restartApp is called, but the rest of onResume still runs afterwards.
        if (AppHelper.isIdleTimeoutExpired()) {
            AppHelper.restartApp();
        }

        super.onResume();
        applyStylesheet();
        updateBackButton();
        updateMenuVisibility();

        // A log task starts only when the orientation matches the stored one and the screen is not
        // extra-large. For example, if portrait is stored and the device now reports landscape, no
        // task starts; the next line then stores landscape, so the following resume logs again.
        if (orientation == getResources().getConfiguration().orientation
            && !DisplayUtils.isXLargeScreen()) {
            // orientation not changed

            SettingsLogTask task = new SettingsLogTask(this);
            task.start();
        }
        orientation = getResources().getConfiguration().orientation;

        findSettingsScreen();
        if (settingsDialog == null) {
            // The dialog is created once; later resumes reuse it.
            settingsDialog = new MenuDialog(this, findSettingsScreen());
        }

        // Show dialogs
        Iterator<Dialog> persistentIterator = AppHelper.getPriorityDialogs().iterator();
        // Priority dialogs whose window is null are dropped, and hidden ones are shown again. A
        // dialog whose show throws is removed through the iterator, which avoids a
        // ConcurrentModificationException on the list.
        while (persistentIterator.hasNext()) {
            Dialog dialog = persistentIterator.next();
            if (dialog.getWindow() == null) {
                persistentIterator.remove();
            } else if (!dialog.isShowing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    persistentIterator.remove();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        new StringBuilder("AbstractSettingsActivity.onPause[").append(this).append("]:").append(getClass())
            .append("; ; bg=").append(AppHelper.isAppInBackground(this));

        // Records activity time, which the idle-timeout check in onResume compares against.
        AppHelper.updateLastActivityTime();
        // Ordinary dialogs are dismissed here and the list is cleared below, while priority
        // dialogs are only dismissed and stay listed so onResume can show them again.
        Iterator<Dialog> iterator = AppHelper.getDialogs().iterator();
        while (iterator.hasNext()) {
            Dialog dialog = iterator.next();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        Iterator<Dialog> persistentIterator = AppHelper.getPriorityDialogs().iterator();
        while (persistentIterator.hasNext()) {
            Dialog dialog = persistentIterator.next();
            if (dialog.getWindow() == null) {
                persistentIterator.remove();
            } else if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    persistentIterator.remove();
                }
            }
        }
        AppHelper.getDialogs().clear();

        super.onPause();

        // A screen close is logged only for SettingsMain, only when the orientation is unchanged,
        // a view handler exists and the screen is not extra-large.
        if (orientation == getResources().getConfiguration().orientation
            && IViewHandler.isCreated()
            && this instanceof SettingsMain
            && !DisplayUtils.isXLargeScreen()) {
            // orientation not changed
            ActionEvent trigger;
            // With no earlier trigger, APPLICATION_CLOSED is set before the close is logged with
            // lastTrigger, and the next screen open is tagged APPLICATION_OPENED; otherwise the
            // existing trigger is used for both.
            if (TwinTVBaseActivity.lastTrigger == null) {
                TwinTVBaseActivity.setTrigger(new ActionEvent(EventCategory.system, "APPLICATION_CLOSED"));
                trigger = new ActionEvent(EventCategory.system, "APPLICATION_OPENED");
            } else {
                trigger = TwinTVBaseActivity.lastTrigger;
            }

            // Only the first logging handler is used, so the array returned must not be empty.
            HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenClose(TwinTVBaseActivity.lastTrigger,
                currentScreenEntity());
            TwinTVBaseActivity.setScreenOpenTrigger(trigger, true);
        }
    }

    final MenuGroup currentScreenEntity() {
        // The screen is identified only by the activity's simple class name, for example
        // "SettingsMain".
        return new MenuGroup(null, getClass().getSimpleName(), null);
    }

    @Override
    public void onBackPressed() {
        // The trigger is recorded first so anything opened or logged as a result of this back
        // press sees it.
        TwinTVBaseActivity.setTrigger(new ActionEvent(EventCategory.key, "KEYCODE_BACK"));
        new StringBuilder("onBackPressed:").append(getClass());
        backPressed = true;
        // When this is the last activity, Back opens the configured start screen with the start
        // catalog, resets the selection of whichever menu mode is active and finishes; otherwise
        // it performs normal back navigation.
        if (AppHelper.isLastActivity(this)) {
            // start start screen
            Application app = Session.getInstance().getConfig();
            Action action = new Action("OpenStartScreen", null, KeyAction.OPENITEM, false);
            action.setScreen(app.getStartScreen());
            action.setContent(app.getStartCatalog());
            action.executeWithoutContext(new ActionEvent(EventCategory.system, "APPLICATION_OPENED"));
            if (menuVisible) {
                PersistentMenu.clearSelection();
            }
            else {
                MenuDialog.resetSelection();
            }
            finish();
        } else {
            new StringBuilder("onBackPressed(not-last):").append(getClass());
            super.onBackPressed();
            // Called after super.onBackPressed so the closing animation replaces the default
            // transition.
            overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
        }
    }

    public static void sendDestroyedBroadcast(Context context) {
        // Action clearAction with type dataUri, which matches the first filter registered in
        // onCreate.
        Intent intent = new Intent(clearAction);
        intent.setType(dataUri);

        context.sendBroadcast(intent);
    }

    /**
     * SettingsMain hides the back view with INVISIBLE, so it keeps its space in the layout; other
     * screens show the localized back label and a click listener.
     */
    final void updateBackButton() {
        if (backPressed) {
            backPressed = false;
        } else {
            final TextView back = (TextView) findViewById(R.id.page_back);
            if (back != null) {
                if (this instanceof com.lormeno.twintv.application.SettingsMain) {
                    back.setVisibility(View.INVISIBLE);
                } else {
                    back.setVisibility(View.VISIBLE);
                    String titleText = Application.getString(TextKey.genBack);
                    back.setText(titleText);
                    back.setOnClickListener(new BackClickListener2(this));
                }
            }
        }
    }

    final void updateMenuVisibility() {
        // With the persistent menu, the menu button is removed from the layout and the list is
        // shown; without it only the list is hidden, and the button keeps its layout state.
        if (menuVisible) {
            ImageButton v = (ImageButton) findViewById(R.id.page_menu);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            PersistentMenu menuList = (PersistentMenu) findViewById(R.id.menu_list);
            if (menuList != null) {
                menuList.setVisibility(View.VISIBLE);
            }
        } else {
            PersistentMenu menuList = (PersistentMenu) findViewById(R.id.menu_list);
            if (menuList != null) {
                menuList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    /**
     * Handle option items as click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only R.id.menu is handled; every other item returns false without calling super.
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.menu:
            // Settings menu
            result = openSettingsMenu();
            break;
        default:
            break;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is consumed when the persistent menu is shown or when openSettingsMenu
        // opened a dialog; otherwise it goes to super.onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_MENU && (menuVisible ? true : openSettingsMenu())) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * With the persistent menu off, this shows the loaded settings dialog when MenuDialog is
     * initialized, or a new MenuDialog with no context when it is not. It returns false when
     * MenuDialog is initialized but this activity's dialog is missing or not loaded, and true with
     * no dialog when the persistent menu is on.
     */
    private boolean openSettingsMenu() {
        if (!menuVisible) {
            if (menuVisible) {
                return true;
            } else {
                if (MenuDialog.initialized && settingsDialog != null && settingsDialog.isLoaded()) {
                    settingsDialog.show();
                    return true;
                }
                if (!MenuDialog.initialized) {
                    new MenuDialog(this, null).show();
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public void onClick(View v) {
        // Only the page_menu view is handled; clicks on other views do nothing.
        switch (v.getId()) {
        case R.id.page_menu:
            openSettingsMenu();
            break;

        default:
            break;
        }
    }

    /**
     * Builds a settings page the way SettingsViewOptions does: its layout, the title
     * "Settings: <page>", no icon and the back label. Without a view handler the app restarts
     * instead and no layout is set.
     */
    protected final void showPage(final int layoutId, final TextKey pageTitle) {
        if (AppHelper.isViewHandlerNotCreated()) {
            AppHelper.restartApp();
            return;
        }

        // The layout must be set before the lookups below. page_title and page_icon are cast and
        // used without a null check, so the layout must contain them, while page_back is optional.
        setContentView(layoutId);

        ((TextView) findViewById(R.id.page_title)).setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(pageTitle));
        findViewById(R.id.page_icon).setVisibility(View.GONE);

        final TextView back = (TextView) findViewById(R.id.page_back);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setText(Application.getString(TextKey.genBack));
            back.setOnClickListener(new BackClickListener2(this));
        }

        // Runs after the layout is set, because it looks up the title, back and selector views.
        applyTextStyles();
    }

    public void applyTextStyles() {
        TextView back = (TextView) findViewById(R.id.page_back);
        if (back != null) {
            if (!IxletecStyler.ixletecEnabled) {
                back.setTextAppearance(this, R.style.view_back);
            } else {
                IxletecStyler.applyStyle(back, "bar-button-item", null, "back", null);
            }
        }

        // These two layouts are never attached to the window; they are only styled and then passed
        // to the applyStyle calls below.
        RelativeLayout navigationBar = new RelativeLayout(this);
        RelativeLayout spinnerBar = new RelativeLayout(this);

        IxletecStyler.applyStyle(navigationBar, "navigation-bar", null, null, null);
        IxletecStyler.applyStyle(spinnerBar, null, "spinner", null, navigationBar);

        TextView title = (TextView) findViewById(R.id.page_title);
        TextView tabletTitle = (TextView) findViewById(R.id.page_tablet_title);
        TextView time = (TextView) findViewById(R.id.page_timemenu);
        TextView category = (TextView) findViewById(R.id.page_selectcatalog);
        TextView category1 = (TextView) findViewById(R.id.page_selectchildcatalog);
        // Catalog selector labels end in an ellipsis, while the title views below stay on one
        // line, are cut in the middle and centered on both axes.
        if (category != null) {
            category.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (category != null) {
            category.setMaxLines(1);
        }

        if (category1 != null) {
            category1.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (category1 != null) {
            category1.setMaxLines(1);
        }

        if (title != null) {
            title.setSingleLine(true);
        }

        if (title != null) {
            title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }

        if (title != null) {
            title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        if (tabletTitle != null) {
            tabletTitle.setSingleLine(true);
        }

        if (tabletTitle != null) {
            tabletTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }

        if (tabletTitle != null) {
            tabletTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        // Without Ixletec styling, fixed text appearances are applied to every title view that was
        // found.
        if (!IxletecStyler.ixletecEnabled) {
            if (title != null) {
                title.setTextAppearance(this, R.style.page_title);
            }

            if (tabletTitle != null) {
                tabletTitle.setTextAppearance(this, R.style.page_title);
            }

            if (time != null) {
                time.setTextAppearance(this, R.style.page_title);
            }

            if (category != null) {
                category.setTextAppearance(this, R.style.page_title);
            }

            if (category1 != null) {
                category1.setTextAppearance(this, R.style.page_title);
            }
        } else {
            // With Ixletec styling, the two titles are styled against the navigation bar, while
            // the time and catalog selectors are styled against the spinner bar.
            IxletecStyler.applyStyle(title, "label", null, "title", navigationBar);
            IxletecStyler.applyStyle(tabletTitle, "label", null, "title", navigationBar);
            IxletecStyler.applyStyle(time, "label", null, "title", spinnerBar);
            IxletecStyler.applyStyle(category, "label", null, "title", spinnerBar);
            IxletecStyler.applyStyle(category1, "label", null, "title", spinnerBar);
        }
    }
}

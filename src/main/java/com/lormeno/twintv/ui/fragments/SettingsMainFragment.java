/*
 * Builds the settings menu as a scroll view of text buttons, one per entry in three parallel
 * arrays of titles, activity classes and fragment classes that share an index. onCreateView
 * creates and styles the buttons and hides the entries the session cannot use. onActivityCreated
 * detects whether a details pane is present and picks the first entry, and selectItem opens the
 * chosen entry. With a visible settings_details pane the page is swapped in as a fragment beside
 * the menu; otherwise a separate activity is started. The current choice survives recreation
 * through the saved instance state.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormeno.twintv.application.SettingsAbout;
import com.lormeno.twintv.application.SettingsAccount;
import com.lormeno.twintv.application.SettingsChangeMasterPin;
import com.lormeno.twintv.application.SettingsLanguageSelection;
import com.lormeno.twintv.application.SettingsViewOptions;
import com.lormeno.twintv.application.SettingsWebsockets;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.providers.AccountProvider;
import com.lormeno.twintv.data2.api.SupportedFeatures;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import java.util.List;

public class SettingsMainFragment extends Fragment {

    /**
     * Index of the selected entry, used for menuItems and for the class and title arrays; it is -1
     * until onActivityCreated sets it.
     */
    int curChoice = -1;
    TextView menuItems[];
    /**
     * Entry index from the launching intent's "index" extra, or -1 when the extra is absent; a
     * value of 0 or more opens that entry once the activity is created.
     */
    int startIndex;
    /**
     * True when the activity layout has a visible settings_details container, which switches
     * selectItem from launching activities to replacing fragments.
     */
    boolean isMultiPane;

    /**
     * Position i here, in fragmentClasses and in titles must name the same settings page, because
     * selectItem and the visibility rules index all three with one number.
     */
    Class<?>[] activityClasses = new Class<?>[] { SettingsLanguageSelection.class, SettingsAccount.class, SettingsChangeMasterPin.class, SettingsViewOptions.class,
            SettingsAbout.class, SettingsWebsockets.class};
    Class<?>[] fragmentClasses = new Class<?>[] { SettingsLanguageSelectionFragment.class, SettingsAccountFragment.class, SettingsChangeMasterPinFragment.class,
            SettingsViewOptionsFragment.class, SettingsAboutFragment.class, SettingsWebsocketsFragment.class};
    String[] titles = new String[] { Application.getString(TextKey.settingsLanguageTitle), Application.getString(TextKey.settingsAccountTitle),
            Application.getString(TextKey.settingsMasterpinTitle), Application.getString(TextKey.settingsOptionsTitle),
            Application.getString(TextKey.settingsAboutTitle), "IP address of nodejs server" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startIndex = getActivity().getIntent().getIntExtra("index", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logged in means the first household handler currently holds a household; otherwise the
        // account entry is hidden below.
        boolean isLoggedIn = HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold() != null;
        ScrollView sv = new ScrollView(getActivity());
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);

        final boolean isXLargeScreen = DisplayUtils.isXLargeScreen();
        // Smaller screens get a heading with the page_text id above the menu; xlarge screens show
        // only the menu, over the left-menu background.
        if (!isXLargeScreen) {
            TextView text = new ZWTextView(getActivity());
            text.setId(R.id.page_text);
            text.setText(Application.getString(TextKey.settingsDlgTitle));
            ll.addView(text);
            sv.setBackgroundResource(R.drawable.background_page);
        }
        else {
            sv.setBackgroundResource(R.drawable.background_menu_left);
        }

        // Create menu items
        menuItems = new ZWTextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            menuItems[i] = new ZWTextView(getActivity());
            menuItems[i].setText(titles[i]);
            if (isXLargeScreen) {
                RtlHelper.setPaddingDirectional(menuItems[i], DisplayUtils.dpToPx(8), 0, 0, 0);
                menuItems[i].setHeight(DisplayUtils.dpToPx(24));
                menuItems[i].setWidth(DisplayUtils.dpToPx(150));
                menuItems[i].setBackgroundResource(R.drawable.btn_event_channel_bg_sel);
            }
            else {
                menuItems[i].setBackgroundResource(R.drawable.btn_sys_bg_sel);
                menuItems[i].setWidth(getResources().getDimensionPixelSize(R.dimen.settings_width));
            }

            TextView btn = menuItems[i];
            // This is the same check as isXLargeScreen above; it picks vertical centring for the
            // fixed-width xlarge column and full centring elsewhere.
            final boolean isXLarge = DisplayUtils.isXLargeScreen();
            if (isXLarge) {
                btn.setGravity(Gravity.CENTER_VERTICAL);
            }
            else {
                btn.setGravity(Gravity.CENTER);
            }
            if (!IxletecStyler.ixletecEnabled) {
                btn.setTextAppearance(AppHelper.getActivity(), R.style.btn_sys);
            }
            else if (isXLarge) {
                // The two throwaway TextViews are styled first, and each is passed as the last
                // argument of the next call, building a master, item, title chain; they are never
                // added to the layout.
                TextView master = new TextView(getActivity());
                TextView menuItem = new TextView(getActivity());
                IxletecStyler.applyStyle(master, "view", "master", null, null);
                IxletecStyler.applyStyle(menuItem, "view", "item", null, master);
                IxletecStyler.applyStyle(btn, "label", null, "title", menuItem);
            }
            else {
                IxletecStyler.applyStyle(btn, "button", null,null, null);
            }

            menuItems[i].setOnClickListener(new ItemClickListener(this, i));

            ll.addView(menuItems[i]);
        }

        // Enable/disable menu items
        List<?> langs = Session.getInstance().getConfig().getLanguages();
        menuItems[0].setVisibility((langs.size() > 1) ? View.VISIBLE : View.GONE);	// only show if more than one language available
        menuItems[1].setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);			// don't show if not logged in
        AccountProvider accountProvider = HandlerRegistry.getInstance().getHouseholdHandlers()[0];
        // The master PIN entry is shown only when the first household handler supports BASIC;
        // entries 3 and 4 are never hidden.
        menuItems[2].setVisibility(accountProvider.isSupported(SupportedFeatures.BASIC) ? View.VISIBLE : View.GONE);
        // The websocket server entry appears only when at least one speech search handler is
        // registered.
        if (HandlerRegistry.getInstance().getSpeechSearchHandlers().length > 0) {
            menuItems[5].setVisibility(View.VISIBLE);
        } else {
            menuItems[5].setVisibility(View.GONE);
        }
        sv.addView(ll);

        // small fixes
        TextView title = (TextView) sv.findViewById(R.id.page_text);
        // The heading is created only on non-xlarge screens, so on xlarge screens this lookup
        // finds nothing.
        if (title != null) {
            title.setGravity(Gravity.CENTER);
        }

        if (!IxletecStyler.ixletecEnabled) {
            if (title != null) {
                title.setTextAppearance(getActivity(), R.style.page_settings_text);
            }
        }
        else {
            IxletecStyler.applyStyle(title, "label", null, "subtitle", null);
        }

        return sv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The details container belongs to the hosting activity's layout, which is why it is
        // looked up here and not in onCreateView.
        View detailsFrame = getActivity().findViewById(R.id.settings_details);
        isMultiPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

        // On first creation the first visible entry is chosen. For example, with one language and
        // no household, entries 0 and 1 are gone, so curChoice becomes 2 if the master PIN entry
        // is shown and 3 otherwise.
        if (savedInstanceState == null) {
            // select first item in list
            curChoice = 0;
            for (int i = 0; i < menuItems.length; i++) {
                if (menuItems[i].getVisibility() == View.VISIBLE) {
                    curChoice = i;
                    break;
                }
            }
        }
        else {
            curChoice = savedInstanceState.getInt("curChoice", 0);
        }

        // A single-pane layout opens nothing automatically, because selecting there would start a
        // new activity.
        if (isMultiPane) {
            selectItem(curChoice);
        }

        // An explicit start index wins: in multi-pane mode it replaces the page chosen just above,
        // and in single-pane mode it starts that entry's activity.
        if (startIndex >= 0) {
            selectItem(startIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", curChoice);
    }

    /**
     * Marks position as the only selected button and opens its page. position must be a valid
     * index into all three arrays, and no visibility check is made here.
     */
    final void selectItem(int position) {
        curChoice = position;

        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i].setSelected(false);
        }
        menuItems[curChoice].setSelected(true);

        if (isMultiPane) {
            if (!IxletecStyler.ixletecEnabled) {
                for (int i = 0; i < menuItems.length; i++) {
                    // Every entry is reset to the plain multipane style before the chosen one gets
                    // the selected style, so a previous selection loses its highlight.
                    menuItems[i].setTextColor(getResources().getColor(android.R.color.darker_gray));
                    menuItems[i].setTextAppearance(AppHelper.getActivity(), R.style.view_multipane_main);
                }
                menuItems[curChoice].setTextAppearance(AppHelper.getActivity(), R.style.view_multipane_main_selected);
            }

            try {
                // newInstance needs a public no-argument constructor on the fragment class; if
                // reflection throws, the exception is only printed and the details pane keeps its
                // previous page.
                Fragment page = (Fragment) fragmentClasses[position].newInstance();
                Bundle args = new Bundle();
                args.putInt("index", position);
                page.setArguments(args);
                // The trigger is named after the activity class; for example, position 4 gives
                // "SettingsAboutButton", and the single-pane branch uses the same name.
                TwinTVBaseActivity.setTrigger(new ActionEvent(EventCategory.ui, activityClasses[position].getSimpleName() + "Button"));
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.settings_details, page);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        else {
            TwinTVBaseActivity.setTrigger(new ActionEvent(EventCategory.ui, activityClasses[position].getSimpleName() + "Button"));
            Intent intent = new Intent();
            // The position travels as the "index" extra, the same key this fragment reads from its
            // own intent in onCreate.
            intent.setClass(getActivity(), activityClasses[position]);
            intent.putExtra("index", position);
            startActivity(intent);
            // The override comes right after startActivity so that it replaces the default
            // animation for this launch.
            AppHelper.getActivity().overridePendingTransition(R.anim.page_open_in, R.anim.page_open_out);
        }
    }

}

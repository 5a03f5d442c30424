/*
 * Builds the About settings page. It fills a version line with the version text key followed by
 * the app version name, and sets the host activity's page title. It then shows two HTML blocks,
 * referral and disclaimer, each in its own WebView. A block and the divider that goes with it are
 * both hidden when the block's text is missing or too short.
 */
package com.lormeno.twintv.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.display.IxletecStyler;

public class SettingsAboutFragment extends TwinTVBaseFragment {

    /**
     * Holds the inflated layout so every later lookup in onCreateView searches this page's views.
     */
    View rootView;

    public SettingsAboutFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.settings_fragment_about, container, false);

        TextView versionText = (TextView)rootView.findViewById(R.id.page_version);

        // When IxletecStyler.ixletecEnabled is false a fixed Android text style is applied;
        // otherwise applyStyle styles the view by the type "label" and the role "version".
        if (!IxletecStyler.ixletecEnabled) {
            versionText.setTextAppearance(getActivity(), R.style.page_settings_text);
        } else {
            IxletecStyler.applyStyle(versionText, "label", null, "version", null);
        }

        // Set the menu item label
        TextView templateTitle = (TextView) getActivity().findViewById(R.id.page_title);
        // The title view is looked up on the activity, not on rootView, because it belongs to the
        // host layout; the null check lets this page run in an activity without one.
        if (templateTitle != null) {
            templateTitle.setText(Application.getString(TextKey.settingsTitle) + ":" + Application.getString(TextKey.settingsAboutTitle));
        }

        // This is the same view as versionText, found again; its text is the version label, one
        // space, then the version name.
        TextView versionTextView = (TextView) rootView.findViewById(R.id.page_version);

        versionTextView.setText(Application.getString(TextKey.settingsAboutVersion) + " " + AppHelper.getAppVersionName());

        WebView webView;
        String pageContent;

        webView = (WebView) rootView.findViewById(R.id.page_referral);
        pageContent = Application.getString(TextKey.settingsAboutReferral);

        // A length below 2 makes an empty or one-character string count as absent, and GONE
        // removes the WebView and its divider so they take no space.
        if (pageContent == null || pageContent.length() < 2) {
            rootView.findViewById(R.id.item_divider1).setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        } else {
            webView.loadData(pageContent, "text/html", "UTF-8");
            // hack to get the background transparent
            webView.setBackgroundColor(Color.argb(1, 255, 255, 255));
        }

        // The webView and pageContent locals are reused for the disclaimer, which follows the same
        // rule but hides item_divider2.
        webView = (WebView) rootView.findViewById(R.id.page_disclaimer);
        pageContent = Application.getString(TextKey.settingsAboutDisclaimer);

        if (pageContent == null || pageContent.length() < 2) {
            rootView.findViewById(R.id.item_divider2).setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        } else {
            webView.loadData(pageContent, "text/html", "UTF-8");
            // hack to get the background transparent
            webView.setBackgroundColor(Color.argb(1, 255, 255, 255));
        }


        return rootView;
    }

    /**
     * Returns a new MenuGroup carrying only the page key "SettingsAbout", with the other two
     * arguments null.
     */
    @Override
    final MenuGroup getPageInfo() {
        return new MenuGroup(null, "SettingsAbout", null);
    }
}

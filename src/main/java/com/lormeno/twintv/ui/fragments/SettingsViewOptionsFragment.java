/*
 * Shows and edits the viewing options: a mobile video quality choice as a four-button radio group,
 * plus three on/off image toggles for the now line, images and bitrate display. onCreateView
 * styles the inflated layout, loads the current values from Preferences into the fields and
 * reflects them in the views before it attaches the listeners. Each later change is written to
 * Preferences at once by onCheckedChanged or onClick, so there is no separate save step. The whole
 * video quality section is hidden when the configuration does not allow mobile playback.
 */
package com.lormeno.twintv.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.CellularQuality;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;

public class SettingsViewOptionsFragment extends TwinTVBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Cached copies of the stored preferences. onClick flips the booleans and writes them back, so
     * onCreateView must load them before any toggle is clicked.
     */
    CellularQuality cellularQuality;
    boolean nowLineEnabled;
    boolean imagesEnabled;
    boolean bitrateEnabled;
    /**
     * Kept so that onClick can look the toggle images up again by id.
     */
    View rootView;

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
        rootView = inflater.inflate(R.layout.settings_fragment_viewoptions, container, false);

        // small fixes
        TextView text1 = (TextView) rootView.findViewById(R.id.page_text1);
        TextView rbutton1 = (TextView) rootView.findViewById(R.id.radiobutton1);
        TextView rbutton2 = (TextView) rootView.findViewById(R.id.radiobutton2);
        TextView rbutton3 = (TextView) rootView.findViewById(R.id.radiobutton3);
        TextView rbutton4 = (TextView) rootView.findViewById(R.id.radiobutton4);
        TextView text2 = (TextView) rootView.findViewById(R.id.page_text2);
        TextView option1 = (TextView) rootView.findViewById(R.id.page_option1);
        TextView option2 = (TextView) rootView.findViewById(R.id.page_option2);
        TextView option3 = (TextView) rootView.findViewById(R.id.page_option3);
        // Radio and option labels use RtlHelper's start gravity with vertical centring, while the
        // two section headings are centred.
        rbutton1.setGravity(RtlHelper.getStartGravity() | Gravity.CENTER_VERTICAL);
        rbutton2.setGravity(RtlHelper.getStartGravity() | Gravity.CENTER_VERTICAL);
        rbutton3.setGravity(RtlHelper.getStartGravity() | Gravity.CENTER_VERTICAL);
        rbutton4.setGravity(RtlHelper.getStartGravity() | Gravity.CENTER_VERTICAL);
        option1.setGravity(RtlHelper.getStartGravity() | Gravity.CENTER_VERTICAL);
        option2.setGravity(RtlHelper.getStartGravity() | Gravity.CENTER_VERTICAL);
        option3.setGravity(RtlHelper.getStartGravity() | Gravity.CENTER_VERTICAL);
        text1.setGravity(Gravity.CENTER);
        text2.setGravity(Gravity.CENTER);

        // Without Ixletec the labels take fixed text styles and the radio group is centred. With
        // Ixletec, every radio and option label is styled against one shared throwaway
        // toggleContainer view that is never added to the layout.
        if (!IxletecStyler.ixletecEnabled) {
            text1.setTextAppearance(getActivity(), R.style.page_settings_text);
            rbutton1.setTextAppearance(getActivity(), R.style.s12_normal_black);
            rbutton2.setTextAppearance(getActivity(), R.style.s12_normal_black);
            rbutton3.setTextAppearance(getActivity(), R.style.s12_normal_black);
            rbutton4.setTextAppearance(getActivity(), R.style.s12_normal_black);
            text2.setTextAppearance(getActivity(), R.style.page_settings_text);
            option1.setTextAppearance(getActivity(), R.style.s12_normal_black);
            option2.setTextAppearance(getActivity(), R.style.s12_normal_black);
            option3.setTextAppearance(getActivity(), R.style.s12_normal_black);
            RadioGroup group = (RadioGroup) rootView.findViewById(R.id.radiogroup);
            group.setGravity(Gravity.CENTER);
        }
        else {
            TextView toggleContainer = new TextView(getActivity());
            IxletecStyler.applyStyle(toggleContainer, "view", "toggleContainer", null, null);
            IxletecStyler.applyStyle(text1, "label", null, "subtitle", null);
            IxletecStyler.applyStyle(rbutton1, "label", null, "radio", toggleContainer);
            IxletecStyler.applyStyle(rbutton2, "label", null, "radio", toggleContainer);
            IxletecStyler.applyStyle(rbutton3, "label", null, "radio", toggleContainer);
            IxletecStyler.applyStyle(rbutton4, "label", null, "radio", toggleContainer);
            IxletecStyler.applyStyle(text2, "label", null, "subtitle", null);
            IxletecStyler.applyStyle(option1, "label", null, "option", toggleContainer);
            IxletecStyler.applyStyle(option2, "label", null, "option", toggleContainer);
            IxletecStyler.applyStyle(option3, "label", null, "option", toggleContainer);
        }

        // The page title lives in the hosting activity's layout, so it may be absent; it is set
        // only when found.
        TextView pageTitle = (TextView) getActivity().findViewById(R.id.page_title);
        if (pageTitle != null) {
            pageTitle.setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(TextKey.settingsOptionsTitle));
        }
        // Defaults are now line and images on and bitrate off; any stored string other than
        // "true", ignoring case, parses as false.
        nowLineEnabled = Boolean.parseBoolean(Preferences.get("nowline", "true"));
        imagesEnabled = Boolean.parseBoolean(Preferences.get("images", "true"));
        bitrateEnabled = Boolean.parseBoolean(Preferences.get("bitrate", "false"));
        // valueOf needs the stored string to match a CellularQuality constant name exactly, as the
        // values written by onCheckedChanged do; the default is none.
        cellularQuality = CellularQuality.valueOf(Preferences.get("cellular", CellularQuality.none.toString()));

        // get view elements
        TextView tTitle1 = (TextView) rootView.findViewById(R.id.page_text1);
        TextView tTitle2 = (TextView) rootView.findViewById(R.id.page_text2);
        RadioGroup rGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        RadioButton rbutton1b = (RadioButton) rootView.findViewById(R.id.radiobutton1);
        RadioButton rbutton2b = (RadioButton) rootView.findViewById(R.id.radiobutton2);
        RadioButton rbutton3b = (RadioButton) rootView.findViewById(R.id.radiobutton3);
        RadioButton rbutton4b = (RadioButton) rootView.findViewById(R.id.radiobutton4);
        TextView tOption1 = (TextView) rootView.findViewById(R.id.page_option1);
        TextView tOption2 = (TextView) rootView.findViewById(R.id.page_option2);
        TextView tOption3 = (TextView) rootView.findViewById(R.id.page_option3);
        ImageView iButton1 = (ImageView) rootView.findViewById(R.id.page_optionbutton1);
        ImageView iButton2 = (ImageView) rootView.findViewById(R.id.page_optionbutton2);
        ImageView iButton3 = (ImageView) rootView.findViewById(R.id.page_optionbutton3);

        // conditional dialog title
        boolean bVideoQualityEnabled = Preferences.getConfigValue("fbgb.contentPlaybackMobileAllowed", "true").equals("true");
        if (bVideoQualityEnabled) {
            tTitle1.setText(Application.getString(TextKey.settingsOptsVideoQDlgTitle));
            rbutton1b.setText(Application.getString(TextKey.settingsOptsNoVideo));
            rbutton2b.setText(Application.getString(TextKey.settingsOptsLowQVideo));
            rbutton3b.setText(Application.getString(TextKey.settingsOptsMedQVideo));
            rbutton4b.setText(Application.getString(TextKey.settingsOptsHighQVideo));
            // The enum ordinal indexes this array, so CellularQuality must declare none, low,
            // medium and high in this order to match onCheckedChanged. For example, a stored
            // medium checks radiobutton3.
            int[] ids = new int[] { R.id.radiobutton1, R.id.radiobutton2, R.id.radiobutton3, R.id.radiobutton4 };
            rGroup.check(ids[cellularQuality.ordinal()]);
        }
        else {
            tTitle1.setVisibility(View.GONE);
            rGroup.setVisibility(View.GONE);
        }

        // labels
        tTitle2.setText(Application.getString(TextKey.settingsOptsViewOpsDlgTitle));
        tOption1.setText(Application.getString(TextKey.settingsOptsShowNowLine));
        tOption2.setText(Application.getString(TextKey.settingsOptsShowImages));
        tOption3.setText(Application.getString(TextKey.settingsOptsShowBitRate));

        // toggle images
        iButton1.setBackgroundResource(nowLineEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
        iButton2.setBackgroundResource(imagesEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
        iButton3.setBackgroundResource(bitrateEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);

        // attach listeners
        rGroup.setOnCheckedChangeListener(this);
        iButton1.setOnClickListener(this);
        iButton2.setOnClickListener(this);
        iButton3.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps each radio id to the enum name stored under "cellular", which onCreateView later
        // passes to valueOf. Ids not listed are ignored.
        switch (checkedId)
        {
            case R.id.radiobutton1:
                Preferences.put("cellular", CellularQuality.none.toString());
                break;
            case R.id.radiobutton2:
                Preferences.put("cellular", CellularQuality.low.toString());
                break;
            case R.id.radiobutton3:
                Preferences.put("cellular", CellularQuality.medium.toString());
                break;
            case R.id.radiobutton4:
                Preferences.put("cellular", CellularQuality.high.toString());
                break;
        }
    }

    @Override
    public void onClick(View iButton) {
        // The toggles are looked up again from rootView on each click instead of being kept in
        // fields.
        ImageView iButton1 = (ImageView) rootView.findViewById(R.id.page_optionbutton1);
        ImageView iButton2 = (ImageView) rootView.findViewById(R.id.page_optionbutton2);
        ImageView iButton3 = (ImageView) rootView.findViewById(R.id.page_optionbutton3);

        switch (iButton.getId())
        {
            case R.id.page_optionbutton1:
                // Each case flips the cached flag, stores it as "true" or "false" (the form
                // parseBoolean reads back) and redraws that toggle. For example, a now line loaded
                // as true becomes false and shows the off drawable.
                nowLineEnabled = !nowLineEnabled;
                Preferences.put("nowline", nowLineEnabled + "");
                iButton1.setBackgroundResource(nowLineEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
                break;
            case R.id.page_optionbutton2:
                imagesEnabled = !imagesEnabled;
                Preferences.put("images", imagesEnabled + "");
                iButton2.setBackgroundResource(imagesEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
                break;
            case R.id.page_optionbutton3:
                bitrateEnabled = !bitrateEnabled;
                Preferences.put("bitrate", bitrateEnabled + "");
                iButton3.setBackgroundResource(bitrateEnabled ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
                break;
        }
    }

    /**
     * Names this page for TwinTVBaseFragment.onPause, which passes it to the logging handler when
     * the page closes without an orientation change.
     */
    @Override
    final MenuGroup getPageInfo() {
        return new MenuGroup(null, "SettingsViewOptions", null);
    }

}

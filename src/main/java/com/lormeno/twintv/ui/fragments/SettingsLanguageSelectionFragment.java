/*
 * Builds the language settings page: one selectable row per language code in the session
 * configuration, with the configured language preselected, and an OK button. On OK the index of
 * the selected row picks the code from the same list and writes it to the session configuration.
 * If it differs from the previous language, the change is logged and stored in Preferences under
 * "language". The app then restarts at Splash after two broadcasts, and this activity finishes.
 * The languageContainer field links the row building, the row listeners and onClick.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import java.util.List;

public class SettingsLanguageSelectionFragment extends TwinTVBaseFragment implements OnClickListener {

    View rootView;

    /**
     * These fields are set in onCreateView; languageContainer is read later by the row listeners
     * and by onClick.
     */
    Button okButton;
    TextView titleText;
    LinearLayout languageContainer;

    public SettingsLanguageSelectionFragment() {

    }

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

        rootView = inflater.inflate(R.layout.settings_fragment_languageselection, container, false);

        View view = rootView;
        TextView text = (TextView) view.findViewById(R.id.page_text);
        LinearLayout languages = (LinearLayout) view.findViewById(R.id.page_languages);
        Button ok = (Button) view.findViewById(R.id.page_ok);

        if (text != null) {
            text.setGravity(Gravity.CENTER);
        }

        // Without the Ixletec styler fixed Android text styles are applied; with it the title, the
        // language container and the button are styled by type and role.
        if (!IxletecStyler.ixletecEnabled) {
            text.setTextAppearance(getActivity(), R.style.page_settings_text);
            ok.setTextAppearance(getActivity(), R.style.btn_sys);
        } else {
            IxletecStyler.applyStyle(text, "label", null, "title", null);
            IxletecStyler.applyStyle(languages, "view", "choiceContainer", null, null);
            IxletecStyler.applyStyle(ok, "button", null, "ok", null);
        }

        // Set the menu item label
        TextView templateTitle = (TextView) getActivity().findViewById(R.id.page_title);
        if (templateTitle != null) {
            templateTitle.setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(TextKey.settingsLanguageTitle));
        }

        okButton = (Button) rootView.findViewById(R.id.page_ok);
        titleText = (TextView) rootView.findViewById(R.id.page_text);
        languageContainer = (LinearLayout) rootView.findViewById(R.id.page_languages);
        okButton.setOnClickListener(this);
        titleText.setText(Application.getString(TextKey.settingsLanguageDlgTitle));
        okButton.setText(Application.getString(TextKey.genOk));

        List languageList = Session.getInstance().getConfig().getLanguages();
        String selectedLanguage = Session.getInstance().getConfig().getLanguage().toString();

        for (int i = 0; i < languageList.size(); i++) {
            String lang = (String) languageList.get(i);
            // A single language gets the single-item drawable. Otherwise the first row gets the
            // top drawable, the last the bottom one, and any others the middle one. Two languages
            // give top and bottom; four give top, mid, mid, bottom.
            Drawable backgroundItemSelector = (languageList.size() == 1) ? getResources().getDrawable(R.drawable.form_single_bg_sel) :
                    (i == 0 ? getResources().getDrawable(R.drawable.form_top_bg_sel) :
                            ((i == languageList.size() - 1) ? getResources().getDrawable(R.drawable.form_bottom_bg_sel) : getResources().getDrawable(R.drawable.form_mid_bg_sel)));

            TextView lang_text = new ZWTextView(getActivity());

            if (!IxletecStyler.ixletecEnabled) {
                lang_text.setTextAppearance(getActivity(), R.style.btn_language);
            } else {
                IxletecStyler.applyStyle(lang_text, "button", null, null, languageContainer);
            }

            // On extra-large screens rows are start-padded by 20 dp instead of centred.
            if (DisplayUtils.isXLargeScreen()) {
                RtlHelper.setPaddingDirectional(lang_text, DisplayUtils.dpToPx(20), 0, 0, 0);
            } else {
                lang_text.setGravity(Gravity.CENTER);
            }
            lang_text.setBackgroundDrawable(backgroundItemSelector);
            // The row shows the display name from Application.getLanguageString, while the raw
            // code in languageList is what gets compared and saved.
            lang_text.setText(Application.getLanguageString(lang));
            // Tapping a row selects it and deselects every other child of languageContainer,
            // swapping text styles only when the Ixletec styler is off.
            lang_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    for (int i = 0; i < languageContainer.getChildCount(); i++) {
                        if ((languageContainer.getChildAt(i)) == view) {
                            languageContainer.getChildAt(i).setSelected(true);
                            if (!IxletecStyler.ixletecEnabled) {
                                ((TextView) languageContainer.getChildAt(i)).setTextAppearance(getActivity(), R.style.btn_language_selected);
                            }
                        } else {
                            languageContainer.getChildAt(i).setSelected(false);
                            if (!IxletecStyler.ixletecEnabled) {
                                ((TextView) languageContainer.getChildAt(i)).setTextAppearance(getActivity(), R.style.btn_language);
                            }
                        }
                    }
                }
            });

            // A row is preselected only when its code equals the configured language. If no code
            // matches, no row starts selected and OK changes nothing until the user taps one.
            if (lang.equals(selectedLanguage)) {
                lang_text.setSelected(true);
                if (!IxletecStyler.ixletecEnabled) {
                    lang_text.setTextAppearance(getActivity(), R.style.btn_language_selected);
                }
            }
            languageContainer.addView(lang_text);
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        List languageList = Session.getInstance().getConfig().getLanguages();
        String oldLanguage = Session.getInstance().getConfig().getLanguage();
        String selectedLanguage = null;

        // Rows were added in list order, so child i stands for languageList entry i. Each selected
        // row writes its code to the configuration, and the last selected one wins, although the
        // row listener keeps at most one selected.
        for (int i = 0; i < languageContainer.getChildCount(); i++) {
            if (languageContainer.getChildAt(i).isSelected()) {
                Session.getInstance().getConfig().setLanguage((String) languageList.get(i));
                selectedLanguage = (String) languageList.get(i);
            }
        }

        // Picking the language already in use does nothing beyond rewriting the same code. Only a
        // real change is logged through the first logging handler, with the old and new codes in
        // the first two parameter slots.
        if (selectedLanguage != null && !selectedLanguage.equals(oldLanguage)) {
            String[] logParams = new String[4];
            logParams[0] = oldLanguage;
            logParams[1] = selectedLanguage;
            HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(new ActionEvent(EventCategory.ui, "OkButton"), "ChangeUILanguage", logParams);
            // Stored for the configuration loader, which reloads the configuration in the stored
            // language when Splash restarts.
            Preferences.put("language", selectedLanguage);
            // The open and destroyed broadcasts go out before Splash is started and this activity
            // finishes.
            Intent intent = new Intent(getActivity(), Splash.class);
            TwinTVBaseActivity.sendOpenBroadcast(getActivity());
            AbstractSettingsActivity.sendDestroyedBroadcast(getActivity());
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Returns a new MenuGroup carrying only the page key "SettingsLanguageSelection".
     */
    @Override
    final MenuGroup getPageInfo() {
        return new MenuGroup(null, "SettingsLanguageSelection", null);
    }

}

/*
 * Builds the master PIN change page: three masked fields for the old PIN, the new PIN and its
 * repeat, plus an OK button. On OK the input is checked in a fixed order: the old PIN through
 * PinVerifier, then that the two new entries match, then that both are exactly four characters
 * long. The first failed check shows its own short toast and stops. Once all checks pass,
 * MasterPinChangeTask receives the new PIN and the three fields. onPause hides the soft keyboard
 * before the base class pauses.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.display.PinVerifier;
import com.lormeno.twintv.ui.display.IxletecStyler;

public class SettingsChangeMasterPinFragment extends TwinTVBaseFragment implements OnClickListener {

    View rootView;

    public SettingsChangeMasterPinFragment() { }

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

        rootView = inflater.inflate(R.layout.settings_fragment_changemasterpin, container, false);

        View view = rootView;

        TextView text = (TextView) view.findViewById(R.id.page_text);
        EditText editoldpin = (EditText) view.findViewById(R.id.page_editold);
        EditText editPin1 = (EditText) view.findViewById(R.id.page_edit1);
        EditText editPin2 = (EditText) view.findViewById(R.id.page_edit2);
        TextView help = (TextView) view.findViewById(R.id.page_help);
        Button ok = (Button) view.findViewById(R.id.page_ok);
        if (text != null)
            text.setGravity(Gravity.CENTER);
        // Each PIN field is single-line, ellipsized at the end, and aligned left and vertically
        // centred, so long input stays on one line.
        editoldpin.setSingleLine(true);
        editoldpin.setEllipsize(TextUtils.TruncateAt.END);
        editoldpin.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        editPin1.setSingleLine(true);
        editPin1.setEllipsize(TextUtils.TruncateAt.END);
        editPin1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        editPin2.setSingleLine(true);
        editPin2.setEllipsize(TextUtils.TruncateAt.END);
        editPin2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        help.setGravity(Gravity.CENTER);

        // Without the Ixletec styler fixed Android text styles are used; with it, each view is
        // styled by its type and a role such as "oldPincode" or "reenterPincode".
        if (!IxletecStyler.ixletecEnabled) {
            text.setTextAppearance(getActivity(), R.style.page_settings_text);
            editoldpin.setTextAppearance(getActivity(), R.style.edit_item);
            editPin1.setTextAppearance(getActivity(), R.style.edit_item);
            editPin2.setTextAppearance(getActivity(), R.style.edit_item);
            help.setTextAppearance(getActivity(), R.style.s12_bold_white_shadow_black);
            ok.setTextAppearance(getActivity(), R.style.btn_sys);
        } else {
            IxletecStyler.applyStyle(text, "label", null, "subtitle", null);
            IxletecStyler.applyStyle(editoldpin, "text-field", null, "oldPincode", null);
            IxletecStyler.applyStyle(editPin1, "text-field", null, "enterPincode", null);
            IxletecStyler.applyStyle(editPin2, "text-field", null, "reenterPincode", null);
            IxletecStyler.applyStyle(help, "label", null, "description", null);
            IxletecStyler.applyStyle(ok, "button", null, "ok", null);
        }

        // Set the menu item label
        TextView templateTitle = (TextView) getActivity().findViewById(R.id.page_title);
        if (templateTitle != null) {
            templateTitle.setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(TextKey.settingsMasterpinTitle));
        }

        Button okButton = (Button) rootView.findViewById(R.id.page_ok);
        TextView titleText = (TextView) rootView.findViewById(R.id.page_text);
        TextView helpText = (TextView) rootView.findViewById(R.id.page_help);
        EditText oldPinEdit = (EditText) rootView.findViewById(R.id.page_editold);
        EditText newPinEdit1 = (EditText) rootView.findViewById(R.id.page_edit1);
        EditText newPinEdit2 = (EditText) rootView.findViewById(R.id.page_edit2);

        okButton.setText(Application.getString(TextKey.genOk));
        titleText.setText(Application.getString(TextKey.settingsMasterpinDlgTitle));
        helpText.setText(Application.getString(TextKey.masterPinHelp));

        // The transformation only changes how the text is shown as dots; the fields keep the typed
        // characters, and onClick reads those.
        oldPinEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPinEdit1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPinEdit2.setTransformationMethod(PasswordTransformationMethod.getInstance());

        oldPinEdit.setHint(Application.getString(TextKey.settingsMasterpinHintOld));
        newPinEdit1.setHint(Application.getString(TextKey.settingsMasterpinHintNewOne));
        newPinEdit2.setHint(Application.getString(TextKey.settingsMasterpinHintNewTwo));

        // Focus starts on OK rather than on a PIN field.
        okButton.requestFocus();
        okButton.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onClick(View view) {

        // The fields are fetched again from rootView on each click, so the current typed text is
        // read.
        EditText editoldPin = (EditText) rootView.findViewById(R.id.page_editold);
        EditText editPin1 = (EditText) rootView.findViewById(R.id.page_edit1);
        EditText editPin2 = (EditText) rootView.findViewById(R.id.page_edit2);

        String oldpin = editoldPin.getText().toString();
        String pin1 = editPin1.getText().toString();
        String pin2 = editPin2.getText().toString();

        // The current master PIN comes from the first household handler and is checked through
        // PinVerifier, not compared directly.
        String household = HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getPinCode();

        // Suppose the old PIN is correct. New entries "1234" and "1243" fail the match check.
        // "123" typed twice matches but fails the length check. The length check is reached only
        // for entries that match.
        if (!PinVerifier.getInstance().verifyPin(oldpin, household)) {
            Toast.makeText(getActivity(), Application.getString(TextKey.settingsMasterpinErrOld), Toast.LENGTH_SHORT).show();
        } else if (pin1 == null || !pin1.equals(pin2)) {
            Toast.makeText(getActivity(), Application.getString(TextKey.settingsMasterpinErrNomatch), Toast.LENGTH_SHORT).show();
        } else if (pin2 == null || pin1.length() != 4 || pin2.length() != 4) {
            Toast.makeText(getActivity(), Application.getString(TextKey.settingsMasterpinErrLength), Toast.LENGTH_SHORT).show();
        } else {

            // The task gets the validated new PIN, the three fields and an empty parameter array.
            new MasterPinChangeTask(this, pin1, editoldPin, editPin1, editPin2).executeTask(new String[0]);
        }

    }

    @Override
    public void onPause() {

        // The keyboard is hidden through the old PIN field's window token. Every view in the
        // window shares that token, so this closes the keyboard whichever field had focus.
        InputMethodManager IMM = (InputMethodManager) AppHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        IMM.hideSoftInputFromWindow(((EditText) rootView.findViewById(R.id.page_editold)).getWindowToken(), 0);

        super.onPause();
    }

    /**
     * Returns a new MenuGroup carrying only the page key "SettingsChangeMasterPin".
     */
    @Override
    final MenuGroup getPageInfo() {
        return new MenuGroup(null, "SettingsChangeMasterPin", null);
    }
}

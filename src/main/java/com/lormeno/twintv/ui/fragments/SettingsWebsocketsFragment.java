/*
 * Lets the user set the host and port of the nodejs websocket server. onCreateView fills a
 * single-line field with the stored "nodejsServer" preference, or a built-in default, and wires
 * the OK button to this fragment. onClick then runs SaveServerTask with this fragment, and onPause
 * hides the soft keyboard before the fragment pauses.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.ui.display.IxletecStyler;

public class SettingsWebsocketsFragment extends TwinTVBaseFragment implements View.OnClickListener {

    /**
     * Kept so that onClick and onPause can find the address field again by id.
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
        rootView = inflater.inflate(R.layout.settings_fragment_websockets, container, false);

        // small fixes
        TextView text = (TextView) rootView.findViewById(R.id.page_text);
        // The address field uses the page_editold id, so every lookup of the address in this class
        // goes through that id.
        EditText oldPinText = (EditText) rootView.findViewById(R.id.page_editold);
        Button btnOk = (Button) rootView.findViewById(R.id.page_ok);
        if (text != null) {
            text.setGravity(Gravity.CENTER);
        }
        oldPinText.setSingleLine(true);
        oldPinText.setEllipsize(TextUtils.TruncateAt.END);
        oldPinText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        if (!IxletecStyler.ixletecEnabled) {
            text.setTextAppearance(getActivity(), R.style.page_settings_text);
            btnOk.setTextAppearance(getActivity(), R.style.btn_sys);
        }
        else {
            IxletecStyler.applyStyle(text, "label", null, "subtitle", null);
            IxletecStyler.applyStyle(oldPinText, "text-field", null, "serverIp", null);
            IxletecStyler.applyStyle(btnOk, "button", null, "ok", null);
        }

        TextView pageTitle = (TextView) getActivity().findViewById(R.id.page_title);
        if (pageTitle != null) {
            // The title suffix is a fixed English string, not a TextKey lookup, as are the prompt
            // and the hint below.
            pageTitle.setText(Application.getString(TextKey.settingsTitle) + ": Websockets");
        }

        final Button btnOk2 = (Button) rootView.findViewById(R.id.page_ok);
        final TextView msg = (TextView) rootView.findViewById(R.id.page_text);
        final EditText oldPinText2 = (EditText) rootView.findViewById(R.id.page_editold);

        // The stored address, or the built-in default when none is stored, is loaded into the
        // field.
        if(Preferences.get("nodejsServer", "192.168.1.1:3000")!=null) {
            oldPinText2.setText(Preferences.get("nodejsServer", "192.168.1.1:3000"));
        }
        btnOk2.setText(Application.getString(TextKey.genOk));
        msg.setText("Please enter the IP address of the server");
        oldPinText2.setHint("192.168.1.x:port");
        btnOk2.requestFocus();
        btnOk2.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        EditText oldPin = (EditText) rootView.findViewById(R.id.page_editold);
        final String oldPin_str = oldPin.getText().toString();

        new SaveServerTask(this).execute(new String[0]);
    }

    @Override
    public void onPause() {
        // The keyboard is hidden through the address field's window token before super.onPause
        // runs, so it is closed while the fragment's views are still attached.
        InputMethodManager imm = (InputMethodManager) AppHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) rootView.findViewById(R.id.page_editold)).getWindowToken(), 0);
        super.onPause();
    }

    @Override
    final MenuGroup getPageInfo() {
        // Names this page for the close event that TwinTVBaseFragment.onPause logs.
        return new MenuGroup(null, "SettingsWebSockets", null);
    }

}

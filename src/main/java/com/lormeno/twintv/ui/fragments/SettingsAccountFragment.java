/*
 * Builds the account settings page from the household of the first household handler. If that
 * household's first community is a guest, the page shows a guest message and a login button. When
 * the session holds more than one community, it also shows a pick list of them with the
 * household's community preselected. Otherwise it shows either a pairing text with an unpair
 * button or the household name with a logout button. OK starts LogoutTask, and the switch button
 * sends the selected community's name and id to SwitchCommunityTask. The communities and
 * communityContainer fields tie the built list to the later click handling.
 */
package com.lormeno.twintv.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.LoginMode;
import com.lormeno.twintv.data2.providers.AccountProvider;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import java.util.List;

public class SettingsAccountFragment extends TwinTVBaseFragment implements OnClickListener {

    View rootView;

    /**
     * Both fields are set only in the guest branch with more than one community. The row listeners
     * and onClick read them, mapping a child's index in communityContainer to the same index in
     * communities.
     */
    List communities;
    LinearLayout communityContainer;

    public SettingsAccountFragment() { }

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

        rootView = inflater.inflate(R.layout.settings_fragment_account, container, false);

        View view = rootView;

        TextView text = (TextView) view.findViewById(R.id.page_text);
        TextView text2 = (TextView) view.findViewById(R.id.page_text2);
        TextView account = (TextView) view.findViewById(R.id.page_account);
        Button ok = (Button) view.findViewById(R.id.page_ok);
        Button okGuest = (Button) view.findViewById(R.id.page_switch_community);

        final LinearLayout communitySel = (LinearLayout) view.findViewById(R.id.page_communities);


        if (text != null)
            text.setGravity(Gravity.CENTER);
        if (text2 != null)
            text2.setGravity(Gravity.CENTER);

        // Without the Ixletec styler each view gets a fixed Android text style; with it,
        // applyStyle styles each view by its type and role, and the community container is styled
        // as "choiceContainer" when present.
        if (!IxletecStyler.ixletecEnabled) {
            text.setTextAppearance(getActivity(), R.style.page_settings_text);
            text2.setTextAppearance(getActivity(), R.style.page_settings_text);
            account.setTextAppearance(getActivity(), R.style.page_settings_text_color);
            ok.setTextAppearance(getActivity(), R.style.btn_sys);
            okGuest.setTextAppearance(getActivity(), R.style.btn_sys);
        } else {
            IxletecStyler.applyStyle(text, "label", null, "subtitle", null);
            IxletecStyler.applyStyle(text2, "label", null, "subtitle", null);
            IxletecStyler.applyStyle(account, "label", null, "account", null);
            IxletecStyler.applyStyle(ok, "button", null, "ok", null);
            IxletecStyler.applyStyle(okGuest, "button", null, "ok", null);
            if (communitySel != null) {
                IxletecStyler.applyStyle(communitySel, "view", "choiceContainer", null, null);
            }
        }

        // Set the menu item label
        TextView templateTitle = (TextView) getActivity().findViewById(R.id.page_title);
        if (templateTitle != null) {
            templateTitle.setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(TextKey.settingsAccountTitle));
        }

        Button okButton = (Button) rootView.findViewById(R.id.page_ok);
        TextView messageText = (TextView) rootView.findViewById(R.id.page_text);
        TextView accountText = (TextView) rootView.findViewById(R.id.page_account);
        okButton.setOnClickListener(this);

        // Only the first household handler is read; its household supplies both the displayed name
        // and the guest check.
        AccountProvider accountHandler = HandlerRegistry.getInstance().getHouseholdHandlers()[0];

        String householdName = accountHandler.getHousehold().getName();
        // guestCheck is true only when the household's community list is non-null and non-empty,
        // its first entry is non-null, and that entry's isGuest() returns true. A null or empty
        // list therefore counts as a non-guest account.
        boolean guestCheck = (accountHandler.getHousehold().getCommunities() != null && !accountHandler.getHousehold().getCommunities().isEmpty() && accountHandler.getHousehold().getCommunities().get(0) != null && ((Community) accountHandler.getHousehold().getCommunities().get(0)).isGuest());

        if (guestCheck) {
            // you are a guest. clear account field
            accountText.setVisibility(View.GONE);
            messageText.setText(Application.getString(TextKey.settingsAccountDlgGuest));
            okButton.setText(Application.getString(TextKey.loginLogin));

            Button okButtonGuest = (Button) rootView.findViewById(R.id.page_switch_community);

            okButtonGuest.setOnClickListener(this);

            TextView communityText = (TextView) rootView.findViewById(R.id.page_text2);
            RelativeLayout communitiesLayout = (RelativeLayout) rootView.findViewById(R.id.page_guestcommunities);

            okButtonGuest.setText(Application.getString(TextKey.genOk));
            communityText.setText(Application.getString(TextKey.loginGuestSelectComm));

            communities = Session.getInstance().getCommunities();

            // The list appears only for two or more communities, so rows need no single-item
            // background. The first row gets the top drawable, the last the bottom one, and every
            // other row the middle one. With three communities that gives top, mid, bottom.
            if (communities.size() > 1) {

                communitiesLayout.setVisibility(View.VISIBLE);

                communityContainer = (LinearLayout) rootView.findViewById(R.id.page_communities);

                for (Object community : communities) {
                    Drawable backgroundItemSelector = (communities.indexOf(community) == 0) ? getResources().getDrawable(R.drawable.form_top_bg_sel) :
                            ((communities.indexOf(community) == communities.size() - 1) ? getResources().getDrawable(R.drawable.form_bottom_bg_sel) : getResources().getDrawable(R.drawable.form_mid_bg_sel));

                    // Each row is a new ZWTextView. On extra-large screens it is start-padded by
                    // 20 dp, otherwise centred. The padding call after setBackgroundDrawable sets
                    // that 20 dp start padding again, because a background drawable can replace a
                    // view's padding with its own.
                    TextView communityTextView = new ZWTextView(AppHelper.getActivity());

                    if (!IxletecStyler.ixletecEnabled) {
                        communityTextView.setTextAppearance(AppHelper.getActivity(), R.style.btn_language);
                    } else {
                        IxletecStyler.applyStyle(communityTextView, "button", null, null, communityContainer);
                    }

                    if (DisplayUtils.isXLargeScreen()) {
                        RtlHelper.setPaddingDirectional(communityTextView, DisplayUtils.dpToPx(20), 0, 0, 0);
                    } else {
                        communityTextView.setGravity(Gravity.CENTER);
                    }

                    communityTextView.setText(((Community) community).getName());
                    communityTextView.setBackgroundDrawable(backgroundItemSelector);
                    RtlHelper.setPaddingDirectional(communityTextView, DisplayUtils.dpToPx(20), 0, 0, 0);

                    // The listener makes the tapped row the only selected child. It walks every
                    // child of communityContainer, selects the one identical to the clicked view
                    // and deselects the rest. It swaps between the plain and selected text styles
                    // only when the Ixletec styler is off.
                    communityTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int i = 0; i < communityContainer.getChildCount(); i++) {
                                if ((communityContainer.getChildAt(i)) == view) {
                                    communityContainer.getChildAt(i).setSelected(true);
                                    if (!IxletecStyler.ixletecEnabled) {
                                        ((TextView) communityContainer.getChildAt(i)).setTextAppearance(AppHelper.getActivity(), R.style.btn_language_selected);
                                    }
                                } else {
                                    communityContainer.getChildAt(i).setSelected(false);
                                    if (!IxletecStyler.ixletecEnabled) {
                                        ((TextView) communityContainer.getChildAt(i)).setTextAppearance(AppHelper.getActivity(), R.style.btn_language);
                                    }
                                }
                            }


                        }
                    });
                    communityContainer.addView(communityTextView);
                }

                // The preselected row is the position of the household's first community in the
                // session list. indexOf gives -1 when that community is absent, and the next line
                // turns any value below 1 into 0, so -1 becomes row 0 and 2 stays row 2.
                int selectedItem = communities.indexOf(accountHandler.getHousehold().getCommunities().get(0));
                selectedItem = (selectedItem > 0) ? selectedItem : 0;

                communityContainer.getChildAt(selectedItem).setSelected(true);

                if (!IxletecStyler.ixletecEnabled) {
                    ((TextView) communityContainer.getChildAt(selectedItem)).setTextAppearance(AppHelper.getActivity(), R.style.btn_language_selected);
                }

            } else {
                // only one community. don't show the layout
                communitiesLayout.setVisibility(View.GONE);
            }
        } else {
            // For a non-guest in pairing-code login mode the three texts are fixed English
            // strings. In any other mode they come from the text table, and the account line shows
            // the household name.
            if (Session.getInstance().getConfig().getLoginMode() == LoginMode.pairingCode) {
                messageText.setText("Your device is paired with");
                accountText.setText("STB");
                okButton.setText("Unpair");
            }
            else {
                messageText.setText(Application.getString(TextKey.settingsAccountDlgTitle));
                accountText.setText(householdName);
                okButton.setText(Application.getString(TextKey.settingsAccountLogout));
            }
        }

        return rootView;
    }


    @Override
    public void onClick(View view) {

        // page_ok always starts LogoutTask, whether its label reads login, logout or unpair; the
        // task gets a one-element array holding an empty string.
        if (view.getId() == R.id.page_ok) {
            new LogoutTask(this).executeTask(new String[]{""});
        } else if (view.getId() == R.id.page_switch_community) {
            // switch community
            String[] communityParams = null;

            // Rows were added in the order of communities, so a selected child's index picks the
            // matching community. The loop condition stops at the first selected child, whose name
            // and id become the task's two parameters.
            for (int selectedCommunity = 0; selectedCommunity < communityContainer.getChildCount() && communityParams == null; selectedCommunity++) {
                if (communityContainer.getChildAt(selectedCommunity).isSelected()) {
                    String communityName = ((Community) communities.get(selectedCommunity)).getName();
                    String communityId = ((Community) communities.get(selectedCommunity)).getId();
                    communityParams = new String[]{communityName, communityId};
                }
            }

            new SwitchCommunityTask(this).executeTask(communityParams);
        }
    }

    /**
     * Returns a new MenuGroup carrying only the page key "SettingsAccount".
     */
    @Override
    final MenuGroup getPageInfo() {
        return new MenuGroup(null, "SettingsAccount", null);
    }
}

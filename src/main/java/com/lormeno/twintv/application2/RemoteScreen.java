/*
 * Activity that turns the screen into a remote control for a device, driven by the first
 * registered remote handler. Button taps carry a string tag that is mapped to a RemoteKey and sent
 * to currentDevice. The tv button opens a RemoteDeviceSelector, and the chosen device arrives in
 * onCurrentDeviceChanged. Device updates flow through onDeviceChanged, which posts small Runnable
 * classes to the UI thread to set the title, prompt, password mode, input text and keyboard mode.
 * A translucent keyboardLayer holding promptText and inputField is added to page_content and faded
 * by toggleKeyboard, and its shown state survives recreation through the saved instance state.
 */
package com.lormeno.twintv.application2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.AppContext;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.SnmpHandler;
import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.model.input.TextInputState;
import com.lormeno.twintv.data2.remote.RemoteDeviceListener;
import com.lormeno.twintv.data2.remote.RemoteDeviceManager;
import com.lormeno.twintv.data2.remote.RemoteKey;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.dialogs.CurrentDeviceListener;
import com.lormeno.twintv.ui2.dialogs.RemoteDeviceSelector;
import com.lormeno.twintv.ui2.views.components.JoystickView;
import com.lormeno.twintv.ui2.views.components.RemoteTextView;

public class RemoteScreen extends TwinTVBaseActivity implements RemoteDeviceListener,
        CurrentDeviceListener {
    /**
     * Static, so the value from the last takePendingAction call is shared by every instance and is
     * what getCurrentScreen returns.
     */
    private static AppContext application;
    /**
     * First entry of the registry's remote handlers; keys are sent through it, and it is stopped
     * in onDestroy.
     */
    private RemoteDeviceManager remoteController;
    /**
     * Tracks whether keyboardLayer is faded in. toggleKeyboard compares against it to ignore
     * repeated requests, and onBackPressed uses it to close the layer before anything else.
     */
    private boolean keyboardShowing;
    /**
     * Checked for null before each 50 ms key-press vibration.
     */
    private Vibrator vibrator;
    /**
     * The view that is used to grey out the screen while it's changing
     */
    private View overlay;
    /**
     * Device picker opened by the tv button; it is built with this activity for both constructor
     * arguments.
     */
    private RemoteDeviceSelector textInputDialog;
    /**
     * The keyboard toggle button
     */
    View keyboardButton;
    /**
     * Full-screen layer with a semi-transparent black background that holds the prompt and the
     * input field; it is attached to page_content on its first show.
     */
    RelativeLayout keyboardLayer;
    TextView promptText;
    /**
     * The input editText control
     */
    RemoteTextView inputField;
    TextView tvButtonTitle;
    /**
     * Copy of the device picked in onCurrentDeviceChanged. It stays null until then, which makes
     * onDeviceLoaded, onDeviceChanged and onDeviceRemoved ignore events.
     */
    RemoteDevice currentDevice;
    /**
     * When true, each key press stores the device host name in persistent storage;
     * onCurrentDeviceChanged sets it to false.
     */
    private boolean syncActiveDevice;
    /**
     * Assigned only on large screens, where the tablet layout is used.
     */
    private JoystickView joystick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bails out before any view setup when the view handler is absent, restarting the app
        // instead.
        if (AppHelper.isViewHandlerNotCreated()) {
            AppHelper.restartApp();
            return;
        }

        // Resolves the screen context from the launching intent, with the previous static value
        // passed in; a null result also restarts the app.
        application = takePendingAction(getIntent(), application);

        if (application == null) {
            AppHelper.restartApp();
            return;
        }


        //////////////////////////////////////////////////////////////////////////////////////////
        // Instantiate variables and UI behaviour
        //////////////////////////////////////////////////////////////////////////////////////////
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The phone layout sizes the two rocker panels from the screen size, while the tablet
        // layout wires the joystick to onClick instead.
        if (!DisplayUtils.isLargeScreen()) {
            setContentView(R.layout.screen_remote_phone);
            View channel = findViewById(R.id.remote_volume);
            View volume = findViewById(R.id.remote_channel);

            //No padding in LAND panels
            if (DisplayUtils.isLandscape()) {
                // In landscape the panels lose their padding and take 0.15625 of the screen height
                // as width and four times that as height. A 1080 px height gives (int)168.75 = 168
                // px wide by 675 px tall.
                RtlHelper.setPaddingDirectional(channel, 0, 0, 0, 0);
                RtlHelper.setPaddingDirectional(volume, 0, 0, 0, 0);
                channel.getLayoutParams().width = (int) (DisplayUtils.getScreenHeight() * 0.15625f);
                channel.getLayoutParams().height = (int) (DisplayUtils.getScreenHeight() * 0.15625f * 4);

                volume.getLayoutParams().width = (int) (DisplayUtils.getScreenHeight() * 0.15625f);
                volume.getLayoutParams().height = (int) (DisplayUtils.getScreenHeight() * 0.15625f * 4);
            } else {
                // In portrait the same ratio is taken from the screen width, with 15 dp of extra
                // height. A 720 px width gives 112 px wide by 450 px plus dpToPx(15) tall.
                channel.getLayoutParams().width = (int) (DisplayUtils.getScreenWidth() * 0.15625f);
                channel.getLayoutParams().height = (int) (DisplayUtils.getScreenWidth() * 0.15625f * 4) + DisplayUtils.dpToPx(15);

                volume.getLayoutParams().width = (int) (DisplayUtils.getScreenWidth() * 0.15625f);
                volume.getLayoutParams().height = (int) (DisplayUtils.getScreenWidth() * 0.15625f * 4) + DisplayUtils.dpToPx(15);
            }

        } else {
            setContentView(R.layout.screen_remote_tablet);
            joystick = (JoystickView) findViewById(R.id.remote_joystickview);
            joystick.setOnClickListener(this);
        }

        // Builds the keyboard overlay in code. #CC000000 is black at alpha 0xCC, and touches on
        // the layer go to RemoteScreenTouchListener.
        keyboardLayer = new RelativeLayout(this);
        keyboardLayer.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        keyboardLayer.setBackgroundColor(Color.parseColor("#CC000000"));
        keyboardLayer.setOnTouchListener(new RemoteScreenTouchListener(this));

        LinearLayout ll = new LinearLayout(this);
        // On large screens the column is half the screen width and centred. It sits a quarter of
        // the screen height below the top, which is 480 px down on a 1920 px tall screen.
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(DisplayUtils.isLargeScreen() ? DisplayUtils.getScreenWidth() / 2 : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        llParams.setMargins(0, (int) (DisplayUtils.getScreenHeight() * 0.25), 0, 0);

        ll.setLayoutParams(llParams);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);

        promptText = new ZWTextView(this, null);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        promptText.setLayoutParams(relativeParams);


        ll.addView(promptText);

        inputField = new RemoteTextView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.isLargeScreen() ? DisplayUtils.getScreenWidth() / 2 : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputField.setLayoutParams(params);
        // IME_FLAG_NO_EXTRACT_UI keeps the soft keyboard from switching to a full-screen extract
        // editor, so the field stays visible.
        inputField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        ll.addView(inputField);
        keyboardLayer.addView(ll);
        keyboardButton = findViewById(R.id.remote_keyboard);
        tvButtonTitle = (TextView) findViewById(R.id.remote_tv_button_title);

        // Both lines address the same first handler: keys go out through it, and this activity
        // receives its device events.
        remoteController = HandlerRegistry.getInstance().getRemoteHandlers()[0];
        HandlerRegistry.getInstance().getRemoteHandlers()[0].addListener(this);

        textInputDialog = new RemoteDeviceSelector(this, this);

        // Restores the layer after recreation from the flag written in onSaveInstanceState; a
        // false value is a no-op because keyboardShowing starts false.
        if (savedInstanceState != null) {
            boolean keyboard = savedInstanceState.getBoolean("isKeyboardShowing", false);
            toggleKeyboard(keyboard);
        }
        styleTitleViews();
    }

    /**
     * Saves the state of the keyboard
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The key must match the one read back in onCreate.
        savedInstanceState.putBoolean("isKeyboardShowing", keyboardShowing);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passes touches to the base activity unchanged.
        return super.onTouchEvent(event);
    }


    /**
     * Nothing on this screen needs reloading.
     */
    @Override
    protected final void refreshContent() {
        // no-op
    }

    @Override
    public final AppContext getCurrentScreen() {
        return application;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from showing on this screen.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The keyboard button flips the overlay between shown and hidden.
            case R.id.remote_keyboard:
                toggleKeyboard(!keyboardShowing);
                break;
            case R.id.remote_tv_button:

                RemoteDeviceSelector dialog = textInputDialog;
                // On extra-large screens the picker is anchored under the tapped button as a 260
                // dp wide dropdown; on other screens it spans the width at the bottom of the
                // window.
                if (DisplayUtils.isXLargeScreen()) {

                    Rect target = new Rect();
                    v.getGlobalVisibleRect(target);
                    WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
                    attr.gravity = Gravity.TOP | Gravity.LEFT;

                    // Centres the dialog on the button. With left 400 px, width 100 px and 260 dp
                    // = 520 px, x = 400 - 260 + 50 = 190.
                    attr.x = target.left - (DisplayUtils.dpToPx(260) / 2) + (target.width() / 2);
                    attr.y = target.bottom;

                    dialog.getWindow().setAttributes(attr);
                    dialog.getWindow().setLayout(DisplayUtils.dpToPx(260), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                }
                dialog.show();

                break;
            default:
                //Get RC onClick value
                if (v.getTag() != null) {
                    if (vibrator != null) {
                        vibrator.vibrate(50);
                    }

                    try {
                        RemoteKey rcValue;
                        // The tag is lower-cased and must equal a RemoteKey constant name, so a
                        // tag Menu is looked up as menu. An unknown name or a non-String tag
                        // throws, the catch prints the trace, and no key is sent.
                        rcValue = RemoteKey.valueOf(((String) v.getTag()).toLowerCase());

                        remoteController.sendKey(currentDevice, rcValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The host name is stored after each key press only while syncing is on.
                    if (syncActiveDevice) {
                        HandlerRegistry.getInstance().getPersistentStorageHandlers()[0].set("remoteControl", "activeDevice", currentDevice.getAddress().getHostName());
                    }
                } else {
                    super.onClick(v);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the keyboard layer; only a press with the layer closed reaches the
        // base activity.
        if (keyboardShowing) {
            toggleKeyboard(false);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Makes the ime keyboard visible/invisible
     */
    synchronized void toggleKeyboard(final boolean show) {

        // Nothing to do when the layer is already in the requested state or the activity is
        // finishing.
        if (keyboardShowing == show || isFinishing()) {
            return;
        }

        //Retrieve the parent view for the keyboard
        final ViewGroup pageContent = (ViewGroup) findViewById(R.id.page_content);

        // The layer lives inside page_content; without that view there is nowhere to attach it.
        if (pageContent == null) {
            return;
        }

        //Fade animation
        AlphaAnimation animation;
        // keyboardShowing still holds the old state here, which after the early return is the
        // opposite of show. Hiding therefore fades from 1 to 0, and showing fades from 0 to 1.
        if (keyboardShowing) { //fade out
            animation = new AlphaAnimation(1, 0);
        } else { //fade in
            animation = new AlphaAnimation(0, 1);
        }

        animation.setDuration(250);
        // setFillAfter keeps the end alpha once the 250 ms animation finishes.
        animation.setFillAfter(true);

        //If the keyboard is currently visible we are currently going to remove it
        if (!show) { //fade out and remove

            // Hides the soft keyboard tied to inputField before the fade-out; the hide listener is
            // given page_content along with this screen.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);

            animation.setAnimationListener(new KeyboardHideAnimationListener(this, pageContent));
            keyboardLayer.startAnimation(animation);
            // The state flips right away, before the animation ends, so a quick second toggle is
            // judged by the new state.
            keyboardShowing = false;
        } else if (show) { //fade in and add keyboard
            // The layer is added only when it has no parent, so later shows reuse it while it
            // stays attached.
            if (keyboardLayer.getParent() == null) {
                pageContent.addView(keyboardLayer);
            }
            keyboardLayer.startAnimation(animation);
            animation.setAnimationListener(new KeyboardShowAnimationListener(this));
            keyboardShowing = true;
        }
    }

    @Override
    public final synchronized void onCurrentDeviceChanged(RemoteDevice remoteDevice) {
        // Ignores null picks and picks that arrive while the activity is finishing.
        if (remoteDevice == null || isFinishing()) {
            return;
        }

        final ViewGroup pageContent = (ViewGroup) findViewById(R.id.page_content);

        if (pageContent == null) {
            return;
        }

        // The overlay view is created once and reused; on API 11 and later it is black at 0.8
        // alpha.
        if (overlay == null) {
            overlay = new View(this);
            overlay.setLayoutParams(new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlay.setBackgroundColor(Color.BLACK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                overlay.setAlpha(0.8f);
            } else {
                overlay.getBackground().setAlpha(0);
            }
        }

        // From here on, currentDevice is non-null, which onDeviceChanged and
        // onDeviceRemoved depend on.
        currentDevice = new RemoteDevice(remoteDevice);

        // The copy is made active for SNMP, while the input field receives the device object as
        // picked.
        SnmpHandler.getInstance().setActiveDevice(currentDevice);
        inputField.setDevice(remoteDevice);

        pageContent.removeView(overlay);

        // The power and keyboard buttons become usable once a device is selected.
        findViewById(R.id.remote_power).setEnabled(true);
        findViewById(R.id.remote_keyboard).setEnabled(true);

        // Replays the new device's state through onDeviceChanged. Passing currentDevice itself
        // means the equality check compares it with itself, so the title, prompt and input mode
        // are applied at once.
        onDeviceChanged(currentDevice);

        syncActiveDevice = false;
    }

    @Override
    public final void onDeviceLoaded(RemoteDevice loadedDevice) {

        // Loaded devices are forwarded only after a device is selected; onDeviceChanged then keeps
        // only the one equal to currentDevice.
        if (currentDevice != null) {
            onDeviceChanged(loadedDevice);
        }
    }

    @Override
    public final synchronized void onDeviceChanged(RemoteDevice device) {

        // Updates for any other device are dropped, so only the selected device drives the screen.
        if (currentDevice == null || !currentDevice.equals(device)) {
            return;
        }

        Log.i("TWINTV", "RemoteScreen.changed: currentDevice: " + currentDevice);
        // Each view change is posted with runOnUiThread, and the posted objects read the screen
        // fields when they run; the title is taken from currentDevice, not from this argument.
        if (device.getName() != null) {
            runOnUiThread(new SetDeviceTitle(this));
        }

        if (device.getTextInputState() != null) {
            TextInputState textInputState = device.getTextInputState();
            // isPassword is a Boolean: null leaves the transformation as it is, true masks the
            // text and false shows it.
            if (textInputState.isPassword() != null) {
                if (textInputState.isPassword()) {
                    runOnUiThread(new SetPasswordMode(this));
                } else {
                    runOnUiThread(new ClearPasswordMode(this));
                }
            }

            if (textInputState.getPrompt() != null) {
                runOnUiThread(new SetPromptText(this, textInputState));
            }

            // A max length of 8, for example, becomes a LengthFilter that rejects input past 8
            // characters; when it is null the earlier filters stay in place.
            if (textInputState.getMaxLength() != null) {
                InputFilter[] FilterArray = {new InputFilter.LengthFilter(textInputState.getMaxLength())};
                inputField.setFilters(FilterArray);
            }

            //SYNC INPUT FIELD
            //Keep the remote textfield in line with the text the device currently holds
            if (textInputState.getText() != null) {
                runOnUiThread(new SyncInputText(this, textInputState));
            } else {
                // A null text empties the field instead of leaving the previous text in it.
                runOnUiThread(new ClearInputText(this));
            }

            // A null mode leaves the layer as it is. none posts RemoteScreenHideRunnable, while
            // number and text open the layer with the matching input type.
            if (textInputState.getMode() != null) {
                switch (textInputState.getMode()) {
                    case none:
                        runOnUiThread(new RemoteScreenHideRunnable(this));
                        break;
                    case number:
                        runOnUiThread(new ShowNumberInput(this));
                        break;
                    case text:
                        runOnUiThread(new ShowTextInput(this));
                        break;
                }
            }
        }

        // The incoming state is merged into the stored copy only after the checks above, which
        // read the incoming device.
        currentDevice.update(device);
    }

    @Override
    public final void onDeviceAdded(RemoteDevice addedDevice) {
        // No implementation
    }


    @Override
    public final void onDeviceRemoved(RemoteDevice lostDevice) {

        // Only the loss of the selected device matters.
        if (currentDevice == null || !currentDevice.equals(lostDevice)) {
            return;
        }

        if (isFinishing()) {
            return;
        }
        // The alert is shown on the UI thread; its OK button hides the keyboard and passes back
        // handling to the base activity.
        runOnUiThread(new ConnectionLostDialog(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early returns in onCreate that skip assigning the handler.
        if (remoteController != null) {
            remoteController.stop();
        }
    }

    @Override
    public final void styleTitleViews() {
        // Labels are looked up by id in whichever layout is loaded, and the helpers return on null
        // for ids that layout lacks.
        super.styleTitleViews();

        styleBottomLabel((TextView) findViewById(R.id.remote_channel_text));
        styleBottomLabel((TextView) findViewById(R.id.remote_volume_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_exit_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_back_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_menu_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_option_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_info_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_delete_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_vod_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_mydvr_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_live_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_epg_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_txt_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_radio_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_fav_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_search_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_0_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_1_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_2_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_3_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_4_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_5_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_6_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_7_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_8_text));
        styleCenterLabel((TextView) findViewById(R.id.remote_9_text));

        // Text appearances are applied only when Ixletec styling is off.
        if (!IxletecStyler.ixletecEnabled) {
            promptText.setTextAppearance(this, R.style.s12_bold_white_shadow_grey);
            tvButtonTitle.setTextAppearance(this, R.style.s12_bold_white_shadow_grey);

            applyTextStyle((TextView) findViewById(R.id.remote_channel_text), R.style.remote_text_larger);
            applyTextStyle((TextView) findViewById(R.id.remote_volume_text), R.style.remote_text_larger);
            applyTextStyle((TextView) findViewById(R.id.remote_exit_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_back_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_menu_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_option_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_info_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_delete_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_vod_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_mydvr_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_live_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_epg_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_txt_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_radio_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_fav_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_search_text), R.style.remote_text);
            applyTextStyle((TextView) findViewById(R.id.remote_0_text), R.style.remote_number);
            applyTextStyle((TextView) findViewById(R.id.remote_1_text), R.style.remote_number);
            applyTextStyle((TextView) findViewById(R.id.remote_2_text), R.style.remote_number);
            applyTextStyle((TextView) findViewById(R.id.remote_3_text), R.style.remote_number);
            applyTextStyle((TextView) findViewById(R.id.remote_4_text), R.style.remote_number);
            applyTextStyle((TextView) findViewById(R.id.remote_5_text), R.style.remote_number);
            applyTextStyle((TextView) findViewById(R.id.remote_6_text), R.style.remote_number);
            applyTextStyle((TextView) findViewById(R.id.remote_7_text), R.style.remote_number);
            applyTextStyle((TextView) findViewById(R.id.remote_8_text), R.style.remote_number);
            applyTextStyle((TextView) findViewById(R.id.remote_9_text), R.style.remote_number);

        }
    }

    /**
     * Centres a rocker label at the bottom on a single line; null is ignored.
     */
    private static void styleBottomLabel(TextView tv) {
        if (tv == null) {
            return;
        }

        tv.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        tv.setSingleLine(true);
    }

    /**
     * Centres a button label on a single line; null is ignored.
     */
    private static void styleCenterLabel(TextView tv) {
        if (tv == null) {
            return;
        }

        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
    }

    /**
     * Applies a text appearance style resource to the label when the label exists.
     */
    private void applyTextStyle(TextView tv, int s) {
        if (tv == null) {
            return;
        }

        tv.setTextAppearance(this, s);
    }
}

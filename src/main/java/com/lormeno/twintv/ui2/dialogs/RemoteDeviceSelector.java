/*
 * Popup that lists remote devices as buttons; tapping one makes it current, notifies the listener
 * and dismisses the popup. The device list and current device are static, so the selection
 * outlives each instance and is shared with the helper runnables. The selector registers with the
 * device manager last in its constructor. Add, remove and change events then post view updates to
 * the main thread through the runnables.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data2.remote.RemoteDeviceListener;
import com.lormeno.twintv.data2.remote.RemoteDeviceManager;
import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.IxletecStyler;
import com.lormeno.twintv.ui.display.RtlHelper;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import java.util.Iterator;
import java.util.List;

public final class RemoteDeviceSelector extends PopupBase implements RemoteDeviceListener {

	private Handler handler;
	/**
	 * Each constructor replaces this with the manager's list, which the event callbacks then add
	 * to and remove from.
	 */
	static List remoteDevices;
	static RemoteDevice currentDevice;
	private CurrentDeviceListener listener;
	LinearLayout deviceListLayout;
	private RemoteDeviceManager deviceManager;

	/**
	 * Set when the current device is removed; it stops onDeviceAdded from auto-selecting
	 * afterwards.
	 */
	static boolean deviceSelectionDone = false;

	public RemoteDeviceSelector(Context context, CurrentDeviceListener changedListener) {
		super(context);
		setScreenName("RemoteDeviceSelector");
		setButtonName("TvButton");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.d_action_menu);

		View mainView = findViewById(R.id.actionmenu);
		mainView.setMinimumWidth(DisplayUtils.dpToPx(260));

		this.deviceListLayout = (LinearLayout) this.findViewById(R.id.d_action_menu_list);

		TextView title = (TextView) this.findViewById(R.id.d_popover_title);
		TextView cancel = (TextView) this.findViewById(R.id.d_action_menu_cancel);
		// Cancel is wired only when both the title and cancel views exist.
		if (title != null && cancel != null) {
			cancel.setText(Application.getString(TextKey.genCancel));
			cancel.setOnClickListener(new CancelClickListener(this));
		}
		setCanceledOnTouchOutside(true);

		this.handler = AppHelper.getMainHandler();
		this.listener = (CurrentDeviceListener) changedListener;
		this.deviceManager = HandlerRegistry.getInstance().getRemoteHandlers()[0];
		remoteDevices = deviceManager.getRemoteDevices();
		RemoteDevice cd;

		for (Iterator it = remoteDevices.iterator(); it.hasNext();) {

			cd = (RemoteDevice) it.next();
			addDeviceView(cd);
		}

		// Re-setting the stored device gives this instance's listener an initial callback.
		if (currentDevice != null) {

			setCurrentDevice(currentDevice);
		} else {

			if (remoteDevices.size() > 0) {

				String deviceid = HandlerRegistry.getInstance().getPersistentStorageHandlers()[0].get("remoteControl", "activeDevice");
				// Every device whose host name matches is selected in turn, so the last match
				// wins. A stored id with no match leaves no device current.
				if (deviceid != null) {
					for (Iterator it = remoteDevices.iterator(); it.hasNext();) {

						cd = (RemoteDevice) it.next();
						if (deviceid.equals(cd.getAddress().getHostName())) {
							setCurrentDevice(cd);
						}

					}
				} else {
					setCurrentDevice((RemoteDevice) remoteDevices.get(0));
				}
			}
		}
		// Registered only after the initial buttons exist; unregistered in onDetachedFromWindow.
		deviceManager.addListener(this);
	}

	@Override
	protected final void onStart() {
		// loadCss must precede super.onStart, which applies the sheet; the base styling then uses
		// it.
		loadCss("css/default.css");
		super.onStart();
		super.applyPopoverStyle();
	}

	void addDeviceView(RemoteDevice cd) {

		Drawable d = getContext().getResources().getDrawable(R.drawable.btn_popover_bg_sel);
		TextView deviceButton = new ZWTextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RtlHelper.setMarginsDirectional(params, DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2),
				DisplayUtils.dpToPx(2));

		deviceButton.setLayoutParams(params);
		deviceButton.setText(cd.getName());
		deviceButton.setBackgroundDrawable(d);
		deviceButton.setOnClickListener(new DeviceClickListener(this, cd));

		// The tag lets DeviceRemoveRunnable and updateDeviceLabel find this button by device
		// equality.
		deviceButton.setTag(cd);
		deviceButton.setGravity(Gravity.CENTER);
		if (!IxletecStyler.ixletecEnabled) {
			deviceButton.setTextAppearance(getContext(), R.style.btn_popover);
		} else {
			IxletecStyler.applyStyle(deviceButton, "button", "actionButton", null, null);
		}

		deviceListLayout.addView(deviceButton);
		// Results of the load arrive through onDeviceLoaded, which relabels the button.
		deviceManager.load(cd);
	}

	@Override
	public final void onDetachedFromWindow() {
		deviceManager.removeListener(this);

		LinearLayout lli = (LinearLayout) this.findViewById(R.id.d_action_menu_list);
		// Clears each background drawable's callback to its button once the dialog leaves the
		// window.
		for (int i = 0; i < lli.getChildCount(); i++) {
			Drawable buttonBg = lli.getChildAt(i).getBackground();
			buttonBg.setCallback(null);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public final void onDeviceLoaded(RemoteDevice updatedDevice) {

		this.onDeviceChanged(updatedDevice);
	}

	@Override
	public final void onDeviceChanged(RemoteDevice changedDevice) {

		RemoteDevice cdevice;
		for (Iterator it = remoteDevices.iterator(); it.hasNext();) {
			cdevice = (RemoteDevice) it.next();
			// Only the first equal device is handled; its label is queued before update() merges
			// in the new data.
			if (cdevice.equals(changedDevice)) {
				updateDeviceLabel(cdevice, changedDevice);
				cdevice.update(changedDevice);
				break;
			}
		}
	}

	private void updateDeviceLabel(RemoteDevice currentDevice, RemoteDevice changedDevice) {

		for (int i = 0; i < deviceListLayout.getChildCount(); i++) {
			if (currentDevice.equals(deviceListLayout.getChildAt(i).getTag())) {
				// The child index is captured now, while the rename runs later on the UI thread.
				AppHelper.getActivity().runOnUiThread(new DeviceLabelUpdater(this, i, changedDevice));
			}
		}
	}

	@Override
	public final void onDeviceAdded(RemoteDevice newDevice) {

		// The list is appended on the calling thread, but the button is added later on the main
		// handler.
		if (newDevice != null) {
			remoteDevices.add(newDevice);
			handler.post(new DeviceAddRunnable(this, newDevice));
			// Auto-selects the new device only if none is current and no current device has been
			// removed.
			if (currentDevice == null && !deviceSelectionDone) {
				handler.post(new DeviceSelectRunnable(this, newDevice));
			}
		}
	}

	@Override
	public final void onDeviceRemoved(RemoteDevice removedDevice) {

		// Only a membership check happens here; the removal itself runs in DeviceRemoveRunnable.
		if (removedDevice != null && remoteDevices.contains(removedDevice)) {
			handler.post(new DeviceRemoveRunnable(this, removedDevice));
		}
	}

	void setCurrentDevice(RemoteDevice currentDevice) {

		// Writes the static field, so a null is stored too, but the listener is called only for
		// non-null devices.
		this.currentDevice = currentDevice;
		if (currentDevice == null || listener == null) {
			return;
		}
		listener.onCurrentDeviceChanged(this.currentDevice);
	}

	@Override
	public final void applyPopoverStyle() {

		super.applyPopoverStyle();

	}
}

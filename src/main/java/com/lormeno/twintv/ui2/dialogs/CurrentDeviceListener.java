/*
 * Callback that RemoteDeviceSelector invokes with each non-null device it makes current.
 */
package com.lormeno.twintv.ui2.dialogs;

import com.lormeno.twintv.data2.model.RemoteDevice;

public interface CurrentDeviceListener {
	void onCurrentDeviceChanged(final RemoteDevice remotedevice);
}

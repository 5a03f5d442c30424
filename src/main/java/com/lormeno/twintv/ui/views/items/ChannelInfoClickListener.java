/*
 * Opens a StartOverDialog for the channel view's screen state, positioned at the top edge of the
 * tapped view and just past its end side. Screens that are not extra large get a dialog that spans
 * the full width.
 */
package com.lormeno.twintv.ui.views.items;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.lormeno.twintv.ui.dialogs.StartOverDialog;
import com.lormeno.twintv.ui.display.DisplayUtils;
import com.lormeno.twintv.ui.display.RtlHelper;

final class ChannelInfoClickListener implements View.OnClickListener {
    final EpgChannelView channelView;

    ChannelInfoClickListener(EpgChannelView channelView) {
        this.channelView = channelView;
    }

    @Override
    public final void onClick(View anchor) {
        StartOverDialog dialog = new StartOverDialog(channelView.getContext(), channelView.screenState);
        Rect visibleRect = new Rect();
        anchor.getGlobalVisibleRect(visibleRect);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Anchor the dialog next to the clicked button, mirrored for right-to-left layouts.
        int value = 0x30 | RtlHelper.getStartGravity();
        layoutParams.gravity = value;
        if (RtlHelper.isRtl()) {
            // In right-to-left layouts x counts from the right edge, so screen width minus the
            // view's left, for example 1920 - 1500 = 420, puts the dialog's right side at the
            // view's left.
            value = DisplayUtils.getScreenWidth();
            value -= visibleRect.left;
        } else {
            // In left-to-right layouts the dialog's left side lands at the view's right edge.
            value = visibleRect.right;
        }
        layoutParams.x = value;
        layoutParams.y = visibleRect.top;
        // Keeps the soft keyboard hidden while the dialog is shown.
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        dialog.getWindow().setAttributes(layoutParams);
        if (!DisplayUtils.isXLargeScreen()) {
            // Applied after setAttributes, so only the width and height change, while gravity and
            // offsets stay as set.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }
}

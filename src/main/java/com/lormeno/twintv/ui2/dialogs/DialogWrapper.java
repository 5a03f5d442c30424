/*
 * Wraps an AlertDialog and routes showing through AppHelper.showDialog, which receives the
 * suppressed flag and decides whether the dialog appears at all. The message constructor builds a
 * non-cancelable dialog with an OK button that may go back from the current activity and, when
 * given exactly two button labels, a neutral button. After a show, the neutral button can be
 * rebound to open a configured link, right-to-left locales get their left-aligned texts flipped,
 * and DialogHelper styles the dialog. The dialog and suppressed fields are package-visible and are
 * read by the listeners in this package.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.d3.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.ui.display.DialogHelper;
import com.lormeno.twintv.ui.display.RtlHelper;

public final class DialogWrapper
{
    boolean suppressed;
    AlertDialog dialog;

    /**
     * array must hold exactly two entries for the neutral button to be added; only array[0], its
     * label, is read here.
     */
    public DialogWrapper(final Context context, final String message, final String title, final String[] array, final boolean finishOnConfirm) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage((CharSequence)message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(Application.getString(TextKey.genOk), new PositiveClickListener(this, finishOnConfirm));
        if (array != null && array.length == 2) {
            alertDialogBuilder.setNeutralButton(array[0], new NeutralClickListener(this));
        }
        this.dialog = alertDialogBuilder.create();
        this.dialog.setTitle((CharSequence)title);
        this.dialog.setIcon(R.drawable.icon);
    }

    public DialogWrapper(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    public final AlertDialog getDialog() {
        return this.dialog;
    }

    public final boolean show(final boolean resolveContent) {
        return this.showDialog(resolveContent, false);
    }

    /**
     * Returns whether the dialog was shown; when AppHelper declines, none of the steps below run.
     */
    public final boolean showDialog(final boolean resolveContent, final boolean linkButton) {
        final boolean showDialog = AppHelper.showDialog(this.dialog, this.suppressed);
        if (showDialog) {
            this.dialog.show();
            // Runs after show() because AlertDialog creates its buttons then; -3 is the neutral
            // button. The new listener replaces the one the builder set, so a neutral click opens
            // the link instead of going through NeutralClickListener and the dialog's automatic
            // dismissal.
            if (linkButton) {
                this.dialog.getButton(-3).setOnClickListener((View.OnClickListener)new LinkClickListener(this));
            }
            if (resolveContent) {
                this.dialog.findViewById(android.R.id.content);
            }
            if (RtlHelper.isRtl()) {
                this.applyRtl((ViewGroup)this.dialog.getWindow().getDecorView().getRootView());
            }
            DialogHelper.styleDialog(this.dialog);
        }
        return showDialog;
    }

    // Recursively turns left-aligned text views right-aligned
    private void applyRtl(final ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            final View child = viewGroup.getChildAt(i);
            if (child != null) {
                if (child instanceof TextView) {
                    final TextView textView = (TextView)child;
                    // The test (gravity & 3) == 3 catches both left and start gravities. For
                    // example, LEFT|CENTER_VERTICAL (0x13) gives 3 and is replaced by 5, which is
                    // RIGHT alone and drops the vertical centering.
                    if ((textView.getGravity() & 0x3) == 0x3) {
                        textView.setGravity(5);
                    }
                }
                if (child instanceof ViewGroup) {
                    this.applyRtl((ViewGroup)child);
                }
            }
        }
    }

    public final void setTitle(final String s) {
        this.dialog.setTitle((CharSequence)s);
    }

    public final void setDefaultIcon() {
        this.dialog.setIcon(R.drawable.icon);
    }

    /**
     * The flag is read only in showDialog, where it is passed to AppHelper.showDialog.
     */
    public final void suppress() {
        this.suppressed = true;
    }

    public final void setCancelable(final boolean cancelable) {
        this.dialog.setCancelable(cancelable);
    }

    public final boolean isShowing() {
        return this.dialog.isShowing();
    }

    public final void dismiss() {
        this.dialog.dismiss();
    }

    public final void cancel() {
        this.dialog.cancel();
    }
}

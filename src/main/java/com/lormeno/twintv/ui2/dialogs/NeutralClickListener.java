/*
 * Listener for DialogWrapper's neutral button; its handler does nothing itself, and it is replaced
 * when the wrapper is shown with linkButton.
 */
package com.lormeno.twintv.ui2.dialogs;

import android.content.DialogInterface;

final class NeutralClickListener implements DialogInterface.OnClickListener
{
    final DialogWrapper owner;
    
    NeutralClickListener(final DialogWrapper owner) {
        this.owner = owner;
    }
    
    public final void onClick(final DialogInterface dialogInterface, final int n) {
    }
}

package com.lormeno.twintv.application2;

import android.widget.BaseAdapter;

import com.lormeno.twintv.data.entities.Message2;

/**
 * Builds the message rows again after a message of the shown list changed, so that the rows
 * follow its read state.
 */
final class MessageChangedTask implements Runnable {
    final HMultiPane screen;
    final Message2 message;

    MessageChangedTask(HMultiPane screen, Message2 message) {
        this.screen = screen;
        this.message = message;
    }

    @Override
    public final void run() {
        if (screen.catalog != null && screen.catalog.loadItems().contains(message)
                && screen.catalogView.getAdapter() instanceof BaseAdapter)
            ((BaseAdapter) screen.catalogView.getAdapter()).notifyDataSetChanged();
    }
}

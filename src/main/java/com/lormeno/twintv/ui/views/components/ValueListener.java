package com.lormeno.twintv.ui.views.components;

/**
 * Told when the user has set a new value on a bar (seek or volume).
 */
public interface ValueListener {
    void onValueChanged();
}

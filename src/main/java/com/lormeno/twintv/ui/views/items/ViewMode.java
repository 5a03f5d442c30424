package com.lormeno.twintv.ui.views.items;

/**
 * How an old-generation VOD row shows its items: small tiles (overview) or one full-width card
 * per asset (detail).
 */
public enum ViewMode {
    overview,
    detail
}

package com.lormeno.twintv.data2.model;

/**
 * What a screen's title bar shows (ScreenConfiguration titleBarStyle, matched by exact name).
 */
public enum TitleBarStyle {
    ScreenTitle,
    Logo,
    CatalogTitle,
    CatalogSpinner,
    ChildCatalogSpinner,
    BreadCrumb
}

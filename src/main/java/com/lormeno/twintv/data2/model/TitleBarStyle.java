package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.d3.R;

/**
 * What a screen's title bar shows (ScreenConfiguration titleBarStyle, matched by exact name), and
 * the layout that shows it.
 */
public enum TitleBarStyle {
    ScreenTitle(R.layout.titlebarstyle_title),
    Logo(R.layout.titlebarstyle_logo),
    CatalogTitle(R.layout.titlebarstyle_title),
    CatalogSpinner(R.layout.titlebarstyle_catalogspinner),
    ChildCatalogSpinner(R.layout.titlebarstyle_childcatalogspinner),
    BreadCrumb(R.layout.titlebarstyle_title);

    private final int layoutId;

    TitleBarStyle(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}

package com.lormeno.twintv.ui.views.components;

/**
 * How the video fills the screen: whole picture with borders, stretched, or cropped to fill.
 */
public enum DisplayMode {
    FULLSCREEN_FIT,
    FULLSCREEN_STRETCHED,
    FULLSCREEN_CROPPED
}

package com.drataza.lvmediaplayer;

/**
 * Attributes of one subtitle character, held by LVSubtitle.
 */
public class LVSubtitleCharAttributes {
}

package com.drataza.lvmediaplayer;

/**
 * Settings (position, alignment) of a WEBVTT subtitle, held by LVSubtitle.
 */
public class LVSubtitleSettingsAttributes {
}

package com.drataza.lvmediaplayer;

/**
 * An audio track as the native player lists it (instances are made by native code).
 */
public class LVAudioTrack {
}

/*
 * Fills both tables once, when the class loads, so they are complete before any switch reads them.
 */
package com.lormeno.twintv.application;

/**
 * Maps enum ordinals to the case numbers the player's switches use.
 */
final class PlayerSwitchMaps {
    /**
     * Sized from values(), so each state has a slot; for example, parentalCheck has ordinal 2 and
     * maps to case 3.
     */
    static final int[] typeOrdinalMap = new int[PlayerState.values().length];
    /**
     * Case numbers here start at 2; any mode not assigned below keeps the default 0.
     */
    static final int[] playbackModeOrdinalMap = new int[PlaybackMode.values().length];

    static {
        typeOrdinalMap[PlayerState.init.ordinal()] = 1;
        typeOrdinalMap[PlayerState.rightsCheck.ordinal()] = 2;
        typeOrdinalMap[PlayerState.parentalCheck.ordinal()] = 3;
        typeOrdinalMap[PlayerState.pinRequired.ordinal()] = 4;
        typeOrdinalMap[PlayerState.startPlayback.ordinal()] = 5;
        typeOrdinalMap[PlayerState.playing.ordinal()] = 6;
        typeOrdinalMap[PlayerState.stopped.ordinal()] = 7;
        typeOrdinalMap[PlayerState.finished.ordinal()] = 8;

        playbackModeOrdinalMap[PlaybackMode.vod.ordinal()] = 2;
        playbackModeOrdinalMap[PlaybackMode.live.ordinal()] = 3;
        playbackModeOrdinalMap[PlaybackMode.startOver.ordinal()] = 4;
        playbackModeOrdinalMap[PlaybackMode.catchUp.ordinal()] = 5;
        playbackModeOrdinalMap[PlaybackMode.recording.ordinal()] = 6;
    }

    /**
     * Not instantiable; only the static tables are used.
     */
    private PlayerSwitchMaps() {
    }
}

package com.lormeno.twintv.application;

/**
 * Steps of the player's state machine; ExecuteStateTask runs the handler of the current one.
 */
enum PlayerState {
    init,
    rightsCheck,
    parentalCheck,
    pinRequired,
    startPlayback,
    playing,
    stopped,
    finished
}

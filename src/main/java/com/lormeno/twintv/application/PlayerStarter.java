/*
 * Starts a new ExecuteStateTask with true and a one-element array holding an empty string.
 */
package com.lormeno.twintv.application;

final class PlayerStarter implements Runnable {

    final Player player;

    PlayerStarter(final Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        new ExecuteStateTask(this).start(true, new String[]{""});
    }
}

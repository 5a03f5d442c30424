/*
 * Runs, in doInBackground, the work for the player's current state. It maps the state's ordinal
 * through PlayerSwitchMaps and calls one of Player's access$ methods, recording the start time and
 * state for trace text.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.tasks.BackgroundTask;

final class ExecuteStateTask extends BackgroundTask {
    final PlayerStarter owner;

    ExecuteStateTask(PlayerStarter starter) {
        super();
        this.owner = starter;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        long start = System.currentTimeMillis();
        // The state is captured before dispatch, so the closing trace names the state that was
        // executed even if the called method moves the player on.
        PlayerState previous = this.owner.player.state;
        // Trace text is built but never written out.
        new StringBuilder(">>>Player: executeState ").append(this.owner.player.state.toString());
        // Mapped values 1 to 8 each pick one method; any other value does nothing, and the task
        // still returns null.
        switch (PlayerSwitchMaps.typeOrdinalMap[this.owner.player.state.ordinal()]) {
            case 1:
                Player.access$7100(this.owner.player);
                break;
            case 2:
                Player.access$7200(this.owner.player);
                break;
            case 3:
                Player.access$7400(this.owner.player);
                break;
            case 4:
                Player.access$7500(this.owner.player);
                break;
            case 5:
                Player.access$7600(this.owner.player);
                break;
            case 6:
                Player.access$7700(this.owner.player);
                break;
            case 7:
                Player.access$7800(this.owner.player);
                break;
            case 8:
                Player.access$7900(this.owner.player);
                break;
            default:
                break;
        }
        new StringBuilder("<<<Player: executeState ").append(previous).append(" took ").append(System.currentTimeMillis() - start).append(" ms.");
        return null;
    }
}

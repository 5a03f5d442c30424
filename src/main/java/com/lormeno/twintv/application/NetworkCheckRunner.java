/*
 * Runnable that starts a new NetworkCheckTask with an empty argument array each time it runs. The
 * task reaches the activity through this runner.
 */
package com.lormeno.twintv.application;

final class NetworkCheckRunner implements Runnable {

    final TwinTVBaseActivity activity;

    NetworkCheckRunner(final TwinTVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new NetworkCheckTask(this).start(new String[0]);
    }

}

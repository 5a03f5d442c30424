/*
 * Loads the handler's offset table off the UI thread and then calls initEpgState. An IOException
 * from loading is only printed, so initEpgState still runs after a failed load.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.tasks.BackgroundTask;

import java.io.IOException;

final class GuideCompileTask extends BackgroundTask {

    private final GuideCompilerHandler handler;


    GuideCompileTask(GuideCompilerHandler handler) {
        this.handler = handler;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return compileGuide();
    }

    @Override
    protected final void onPostExecute(Object result) {
        handler.initEpgState();
    }

    private String compileGuide() {
        try {
            handler.loadOffsetTable();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

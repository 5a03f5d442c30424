/*
 * Checks that a task's work runs on a worker thread and that its result is handed to onPostExecute
 * on the main looper's thread, and that a cancelled task hands over nothing. Recorder captures the
 * worker thread, the result it was given and the thread that delivered it. The tests then pump
 * Robolectric's main looper until that delivery arrives or a time limit passes.
 */
package com.lormeno.twintv.data2.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The work runs off the main thread and its result reaches onPostExecute on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    static class Recorder extends BackgroundTask {
        /**
         * This field is volatile because the worker thread writes it and the test thread reads it;
         * posted and postThread are written by main-looper messages, which idle() runs on the test
         * thread.
         */
        volatile Thread worker;
        Object posted;
        Thread postThread;

        @Override
        protected Object doInBackground(Object[] params) {
            worker = Thread.currentThread();
            // For the parameter "a" this returns "done:a".
            return "done:" + params[0];
        }

        @Override
        protected void onPostExecute(Object result) {
            posted = result;
            postThread = Thread.currentThread();
        }
    }

    @Test
    public void resultIsPostedToTheMainLooper() throws Exception {
        Recorder task = new Recorder();
        // get() blocks until doInBackground has returned, so the worker field is set by the next
        // line.
        assertEquals("done:a", task.start(new String[] { "a" }).get());
        assertNotSame(Looper.getMainLooper().getThread(), task.worker);

        // done() posts just after get() returns
        for (int i = 0; i < 100 && task.posted == null; i++) {
            // Each round waits 10 ms and then runs the queued main-looper messages, for at most
            // 100 rounds, about one second.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("done:a", task.posted);
        assertSame(Looper.getMainLooper().getThread(), task.postThread);
    }

    @Test
    public void cancelledTaskPostsNothing() throws Exception {
        Recorder task = new Recorder() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // The long sleep keeps the work running when cancel(true) arrives, and cancel
                    // interrupts it; the interrupt flag is restored after the catch.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return "late";
            }
        };
        task.execute("x");
        task.cancel(true);
        // The 50 ms let the interrupted worker return "late", and idle() then runs anything it
        // posted; posted staying null shows that nothing was delivered.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(task.posted);
    }
}

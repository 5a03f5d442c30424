package com.lormeno.twintv.data2.util;

import com.lormeno.twintv.data.utils.HttpClient2;
import com.lormeno.twintv.data2.handlers.IViewHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the log event requests of the handler one after another on a thread of its own, so that
 * logging never waits for the network. The replies are not read; a failed request is dropped.
 */
public class LogSender {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public LogSender(IViewHandler handler) {
    }

    public void send(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient2.httpGet(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Requests already queued are still sent. */
    public void stop() {
        executor.shutdown();
    }
}

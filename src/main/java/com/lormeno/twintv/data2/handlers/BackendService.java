package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Session;

import java.io.IOException;

/**
 * Source of the operator configuration. IViewHandler loads the session from it once, and its
 * cache refresh reloads the live events into that session.
 */
interface BackendService {
    Session loadOperator2() throws IOException;

    void loadLiveEvents2(Session op);
}

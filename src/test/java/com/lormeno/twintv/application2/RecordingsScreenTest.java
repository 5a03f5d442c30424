package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import backendstub.StandInBackend;

import com.lormeno.twintv.ui2.views.items.FreeDiskSpaceHeaderView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: with the recorder licensed (this test's own data), More → Recordings lists them under the free disk space. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsScreenTest {
    @Rule
    public StandInBackend backend = new StandInBackend("module-license.properties", "fNPVR.status=disabled", "fNPVR.status=enabled",
            "licenses.txt", "own copy of this file.", "own copy of this file.\nhh-demo|npvr");

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void theRecordingsMenuItemOpensTheRecordingsUnderTheFreeDiskSpace() throws Exception {
        Activity recordings = StandInBackend.openFromMenu(backend.home(false), "Recordings");
        assertEquals(DetailScreen.class, recordings.getClass());
        assertNotNull(find(recordings.getWindow().getDecorView(), FreeDiskSpaceHeaderView.class));
    }
}

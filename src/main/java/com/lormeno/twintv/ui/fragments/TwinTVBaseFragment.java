package com.lormeno.twintv.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.MenuGroup;
import com.lormeno.twintv.data2.model.ActionEvent;
import com.lormeno.twintv.data2.model.EventCategory;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.display.DisplayUtils;

/**
 * Base for pages that log screen close. It tracks orientation across instances to tell a rotation
 * apart from really leaving.
 */
public abstract class TwinTVBaseFragment extends Fragment {

    /**
     * Static, so it is shared by every page. It stays -1 until the first onCreate.
     */
    static int lastOrientation = -1;

    abstract MenuGroup getPageInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (lastOrientation == -1) {
            lastOrientation = getResources().getConfiguration().orientation;
        }
        super.onCreate(savedInstanceState);
    }
	
    @Override
    public void onResume() {
        // preprocess orientation change
        if (DisplayUtils.isXLargeScreen()) {
            // On xlarge screens RefreshTask runs only when orientation is unchanged since the last
            // resume. After a rotation it is skipped.
            if (lastOrientation == getResources().getConfiguration().orientation) {
                new RefreshTask(this).execute();
            }
        }
        // The orientation is recorded on every screen, so onPause tells a rotation from a close.
        lastOrientation = getResources().getConfiguration().orientation;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // don't report page close on orientation change
        if (lastOrientation == getResources().getConfiguration().orientation)
        {
            ActionEvent openTrigger;
            // With no pending trigger, the close is logged as APPLICATION_CLOSED and the next open
            // as APPLICATION_OPENED.
            if (TwinTVBaseActivity.lastTrigger == null)
            {
                TwinTVBaseActivity.setTrigger(new ActionEvent(EventCategory.system, "APPLICATION_CLOSED"));
                openTrigger = new ActionEvent(EventCategory.system, "APPLICATION_OPENED");
            }
            else {
                openTrigger = TwinTVBaseActivity.lastTrigger;
            }

            HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenClose(TwinTVBaseActivity.lastTrigger, getPageInfo());
            TwinTVBaseActivity.setScreenOpenTrigger(openTrigger, true);
        }
    }
}

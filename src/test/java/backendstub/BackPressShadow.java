package backendstub;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as Android handles it: Activity.onBackPressed() calls the activity's own finish(), where
 * Robolectric's shadow only marks the activity finished, so a screen's finish() override runs on
 * Back. Registered for every test in robolectric.properties.
 */
@Implements(Activity.class)
public class BackPressShadow extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        realActivity.finish();
    }
}

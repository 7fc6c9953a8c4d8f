/*
 * Checks the app's start-up: the application object is NotifierApp, it starts ScreenService, and
 * MainActivity, once fully set up, hosts the settings fragment with its entries loaded.
 */
package com.lorlevex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;


import com.lorlevex.widget.preference.PrefsFragment;
import com.lorlevex.widget.services.ScreenService;
import com.lorlevex.widget.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsScreenServiceAndMainActivityShowsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof NotifierApp);
        // Reads the first queued service start, so ScreenService is expected to be the first
        // service the application starts.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenService.class.getName(), service.getComponent().getClassName());

        // setup() runs create, start, post-create, resume and visible, so the fragment transaction
        // has run before the fragment is looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(fragment instanceof PrefsFragment);
        // A key from the preferences XML shows that the resource was loaded.
        assertNotNull(fragment.findPreference("headstime"));
    }
}

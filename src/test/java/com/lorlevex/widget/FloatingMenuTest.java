/*
 * Drives the lock screen's floating menu: a long press on a slot opens the app chooser for that
 * slot, the choice is stored as JSON and a later tap launches it, and the menu's introduction
 * shows until dismissed. setUp marks the lock screen tutorial as seen, binds the listener service
 * and installs one launchable app before each test. start() builds the activity and idles the
 * looper, and must be called before slot().
 */
package com.lorlevex.widget;

import static com.lorlevex.widget.Host.app;
import static com.lorlevex.widget.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ListView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.ui.AppChooserActivity;
import com.lorlevex.widget.ui.LockscreenActivity;
import com.lorlevex.widget.views.FloatingMenu;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {

    private PreferenceAccessor mPrefs;
    private LockscreenActivity mLockscreen;
    private FloatingMenu mMenu;

    @Before
    public void setUp() {
        mPrefs = new PreferenceAccessor(app());
        // Marks the lock screen tutorial as seen, so it does not cover the menu.
        mPrefs.putBoolean(PreferenceAccessor.INTRODUCTION_LOCKSCREEN, true);
        // Lets the lock screen's bind to the listener service succeed.
        Host.bindNotificationService();
        // Gives the chooser an app with a launcher entry, which its launchable filter keeps.
        Host.install("com.example.maps", "Maps");
    }

    private void start() {
        mLockscreen = Robolectric.buildActivity(LockscreenActivity.class).setup().get();
        // Lets work posted on the main looper run before the menu is looked up.
        idle(100);
        mMenu = (FloatingMenu) mLockscreen.findViewById(R.id.floating_menu);
    }

    private View slot(int position) {
        // The library menu is read from a private field, so renaming that field breaks this
        // helper.
        FloatingActionMenu menu = ReflectionHelpers.getField(mMenu, "mFloatingActionMenu");
        return menu.getSubActionItems().get(position).view;
    }

    @Test
    public void longPressedSlotGetsChosenAppWhichItLaunches() {
        // Marks the menu introduction as seen, so its showcase does not take the clicks.
        mPrefs.putBoolean(PreferenceAccessor.INTRODUCTION_FLOATING_MENU, true);
        start();
        assertTrue(slot(2).performLongClick());
        // The long press is expected to have started the chooser with slot 2 in the arc_position
        // extra.
        Intent chooser = shadowOf(mLockscreen).getNextStartedActivity();
        assertEquals(AppChooserActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(2, chooser.getIntExtra("arc_position", -1));

        AppChooserActivity appChooser = Robolectric.buildActivity(AppChooserActivity.class, chooser).setup().get();
        ListView list = (ListView) appChooser.findViewById(R.id.list_widgetchoser);
        for (int i = 0; i < list.getCount(); i++) {
            if ("com.example.maps".equals(((ApplicationInfo) list.getItemAtPosition(i)).packageName)) {
                // Clicks only the row of the installed app; other listed packages are passed over.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(appChooser).getResultCode());
        assertTrue(appChooser.isFinishing());
        // Only the one entry for slot 2 is expected, since nothing was stored before.
        assertEquals("[{\"arc_position\":2,\"package_name\":\"com.example.maps\"}]",
                mPrefs.getString(PreferenceAccessor.LAUNCHABLE_APPS));

        // Hands the chooser's result back to the lock screen, which is expected to stay open.
        shadowOf(mLockscreen).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(mLockscreen.isFinishing());
        slot(2).performClick();
        // A tap on slot 2 must start the stored package and finish the lock screen.
        assertEquals("com.example.maps", shadowOf(mLockscreen).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(mLockscreen.isFinishing());
    }

    @Test
    public void introShowsOnFirstOpeningAndIsStoredWhenHidden() {
        start();
        mMenu.performClick();
        idle(1000);
        ShowcaseView showcase = Host.findView(mLockscreen.getWindow().getDecorView(), ShowcaseView.class);
        assertNotNull(showcase);
        // The flag stays unset while the showcase is up; only its button is expected to store it.
        assertFalse(mPrefs.getBoolean(PreferenceAccessor.INTRODUCTION_FLOATING_MENU, false));
        showcase.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
        idle(1000);
        assertTrue(mPrefs.getBoolean(PreferenceAccessor.INTRODUCTION_FLOATING_MENU, false));
    }
}

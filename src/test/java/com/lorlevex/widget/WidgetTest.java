/*
 * Tests the widget flow under Robolectric, with a fake provider bound to id 7 in setUp: min 100 by
 * 80, resizable both ways, owned by the installed maps package. The chooser picks maps, sends an
 * APPWIDGET_PICK, then on an OK result starts WidgetResizeActivity. It stores the returned id and
 * JSON size in the widget preference file. The popup activity reads those two values back to lay
 * out the host view. Further tests drag the resize handles, step through the resize intro, and
 * narrow the chooser list by search.
 */
package com.lorlevex.widget;

import static com.lorlevex.widget.Host.app;
import static com.lorlevex.widget.Host.drag;
import static com.lorlevex.widget.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.ui.PopWidgetsActivity;
import com.lorlevex.widget.ui.WidgetChooserActivity;
import com.lorlevex.widget.ui.WidgetResizeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Bound to the provider in setUp and returned as the pick result, so stored ids can be checked
     * against it.
     */
    private static final int WIDGET_ID = 7;

    private PreferenceAccessor mWidgetPrefs;
    private PreferenceAccessor mPrefs;

    @Before
    public void setUp() {
        mWidgetPrefs = new PreferenceAccessor(app(), PreferenceAccessor.WIDGET_PREFERENCES);
        mPrefs = new PreferenceAccessor(app());
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.maps", "com.example.maps.Widget");
        provider.minWidth = 100;
        provider.minHeight = 80;
        provider.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
        shadowOf(AppWidgetManager.getInstance(app())).addBoundWidget(WIDGET_ID, provider);
        Host.install("com.example.maps", "Maps");
    }

    /**
     * Clicks the maps row and then the given button of the dialog that row opens.
     */
    private void chooseMapsAndPress(WidgetChooserActivity chooser, int button) {
        ListView list = (ListView) chooser.findViewById(R.id.list_widgetchoser);
        for (int i = 0; i < list.getCount(); i++) {
            if ("com.example.maps".equals(((ApplicationInfo) list.getItemAtPosition(i)).packageName)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    @Test
    public void pickedWidgetAndCommittedSizeAreStoredAndCancelAndClearRelease() {
        WidgetChooserActivity chooser = Robolectric.buildActivity(WidgetChooserActivity.class).setup().get();
        chooseMapsAndPress(chooser, DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(chooser).getNextStartedActivity();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());

        // An OK pick carrying the bound id must make the chooser start the resize activity with
        // that id.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID));
        Intent resize = shadowOf(chooser).getNextStartedActivity();
        assertEquals(WIDGET_ID, resize.getIntExtra(WidgetResizeActivity.WIDGET_ID, -1));
        // The resize JSON is stored as the string it arrived as, under "widget_size" plus the
        // package; the id goes under "widget" plus the package.
        shadowOf(chooser).receiveResult(resize, Activity.RESULT_OK,
                new Intent().putExtra(WidgetResizeActivity.JSON_RESULT, "{\"height\":200,\"width\":300}"));
        assertEquals(WIDGET_ID, mWidgetPrefs.getInt("widgetcom.example.maps"));
        assertEquals("{\"height\":200,\"width\":300}", mWidgetPrefs.getString("widget_sizecom.example.maps"));

        chooseMapsAndPress(chooser, DialogInterface.BUTTON_POSITIVE);
        pick = shadowOf(chooser).getNextStartedActivity();
        // A cancelled pick, even one carrying another id (8), must leave the stored id at 7.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));
        assertEquals(WIDGET_ID, mWidgetPrefs.getInt("widgetcom.example.maps"));

        // The negative button removes the stored id, so reading it gives VALUE_NOT_FOUND.
        chooseMapsAndPress(chooser, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(PreferenceAccessor.VALUE_NOT_FOUND, mWidgetPrefs.getInt("widgetcom.example.maps"));
    }

    /**
     * Stores an id and size for maps, opens the popup for that package, and returns its only
     * child. The private mAppWidgetHost field is read by reflection to check that the host is
     * listening.
     */
    private View popup(String size) {
        mWidgetPrefs.putInt("widgetcom.example.maps", WIDGET_ID);
        mWidgetPrefs.putString("widget_sizecom.example.maps", size);
        Intent intent = new Intent(app(), PopWidgetsActivity.class).putExtra(PopWidgetsActivity.PACKAGE_NAME, "com.example.maps");
        PopWidgetsActivity activity = Robolectric.buildActivity(PopWidgetsActivity.class, intent).setup().get();
        assertTrue(shadowOf((AppWidgetHost) ReflectionHelpers.getField(activity, "mAppWidgetHost")).isListening());
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.widgetLayout);
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof AppWidgetHostView);
        return layout.getChildAt(0);
    }

    @Test
    public void popupShowsStoredWidgetAtStoredOrDefaultSize() {
        // A stored size of 300 by 200 becomes the host view's layout width and height.
        ViewGroup.LayoutParams params = popup("{\"height\":200,\"width\":300}").getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(200, params.height);

        // An empty size gives WRAP_CONTENT width and half the screen height in pixels, e.g. 400 on
        // an 800-pixel display.
        params = popup("").getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(app().getResources().getDisplayMetrics().heightPixels / 2, params.height);
    }

    /**
     * Opens the resize screen for the bound id and calls idle(100) before returning.
     */
    private WidgetResizeActivity resize() {
        Intent intent = new Intent(app(), WidgetResizeActivity.class).putExtra(WidgetResizeActivity.WIDGET_ID, WIDGET_ID);
        WidgetResizeActivity activity = Robolectric.buildActivity(WidgetResizeActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    @Test
    public void handlesGrowContainerStopAtProviderMinimumAndCommitReturnsItsSize() throws Exception {
        // Marking the resize intro as seen keeps its showcase from hiding the commit button.
        mPrefs.putBoolean(PreferenceAccessor.INTRODUCTION_RESIZELAYOUT, true);
        WidgetResizeActivity activity = resize();
        View container = activity.findViewById(R.id.resize_container);
        View right = activity.findViewById(R.id.drag_right);
        View bottom = activity.findViewById(R.id.drag_bottom);
        int width = container.getWidth();
        // A down then a cancel on the right handle come before the real drags. Because the width
        // must grow by exactly 100, the cancelled gesture must not change the size.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 55, 5, 0));
        right.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 55, 5, 0));
        // Moves the right handle 100 px along x and the bottom handle 60 px along y.
        drag(right, 5, 5, 105, 5);
        drag(bottom, 5, 5, 5, 65);
        idle(100);
        assertEquals(width + 100, container.getWidth());
        int height = container.getHeight();

        // Drags of -1000 would go far below the provider minimums of 100 by 80, and both sizes
        // must stay as they were. A 10 px upward drag then shrinks the height while keeping it
        // above 80.
        drag(right, 5, 5, -1000, 5);
        drag(bottom, 5, 5, 5, -1000);
        idle(100);
        assertEquals(width + 100, container.getWidth());
        assertEquals(height, container.getHeight());
        drag(bottom, 5, 5, 5, -10);
        idle(100);
        assertTrue(container.getHeight() < height && container.getHeight() > 80);

        // Commit must return the container's current size as JSON, together with RESULT_OK.
        activity.findViewById(R.id.btn_commit).performClick();
        JSONObject size = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra(WidgetResizeActivity.JSON_RESULT));
        assertEquals(container.getWidth(), size.getInt("width"));
        assertEquals(container.getHeight(), size.getInt("height"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void resizeIntroShowsCommitAfterItsTwoStepsAndStoresItsEnd() {
        // Without the intro flag set, commit starts invisible. The first showcase click does not
        // yet store the flag; the second shows commit and stores it as true.
        WidgetResizeActivity activity = resize();
        View commit = activity.findViewById(R.id.btn_commit);
        assertEquals(View.INVISIBLE, commit.getVisibility());
        // The showcase is found by searching the decor view for its type.
        ShowcaseView showcase = Host.findView(activity.getWindow().getDecorView(), ShowcaseView.class);
        View next = showcase.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        next.performClick();
        assertFalse(mPrefs.getBoolean(PreferenceAccessor.INTRODUCTION_RESIZELAYOUT, false));
        next.performClick();
        assertEquals(View.VISIBLE, commit.getVisibility());
        assertTrue(mPrefs.getBoolean(PreferenceAccessor.INTRODUCTION_RESIZELAYOUT, false));
    }

    @Test
    public void chooserListsAppsWithoutCheckboxesAndSearchNarrowsThem() throws Exception {
        Host.install("com.example.notes", "Notes");
        WidgetChooserActivity chooser = Robolectric.buildActivity(WidgetChooserActivity.class).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.list_widgetchoser);
        // The maps and notes apps are both installed, so the list holds at least two rows. Those
        // rows carry the blacklist checkbox view, but the chooser hides it.
        assertTrue(list.getCount() >= 2);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.checkBox_blacklist).getVisibility());

        // "ma" matches maps but not notes, leaving one row.
        Host.search(chooser, list, "ma");
        assertEquals(1, list.getCount());
        assertEquals("com.example.maps", ((ApplicationInfo) list.getItemAtPosition(0)).packageName);
    }
}

/*
 * Turns this image view into a circular launcher menu whose buttons open apps stored in
 * preferences as a JSON list under "launchable__apps", where each entry has an "arc_position" and
 * a "package_name". Construction reads the size and angle attributes, then buildFloatingMenu asks
 * initSubItems for buttons keyed by arc position and attaches them to a FloatingActionMenu. A long
 * press on any button opens AppChooserActivity for that position, and the host activity must
 * forward the result to OnActivityResult, which rebuilds the menu from the updated preferences.
 * Opening the menu schedules a showcase introduction until a preference flag records it as seen.
 */
package com.lorlevex.widget.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.lorlevex.widget.R;
import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.ui.AppChooserActivity;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatingMenu extends ImageView {

    /**
     * Request code used with startActivityForResult for AppChooserActivity; OnActivityResult acts
     * only on this code.
     */
    public static final int APP_CHOOSE_RESULT = 0;
    /**
     * The maximum amount of items
     */
    private static final int MAX_ITEMS = 5;
    /**
     * The floating action button which will become the menu
     */
    private FloatingActionMenu mFloatingActionMenu;
    /**
     * The menu items are spread between these angles
     */
    private int mStartAngle, mEndAngle;
    /**
     * The distance between the center of the floating action button and the icons when the menu is opened
     */
    private int mRadius;
    /**
     * The height and width of the icons inside the menu
     */
    private int mChildHeight, mChildWidth;
    /**
     * A preference accessor for reading / writing to local preferences
     */
    private PreferenceAccessor mPreferenceAccessor;
    /**
     * Package manager for getting app icons from the android system
     */
    private PackageManager mPackageManager;
    /**
     * The encapsulating activity of this view
     */
    private Activity mActivity;

    public FloatingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FloatingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attributeSet) {
        TypedArray attributes = getContext().obtainStyledAttributes(
                attributeSet,
                R.styleable.FloatingMenu
        );
        // Defaults are in pixels.
        mRadius = attributes.getDimensionPixelSize(R.styleable.FloatingMenu_menuRadius, 500);
        // Without attributes the items spread from 180 to 270, a 90-degree arc.
        mStartAngle = attributes.getInteger(R.styleable.FloatingMenu_menuStartAngle, 180);
        mEndAngle = attributes.getInteger(R.styleable.FloatingMenu_menuEndAngle, 270);
        mChildHeight = attributes.getDimensionPixelSize(R.styleable.FloatingMenu_menuChildHeight, 250);
        mChildWidth = attributes.getDimensionPixelSize(R.styleable.FloatingMenu_menuChildWidth, 250);
        attributes.recycle();

        // The cast requires an Activity context, or a ClassCastException is thrown before the menu
        // is built.
        mActivity = (Activity)getContext();
        mPackageManager = getContext().getPackageManager();
        mPreferenceAccessor = new PreferenceAccessor(getContext());
        buildFloatingMenu();
    }

    /**
     * Each call builds a new menu from the current preferences, so it runs both at construction
     * and after a slot is reassigned.
     */
    private void buildFloatingMenu() {

        FloatingActionMenu.Builder childBuilder = new FloatingActionMenu.Builder(mActivity)
                .attachTo(this)
                .setRadius(mRadius)
                .setStartAngle(mStartAngle)
                .setEndAngle(mEndAngle);

        TreeMap<Integer, SubActionButton> floatingItems = initSubItems();
        // TreeMap iterates in ascending key order, so buttons are added along the arc by
        // arc_position and not by their order in the JSON list.
        for (Map.Entry<Integer, SubActionButton> entry : floatingItems.entrySet()) {
            childBuilder.addSubActionView(entry.getValue());
        }

        mFloatingActionMenu = childBuilder.build();

        mFloatingActionMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu floatingActionMenu) {
                // The flag is written only when the showcase hides, so until the user dismisses
                // it, every opening schedules the introduction again.
                final boolean introShown = mPreferenceAccessor.getBoolean("intro_floating_menu", false);
                if (!introShown) {
                    // The Handler binds to the calling thread's looper, so introduce runs on that
                    // thread 700 ms after the menu opens.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            introduce();
                        }
                    }, 700);

                }
            }

            @Override
            public void onMenuClosed(FloatingActionMenu floatingActionMenu) {
            }
        });
    }

    /**
     * Closes the open items only; the button stays, and false skips the animation.
     */
    public void hide(boolean animated){
        mFloatingActionMenu.close(animated);
    }

    public boolean isShowing(){
        return mFloatingActionMenu.isOpen();
    }

    /**
     * The host activity must call this from its own onActivityResult, because the chooser is
     * started through mActivity and this view gets no result itself; other request codes and
     * non-OK results do nothing.
     */
    public void OnActivityResult(int requestCode, int resultCode){
        switch (requestCode){
            case APP_CHOOSE_RESULT:
                if(resultCode == Activity.RESULT_OK){
                    mFloatingActionMenu.close(false);
                    // The menu is closed without animation and this view is taken off the content
                    // root (removeView does nothing if it is not a direct child) before a new menu
                    // is built and attached to it.
                    ViewGroup root = (ViewGroup)mActivity.findViewById(android.R.id.content);
                    root.removeView(this);
                    mFloatingActionMenu = null;
                    buildFloatingMenu();
                }
                break;
        }
    }

    /**
     * Returns buttons keyed by arc position, first one per stored app and then "add" placeholders
     * in free slots. An empty or unparsable preference string gives an empty list, so the result
     * is MAX_ITEMS placeholders at positions 0 to 4.
     */
    private TreeMap<Integer, SubActionButton> initSubItems() {
        String appListJsonArray = mPreferenceAccessor.getString("launchable__apps");
        TreeMap<Integer, SubActionButton> floatingItems = new TreeMap<Integer, SubActionButton>();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mChildWidth, mChildHeight);

        JSONArray launchables;
        if (appListJsonArray.equals("")) {
            launchables = new JSONArray();
        } else {
            try {
                launchables = new JSONArray(appListJsonArray);
            } catch (JSONException e) {
                launchables = new JSONArray();
            }
        }
        // Carries the last stored arc position into the placeholder loop.
        int pos = 0;
        for (int i = 0; i < launchables.length(); i++) {
            // Final copies let the click listeners capture this entry's package and position.
            final int position;
            final String initPackageName;
            JSONObject application = null;
            // An entry that is not an object or lacks arc_position or package_name ends the loop,
            // so later entries are not read.
            try {
                application = (JSONObject) launchables.get(i);

                position = application.getInt("arc_position");
                pos = position;
                initPackageName = application.getString("package_name");
            } catch (JSONException e) {
                break;
            }

            Drawable icon;
            try {
                // An app that is not installed also ends the loop instead of skipping only that
                // entry.
                icon = mPackageManager.getApplicationIcon(initPackageName);
            } catch (PackageManager.NameNotFoundException e) {
                break;
            }

            SubActionButton.Builder itemBuilder = new SubActionButton.Builder(mActivity);
            ImageView itemIcon = new ImageView(getContext());

            itemIcon.setImageDrawable(icon);
            SubActionButton button = itemBuilder.setContentView(itemIcon).setLayoutParams(layoutParams).build();

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap launches the app and then finishes the host activity.
                    Intent launchApp = getContext().getPackageManager().getLaunchIntentForPackage(initPackageName);
                    mActivity.startActivity(launchApp);
                    mActivity.finish();
                }
            });
            button.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Intent startAppChooserActivity = new Intent(mActivity, AppChooserActivity.class);
                    startAppChooserActivity.putExtra("arc_position", position);
                    mActivity.startActivityForResult(startAppChooserActivity, APP_CHOOSE_RESULT);
                    return true;
                }
            });

            // A repeated arc_position replaces the earlier button stored under that key.
            floatingItems.put(position, button);
        }

        // The count is MAX_ITEMS minus the number of JSON entries, not of buttons built. E.g.
        // stored apps at positions 0 and 3 give three placeholders, at 1, 2 and 4; with more than
        // MAX_ITEMS entries none are added.
        for(int i=0; i<MAX_ITEMS-launchables.length(); i++){
            // Use the first free slot; otherwise the previous position is kept
            for (int j=0; j<MAX_ITEMS; j++){
                if(!floatingItems.containsKey(j)){
                    pos = j;
                    break;
                }
            }
            Drawable icon = getResources().getDrawable(R.drawable.ic_action_add);
            SubActionButton.Builder itemBuilder = new SubActionButton.Builder(mActivity);
            ImageView itemIcon = new ImageView(getContext());

            itemIcon.setImageDrawable(icon);
            SubActionButton button = itemBuilder.setContentView(itemIcon).setLayoutParams(layoutParams).build();
            final int position = pos;
            // Placeholders have no tap action; only a long press opens the chooser for their slot.
            button.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                Intent startAppChooserActivity = new Intent(mActivity, AppChooserActivity.class);
                startAppChooserActivity.putExtra("arc_position", position);
                    mActivity.startActivityForResult(startAppChooserActivity, APP_CHOOSE_RESULT);
                    return true;
                }
            });

            floatingItems.put(position, button);
        }
        return floatingItems;
    }

    private void introduce() {
        // Targets the second sub-item in the menu's list, at index 1.
        ViewTarget viewTarget = new ViewTarget(mFloatingActionMenu.getSubActionItems().get(1).view);
        final ShowcaseView showcaseView = new ShowcaseView.Builder(mActivity)
                .setTarget(viewTarget)
                .setContentText(R.string.intro_floating_menu)
                .setContentTitle(R.string.intro_floating_menu_title)
                .setStyle(R.style.CustomShowcaseTheme2)
                .build();

        showcaseView.show();
        showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView1) {
                // Marks the introduction as seen, which stops onMenuOpened from scheduling it
                // again.
                mPreferenceAccessor.putBoolean("intro_floating_menu", true);
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {

            }
        });
    }
}

package com.lorlevex.widget.ui;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lorlevex.widget.R;
import com.lorlevex.widget.helpers.Utils;
import com.lorlevex.widget.preference.PreferenceAccessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows, over the lock screen, the widget chosen for one package. Reads the widget id and size
 * from the "widgetconf" preferences that WidgetChooserActivity writes.
 */
public class PopWidgetsActivity extends Activity{

	/**
	 * Unique id for our widget host
	 */
	public static final int APPWIDGET_HOST_ID = 20;

	/**
	 * The intent parameter for the package name
	 */
	public static final String PACKAGE_NAME = "packageName";

	/**
	 * The widget manager for Android
	 */
	private AppWidgetManager mAppWidgetManager;

	/**
	 * The widget host
	 */
	private AppWidgetHost mAppWidgetHost;

	/**
	 * The information for the serialized widget
	 */
	private AppWidgetProviderInfo mAppWidgetInfo;

	/**
	 * The layout where the widget should be placed
	 */
	private RelativeLayout mLayout;

	/**
	 * The view container which is host to the widget
	 */
	private AppWidgetHostView mHostView;

	/**
	 * The preferences
	 */
	private PreferenceAccessor mPreferenceAccessor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pop_widgets);
		
		// Show the popup over the lock screen and dismiss the keyguard
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		// Get the package name whose widget should be shown
		Intent intent = getIntent();
		String packageName = intent.getStringExtra(PACKAGE_NAME);
		
		mAppWidgetManager = AppWidgetManager.getInstance(this);
		// Must equal the host id used in WidgetChooserActivity, because the widget ids were
		// allocated through that host.
		mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
		// The host receives the provider's updates for the shown widget only while listening.
		mAppWidgetHost.startListening();
		mLayout = (RelativeLayout) findViewById(R.id.widgetLayout);
		mPreferenceAccessor = new PreferenceAccessor(this, "widgetconf");
		createWidget(packageName);
	}

	@Override
	protected void onDestroy() {
		mAppWidgetHost.stopListening();
		super.onDestroy();
	}

	public void createWidget(String packageName) {

		// The key "widget" + package name is the same one saveIdInPreferences in
		// WidgetChooserActivity writes.
		int appWidgetId = mPreferenceAccessor.getInt("widget" + packageName);
		mAppWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
		
		mHostView = mAppWidgetHost.createView(this, appWidgetId, mAppWidgetInfo);
		mHostView.setAppWidget(appWidgetId, mAppWidgetInfo);
		
		// The size is stored as a JSON string with "height" and "width". Without it, the widget
		// gets the default size.
		String jsonDimensions = mPreferenceAccessor.getString("widget_size" + packageName);
		if(jsonDimensions == null){
			setDefaultSize();
		}else{
			setSize(jsonDimensions);
		}
	}

	/**
	 * Expects a string like {"height":400,"width":600}. These go straight into LayoutParams as
	 * pixels. Malformed JSON, a missing key or a null falls back to the default size.
	 */
	private void setSize(String jsonValues){
		
		try{
			JSONObject jsonObject = new JSONObject(jsonValues);
			int height = jsonObject.getInt("height");
			int width = jsonObject.getInt("width");

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			
			// Keeps the sized widget centred in the popup layout.
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.alignWithParent = true;
			
			mLayout.addView(mHostView, params);
			
		}catch(JSONException | NullPointerException e){
			setDefaultSize();
		}
	}
	
	/**
	 * Caps vertically resizable widgets at half the display height. For example, a 1920 px tall
	 * display gives a 960 px cap.
	 */
	private void setDefaultSize(){
		
		// Limit the height to half the display if the widget is vertically resizable
		Point point = Utils.getDisplayDimensions(this);
		int maxForcedHeight = point.y / 2;
		
		// RESIZE_BOTH is the horizontal and vertical flags together, so these two checks cover
		// every mode that allows vertical resizing.
		boolean isFullyResizable = (mAppWidgetInfo.resizeMode == AppWidgetProviderInfo.RESIZE_BOTH);
		boolean isVerticallyResizable = (mAppWidgetInfo.resizeMode == AppWidgetProviderInfo.RESIZE_VERTICAL);
		
		ViewGroup.LayoutParams layoutParams;
		
		if(isFullyResizable | isVerticallyResizable){
			
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, maxForcedHeight);
			mHostView.setLayoutParams(layoutParams);
		}else{
			
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mHostView.setLayoutParams(layoutParams);
		}
		
		mLayout.addView(mHostView);
		
		// If a widget is still larger than maxForcedHeight then override its parameters 
		if(mLayout.getHeight() > maxForcedHeight){
			
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, maxForcedHeight);
			mHostView.setLayoutParams(layoutParams);
		}
	}
}

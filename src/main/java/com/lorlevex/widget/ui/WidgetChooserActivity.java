package com.lorlevex.widget.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Toast;

import com.lorlevex.widget.R;
import com.lorlevex.widget.adapter.AppDisplayAdapter;
import com.lorlevex.widget.preference.PreferenceAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists installed applications so the user can link a widget to one of them. The flow is: pick an
 * app, pick a widget, run its configuration activity if it has one, then resize. The widget id and
 * size are then saved per package for PopWidgetsActivity.
 */
public class WidgetChooserActivity extends ActionBarActivity{

	/**
	 * The list of installed applications
	 */
	private List<ApplicationInfo> mApplicationInfoList = new ArrayList<ApplicationInfo>();

	/**
	 * The adapter which displays all applications
	 */
	private AppDisplayAdapter mWidgetAdapter;

	/**
	 * The number of the selected list position
	 */
	private int mPosition;

	/**
	 * Unique widget id which has to be saved for later references
	 */
	private int mWidgetId;

	/**
	 * Unique id for our widget host
	 */
	private static final int APPWIDGET_HOST_ID = 20;

	/**
	 * The manager for all existing widgets
	 */
	private AppWidgetManager mAppWidgetManager;

	/**
	 * The Host for the widgets (in order to have it on view again)
	 */
	private AppWidgetHost mAppWidgetHost;
	
	/**
	 * The preference accessor which saves and loads the widget data
	 */
	private PreferenceAccessor mPreferenceAccessor;

	/*
	 * Request codes for starting different activities
	 */

	private static final int REQUEST_PICK_APPWIDGET = 21;
	private static final int REQUEST_CREATE_APPWIDGET = 22;
	private static final int REQUEST_RESIZE = 23;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_chooser);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Set the widget manager and host, also the list items (get all installed applications)
		mAppWidgetManager = AppWidgetManager.getInstance(this);
		// Must match PopWidgetsActivity.APPWIDGET_HOST_ID so the popup can show the ids allocated
		// here.
		mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
		// Same preference file that PopWidgetsActivity reads.
		mPreferenceAccessor = new PreferenceAccessor(this, "widgetconf");

		ListView listView = (ListView) findViewById(R.id.list_widgetchoser);
		mApplicationInfoList = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		mWidgetAdapter = new AppDisplayAdapter(mApplicationInfoList, getApplicationContext());
		listView.setAdapter(mWidgetAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The adapter may be filtered by the search box, so position refers to the
				// filtered list. Matching by equality maps it back to an index in the full list.
				for(int i = 0; i < mApplicationInfoList.size(); i++){
					if(mApplicationInfoList.get(i).equals(mWidgetAdapter.getItem(position))){
						mPosition = i;
						showChooserDialog();
					}
				}
			}
		});
	}

	/**
	 * Shows an alert to explain the functionality of the widget-tab
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start until the intro flag is saved.
		showIntroDialog();
	}
	
	void selectWidget(){

		// A fresh id is allocated for each pick and kept in mWidgetId. If the picker or
		// configuration activity cancels, onActivityResult releases the id it returns, or this one.
		int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
		mWidgetId = appWidgetId;
		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Empty lists add no custom entries to the widget picker.
		addEmptyData(pickIntent);
		startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);	
	}
	
	void addEmptyData(Intent pickIntent){
		// Adds empty custom info and custom extras lists to the pick intent
		
		ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
		pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
		ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
		pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// If a selected widget was successfully confirmed by the user
		if (resultCode == RESULT_OK) {
			
			// start the widget configuration
			if(requestCode == REQUEST_PICK_APPWIDGET){
				
				configureWidget(data);
			
			// now resize the widget before it will be rembered in shared prefs
			}else if(requestCode == REQUEST_CREATE_APPWIDGET){
				
				// The configuration activity reports the id it configured. It replaces the id kept
				// from the pick.
				mWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
				Intent intent = new Intent(this, WidgetResizeActivity.class);
				intent.putExtra(WidgetResizeActivity.WIDGET_ID, mWidgetId);
				startActivityForResult(intent, REQUEST_RESIZE);
				
			}else if(requestCode == REQUEST_RESIZE){
								
				// Save all configuration informations into the preferences
				String packageName = mApplicationInfoList.get(mPosition).packageName;
				
				// save the widgetId to display the select widget
				saveIdInPreferences(mWidgetId, packageName);
				
				// save the size as json string
				PreferenceAccessor widgetPreferenceAccessor = new PreferenceAccessor(this, "widgetconf");
				// PopWidgetsActivity.setSize parses this JSON string later.
				widgetPreferenceAccessor.putString("widget_size" + packageName, data.getStringExtra(WidgetResizeActivity.JSON_RESULT));
				
			}
			
		} else if (resultCode == RESULT_CANCELED) {
			
			// Delete all new unused widget ids
			int appWidgetId = data == null ? mWidgetId : data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
	                    -1);
			
	            // -1 is the fallback when no id came back, so there is nothing to release.
	            if (appWidgetId != -1) {
	                mAppWidgetHost.deleteAppWidgetId(appWidgetId);
	            }
		}
	}

	private void configureWidget(Intent data){
		
		// Id of the widget the user picked; it is kept for the resize and save steps.
		mWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(mWidgetId);
		
		// if a configuration activity is available for that particular widget then start it
		if (appWidgetInfo.configure != null) {
					
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intent.setComponent(appWidgetInfo.configure);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
			startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
		}else{
			
			Intent intent = new Intent(this, WidgetResizeActivity.class);
			intent.putExtra(WidgetResizeActivity.WIDGET_ID, mWidgetId);
			startActivityForResult(intent, REQUEST_RESIZE);
		}
		
	}
	
	private void saveIdInPreferences(int widgetId, String packageName){
		
		// Overwrites any widget id already stored for this package.
		mPreferenceAccessor.putInt("widget" + packageName, widgetId);

		Toast.makeText(getApplicationContext(), getResources().getString(R.string.widget_configured), Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * Shows a dialog which asks the user to add a widget or to clear the current one
	 */
	public void showChooserDialog() {

		// The alert builder which will display the dialog
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

		// Dialog can be dismissed 
		alertBuilder.setCancelable(true);

		// The look of the builder (title, message, buttons...)
		alertBuilder.setTitle(getResources().getString(R.string.add_widget));
		alertBuilder.setMessage(getResources().getString(R.string.choose_widget_or_dismiss));

		alertBuilder.setPositiveButton(getResources().getString(R.string.add_widget), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id){
				selectWidget();
			}
		});

		alertBuilder.setNegativeButton(getResources().getString(R.string.clear_widget), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				// Removing the id makes PopWidgetsActivity find no widget for this package. The id
				// is released from the host and the stored size goes with it.
				String packageName = mApplicationInfoList.get(mPosition).packageName;
				int widgetId = mPreferenceAccessor.getInt("widget" + packageName);
				if (widgetId != PreferenceAccessor.VALUE_NOT_FOUND) {
					mAppWidgetHost.deleteAppWidgetId(widgetId);
				}
				mPreferenceAccessor.remove("widget" + packageName);
				mPreferenceAccessor.remove("widget_size" + packageName);
			}
		});

		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return inflateSearchMenu(this, menu, mWidgetAdapter) && super.onCreateOptionsMenu(menu);
	}

	/**
	 * Inflates search_menu into the activity's menu; its search view filters adapter by app name.
	 * Returns false when there is no search view, which keeps the menu from being shown.
	 */
	static boolean inflateSearchMenu(Activity activity, Menu menu, final Filterable adapter) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		activity.getMenuInflater().inflate(R.menu.search_menu, menu);

		MenuItem item = menu.findItem(R.id.action_search);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		// Returning false keeps the menu from being shown.
		if (searchView == null) {
			return false;
		}
		searchView.setQueryHint(activity.getResources().getString(R.string.search_for_app));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String prefixFilter) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String prefixFilter) {

				// Filtering changes adapter positions; onItemClick maps them back to the full
				// list.
				adapter.getFilter().filter(prefixFilter);
				return true;
			}
		});

		return true;
	}
	
	public void showIntroDialog(){

		// The flag is set only by the OK button. Dismissing the dialog any other way shows it
		// again on the next start.
		if(!mPreferenceAccessor.getBoolean("intro_widget_detail", false)){

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(getResources().getString(R.string.widget_introduction));
			alertDialogBuilder.setTitle(R.string.advise);
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id){
					mPreferenceAccessor.putBoolean("intro_widget_detail", true);
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
}

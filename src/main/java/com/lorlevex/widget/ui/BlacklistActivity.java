package com.lorlevex.widget.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lorlevex.widget.R;
import com.lorlevex.widget.adapter.BlacklistAdapter;
import com.lorlevex.widget.preference.PreferenceAccessor;

import java.util.List;

/**
 * Lists the installed applications; a tap flips the app's flag in "blacklist_preferences", so
 * NotificationService shows no heads-up card for it. The search view filters the list by label.
 */
public class BlacklistActivity extends ActionBarActivity {

	/**
	 * The adapter which displays the applications, filtered by the search view
	 */
	protected BlacklistAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_chooser);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ListView listView = (ListView) findViewById(R.id.list_widgetchoser);
		mAdapter = createAdapter(getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA));
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item at a filtered position is the app shown in that row.
				onApplicationClick(view, (ApplicationInfo) mAdapter.getItem(position));
			}
		});
	}

	protected BlacklistAdapter createAdapter(List<ApplicationInfo> applications) {
		return new BlacklistAdapter(applications, getApplicationContext());
	}

	protected void onApplicationClick(View row, ApplicationInfo application) {
		PreferenceAccessor blacklist = new PreferenceAccessor(this, PreferenceAccessor.BLACKLIST_PREFERENCES);
		String key = PreferenceAccessor.CHECKBOX_KEY + application.packageName;
		boolean blacklisted = !blacklist.getBoolean(key, false);
		blacklist.putBoolean(key, blacklisted);
		((CheckBox) row.findViewById(R.id.checkBox_blacklist)).setChecked(blacklisted);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return WidgetChooserActivity.inflateSearchMenu(this, menu, mAdapter) && super.onCreateOptionsMenu(menu);
	}
}

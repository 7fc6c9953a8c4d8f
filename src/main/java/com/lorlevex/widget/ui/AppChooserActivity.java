package com.lorlevex.widget.ui;

import android.content.pm.ApplicationInfo;
import android.view.View;

import com.lorlevex.widget.adapter.AppDisplayAdapter;
import com.lorlevex.widget.adapter.BlacklistAdapter;
import com.lorlevex.widget.preference.PreferenceAccessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the launchable app for the floating menu slot given by the "arc_position"
 * extra. The choice is stored in "launchable__apps", replacing any app at that slot; the result
 * is RESULT_OK, and back leaves RESULT_CANCELED.
 */
public class AppChooserActivity extends BlacklistActivity {

	@Override
	protected BlacklistAdapter createAdapter(List<ApplicationInfo> applications) {
		// Only apps that FloatingMenu can start are listed.
		List<ApplicationInfo> launchable = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo application : applications) {
			if (getPackageManager().getLaunchIntentForPackage(application.packageName) != null) {
				launchable.add(application);
			}
		}
		return new AppDisplayAdapter(launchable, getApplicationContext());
	}

	@Override
	protected void onApplicationClick(View row, ApplicationInfo application) {
		int position = getIntent().getIntExtra("arc_position", 0);
		PreferenceAccessor accessor = new PreferenceAccessor(this);
		JSONArray launchables = new JSONArray();
		try {
			JSONArray stored = new JSONArray(accessor.getString(PreferenceAccessor.LAUNCHABLE_APPS));
			for (int i = 0; i < stored.length(); i++) {
				if (stored.getJSONObject(i).getInt("arc_position") != position) {
					launchables.put(stored.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			// an empty or unparsable value holds no apps, as FloatingMenu reads it
		}
		try {
			launchables.put(new JSONObject().put("arc_position", position).put("package_name", application.packageName));
		} catch (JSONException e) {
			return;
		}
		accessor.putString(PreferenceAccessor.LAUNCHABLE_APPS, launchables.toString());
		setResult(RESULT_OK);
		finish();
	}
}

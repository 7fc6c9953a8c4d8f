/*
 * Backs a list of installed apps, each row showing the label and icon loaded from the
 * PackageManager. Each row's checkbox state is read from the "blacklist_preferences" store under
 * "checkbox_key" plus the package name, and the adapter only reads it, never writes it. The filter
 * copies the full list on its first run, then narrows the displayed list to apps whose label
 * starts with the typed text, ignoring case. publishResults swaps in that list and redraws.
 */
package com.lorlevex.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevex.widget.R;
import com.lorlevex.widget.preference.PreferenceAccessor;

import java.util.ArrayList;
import java.util.List;

public class BlacklistAdapter extends BaseAdapter implements Filterable {
	
	private LayoutInflater mLayoutInflater;
	private PackageManager mPackageManager;
	private List<ApplicationInfo> mDisplayedValues;
	private PreferenceAccessor mPreferenceAccessor;
	/**
	 * Holds the full, unfiltered list. It stays null until the first filtering run copies
	 * mDisplayedValues into it, so the copy reflects whatever was displayed at that moment.
	 */
	private ArrayList<ApplicationInfo> mOriginalValues;
	
	public BlacklistAdapter(List<ApplicationInfo> applicationInfoList, Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mPackageManager = context.getPackageManager();
		mPreferenceAccessor = new PreferenceAccessor(context, "blacklist_preferences");
		// The caller's list is kept by reference, not copied, until a filter result replaces it.
		mDisplayedValues = applicationInfoList;
    }

	@Override
	public int getCount() {
		return mDisplayedValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mDisplayedValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the currently displayed list, so the same app gets a different
		// id once a filter narrows the list.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		// A new row inflates the layout once and caches its child views in a tag. A recycled row
		// reuses that tag, skipping the findViewById lookups.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.blacklist_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.blacklist_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.blacklist_icon);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_blacklist);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ApplicationInfo item = mDisplayedValues.get(position);
		String label = (String) item.loadLabel(mPackageManager);
		Drawable icon = item.loadIcon(mPackageManager);
		
		if(icon != null && label != null) {
			holder.icon.setImageDrawable(icon);
			holder.name.setText(label);
		}

		// For package "com.example.app" the key is "checkbox_keycom.example.app". An app with no
		// stored value shows unchecked.
		holder.checkBox.setChecked(mPreferenceAccessor.getBoolean("checkbox_key" + item.packageName, false));
		
		return convertView;
	}

	public Filter getFilter() {
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mDisplayedValues = (ArrayList<ApplicationInfo>)results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();   
				List<ApplicationInfo> FilteredArrList = new ArrayList<>();

				// The snapshot is taken once and reused by later runs, so every constraint is
				// matched against the full list, not the previous result.
				if (mOriginalValues == null) {
					mOriginalValues = new ArrayList<>(mDisplayedValues); // saves the original data in mOriginalValues
				}

				/********
				 * 
				 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
				 *  else does the Filtering and returns FilteredArrList(Filtered) 
				 *
				 ********/
				if (constraint == null || constraint.length() == 0) {
					// An empty or null constraint restores the full list.
					results.count = mOriginalValues.size();
					results.values = mOriginalValues;
				} else {
					// For example, typing "Ca" becomes "ca". This matches "Camera" but not "My
					// Camera", because only the start of the label is compared.
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < mOriginalValues.size(); i++) {
						String data = (String) mOriginalValues.get(i).loadLabel(mPackageManager);
						if (data.toLowerCase().startsWith(constraint.toString()))  {
							FilteredArrList.add(mOriginalValues.get(i));
						}
					}

					results.count = FilteredArrList.size();
					results.values = FilteredArrList;
				}
				return results;
			}
		};
	}
	
	private class ViewHolder {
		CheckBox checkBox;
		TextView name;
		ImageView icon;
	}
}

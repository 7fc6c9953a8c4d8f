/*
 * Shows installed apps using the parent adapter's rows, but hides each row's checkbox after the
 * parent has built it, so the list only displays apps and lets a caller use a row click for
 * choosing.
 */
package com.lorlevex.widget.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;

import com.lorlevex.widget.R;

import java.util.List;

/**
 * Lists apps with icon and label like BlacklistAdapter, without the checkbox.
 */
public class AppDisplayAdapter extends BlacklistAdapter {

	public AppDisplayAdapter(List<ApplicationInfo> applicationInfoList, Context context) {
		super(applicationInfoList, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Hidden on every call, recycled rows included, after the parent has filled the row.
		view.findViewById(R.id.checkBox_blacklist).setVisibility(View.GONE);
		return view;
	}
}

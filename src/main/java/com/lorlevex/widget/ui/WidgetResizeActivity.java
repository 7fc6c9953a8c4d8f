/*
 * Lets the user size a widget, whose id arrives in the WIDGET_ID extra, before the caller stores
 * it. onCreate cancels when the id is missing; otherwise createWidget binds a host view for that
 * id and places it in a ResizableLayout bounded by the provider's minimum size. The commit button
 * returns the string form of the layout's dimensions under JSON_RESULT with RESULT_OK. On first
 * use the button stays hidden until the layout's control introduction finishes.
 */
package com.lorlevex.widget.ui;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.lorlevex.widget.R;
import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.views.ResizableLayout;

public class WidgetResizeActivity extends ActionBarActivity {

	/**
	 * The id of the intent parameter which contains the widget id
	 */
	public static final String WIDGET_ID = "widget_id";

	/**
	 * The result json object consists of height and width for the current widget
	 */
	public static final String JSON_RESULT = "json_result";

	/**
	 * The layout which will be resized
	 */
	private ResizableLayout mResizableLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_resize);

		// A missing extra yields -1, so the caller gets RESULT_CANCELED with no result data.
		int widgetId = getIntent().getIntExtra(WIDGET_ID, -1);
		if(widgetId == -1){	
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		mResizableLayout = (ResizableLayout) findViewById(R.id.resizable_layout);
		createWidget(widgetId);

		findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// PopWidgetsActivity.setSize later reads this string as JSON with "height" and
				// "width" keys, falling back to its default size if parsing fails.
				String dimensions = mResizableLayout.getDimensions().toString();
				Intent intent = new Intent();
				intent.putExtra(JSON_RESULT, dimensions);
				setResult(RESULT_OK, intent);
				finish();
			}
		});		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_widget_resize, menu);
		return true;
	}

	public void createWidget(int widgetId) {

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		// Uses the same host id that WidgetChooserActivity allocated the widget id under.
		AppWidgetHost appWidgetHost = new AppWidgetHost(this, PopWidgetsActivity.APPWIDGET_HOST_ID);
		AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);

		AppWidgetHostView hostView = appWidgetHost.createView(this, widgetId, appWidgetInfo);
		hostView.setAppWidget(widgetId, appWidgetInfo);

		// Set the minimum height and width for the resizeable layout
		mResizableLayout.setMinHeight(appWidgetInfo.minHeight);
		mResizableLayout.setMinWidth(appWidgetInfo.minWidth);

		mResizableLayout.addResizableView(hostView);

		final PreferenceAccessor accessor = new PreferenceAccessor(this);

		if(!accessor.getBoolean("intro_resize", false)){

			final Button button_finished = (Button) findViewById(R.id.btn_commit);
			button_finished.setVisibility(View.INVISIBLE);

			mResizableLayout.introduceControls(this, button_finished, new ResizableLayout.IntroductionFinishedListener() {

				@Override
				public void OnIntroductionFinished() {

					button_finished.setVisibility(View.VISIBLE);
					// The flag is set only here, so an unfinished introduction is shown again next
					// time.
					accessor.putBoolean("intro_resize", true);	
				}
			});
		}
	}
}

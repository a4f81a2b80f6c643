/*
 * Shows current weather and five dated forecasts, requested for the latitude and longitude extras.
 * onCreate either redraws forecasts retained across a configuration change or starts
 * WeatherForecastTask for the coordinates. showForecasts fills six fixed slots from list positions
 * 0 to 5. Each slot gets an icon and a text from describeForecast, which joins only the values
 * present. The forecasts list is handed to the next instance on a configuration change. The
 * ViewAnimator switches between the progress and forecast layouts through methods that post to the
 * UI thread.
 */
package com.evnevo.travel.bulgaria;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evnevo.travel.bulgaria.model.WeatherForecast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Weather forecast activity
 * 
 */
public class WeatherForecastActivity extends ExtendedActionBarActivity {

	ViewAnimator animator;
	/**
	 * Starts empty, so a configuration change before results arrive retains an empty list, which
	 * onCreate treats as nothing to restore.
	 */
	ArrayList forecasts = new ArrayList(); // the results

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_forecast);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
		actionBar.setTitle(R.string.action_title_weather);

		animator = (ViewAnimator) findViewById(R.id.viewAnimator);

		// After a configuration change the retained forecasts are shown and no request is made;
		// none retained (the forecast was still loading) are requested again.
		final WeatherRetainedState holder = (WeatherRetainedState) getLastCustomNonConfigurationInstance();
		if (holder != null && !holder.results.isEmpty()) {
			forecasts = holder.results;
			showForecasts(forecasts);
			showForecastLayout();
		}
		else {
			final Bundle extras = getIntent().getExtras();
			// Bundle.getDouble returns 0.0 for a missing coordinate.
			double latitude = extras.getDouble("latitude");
			double longitude = extras.getDouble("longitude");
			showForecastLayout();
			new WeatherForecastTask(this, latitude, longitude).execute(new Void[0]);
		}
	}

	/**
	 * On retain custom instance state.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		WeatherRetainedState holder = new WeatherRetainedState();
		// The list itself is handed on, so the next instance shares the same object.
		holder.results = forecasts;
		return holder;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_weather_forecast_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressLint("SimpleDateFormat")
	protected final void showForecasts(ArrayList forecasts) {
		// forecasts must hold at least six entries. Slot 0 is titled as the current weather, and
		// slots 1 to 5 by their own dates, formatted as day, full month name and year in the
		// default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
		((TextView)findViewById(R.id.txtWeatherTitle0)).setText(getString(R.string.weather_current));
		((ImageView)findViewById(R.id.imgWeather0)).setImageBitmap(((WeatherForecast)forecasts.get(0)).getIcon());
		((TextView)findViewById(R.id.txtWeather0)).setText(describeForecast(((WeatherForecast)forecasts.get(0))));
		((TextView)findViewById(R.id.txtWeatherTitle1)).setText(sdf.format(((WeatherForecast)forecasts.get(1)).getDate()));
		((ImageView)findViewById(R.id.imgWeather1)).setImageBitmap(((WeatherForecast)forecasts.get(1)).getIcon());
		((TextView)findViewById(R.id.txtWeather1)).setText(describeForecast(((WeatherForecast)forecasts.get(1))));
		((TextView)findViewById(R.id.txtWeatherTitle2)).setText(sdf.format(((WeatherForecast)forecasts.get(2)).getDate()));
		((ImageView)findViewById(R.id.imgWeather2)).setImageBitmap(((WeatherForecast)forecasts.get(2)).getIcon());
		((TextView)findViewById(R.id.txtWeather2)).setText(describeForecast(((WeatherForecast)forecasts.get(2))));
		((TextView)findViewById(R.id.txtWeatherTitle3)).setText(sdf.format(((WeatherForecast)forecasts.get(3)).getDate()));
		((ImageView)findViewById(R.id.imgWeather3)).setImageBitmap(((WeatherForecast)forecasts.get(3)).getIcon());
		((TextView)findViewById(R.id.txtWeather3)).setText(describeForecast(((WeatherForecast)forecasts.get(3))));
		((TextView)findViewById(R.id.txtWeatherTitle4)).setText(sdf.format(((WeatherForecast)forecasts.get(4)).getDate()));
		((ImageView)findViewById(R.id.imgWeather4)).setImageBitmap(((WeatherForecast)forecasts.get(4)).getIcon());
		((TextView)findViewById(R.id.txtWeather4)).setText(describeForecast(((WeatherForecast)forecasts.get(4))));
		((TextView)findViewById(R.id.txtWeatherTitle5)).setText(sdf.format(((WeatherForecast)forecasts.get(5)).getDate()));
		((ImageView)findViewById(R.id.imgWeather5)).setImageBitmap(((WeatherForecast)forecasts.get(5)).getIcon());
		((TextView)findViewById(R.id.txtWeather5)).setText(describeForecast(((WeatherForecast)forecasts.get(5))));
	}
	
	/**
	 * Integer.MAX_VALUE and Double.MAX_VALUE mark missing values, and each missing part is left
	 * out.
	 */
	private String describeForecast(WeatherForecast forecast) {
		// Parts are appended back to back with no separator added here, and trim removes
		// whitespace at both ends of the joined text. For example, with no temperature but a min
		// of 12 and a max of 20, the text starts with the range part.
		StringBuffer msg = new StringBuffer(256);
		int temp = forecast.getTemperature();
		if(temp != Integer.MAX_VALUE)
			msg.append(String.format(getString(R.string.weather_temperature), temp));
		int temp_min = forecast.getMinTemperature();
		int temp_max = forecast.getMaxTemperature();
		// The range appears only when both ends are present; one missing end hides the whole
		// range.
		if(temp_min != Integer.MAX_VALUE && temp_max != Integer.MAX_VALUE)
			msg.append(String.format(getString(R.string.weather_temperature_range), temp_min, temp_max));
		double rain = forecast.getPrecipitationMm();
		if(rain != Double.MAX_VALUE)
			msg.append(String.format(getString(R.string.weather_precipitation), rain));
		double speed = forecast.getWindSpeed();
		if(speed != Double.MAX_VALUE) {
			msg.append(String.format(getString(R.string.weather_wind), speed));
			// The wind direction is added only along with a wind speed, and only when it is not
			// null.
			String direction = forecast.getWindDirectionDesc();
			if(direction != null)
				msg.append(String.format(getString(R.string.weather_wind_direction), direction));
		}
		return msg.toString().trim();
	}
	
	/**
	 * Show the progress animation.
	 */
	protected final void showProgress() {
		// runOnUiThread lets a background task call this. The animator shows whichever child is
		// the progress layout.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = findViewById(R.id.progressBarIndeterminateLayout);
				int index = animator.indexOfChild(view);
				animator.setDisplayedChild(index);
			}
		});
	}

	/**
	 * Show the forecast info.
	 */
	protected final void showForecastLayout() {
		// Same child lookup as showProgress, but for the forecast layout.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = findViewById(R.id.weatherForecastLayout);
				int index = animator.indexOfChild(view);
				animator.setDisplayedChild(index);
			}
		});
	}
}

/*
 * Fetches a weather forecast list for one coordinate pair and delivers it to
 * WeatherForecastActivity. The coordinates are fixed at construction; doInBackground delegates to
 * loadForecast, which logs analytics, checks the cache and connectivity, downloads, and parses the
 * "Forecast" array into WeatherForecast items with decoded icon bitmaps. Any exception makes the
 * whole result null, which onPostExecute shows as a weather error; otherwise the activity's
 * forecasts list is replaced and displayed.
 */
package com.evnevo.travel.bulgaria;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.evnevo.travel.bulgaria.AnalyticsFields.AnalyticsCategory;
import com.evnevo.travel.bulgaria.errors.ErrorInternetActivity;
import com.evnevo.travel.bulgaria.model.ApiClient;
import com.evnevo.travel.bulgaria.model.WeatherForecast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zz.android.lib.utils.Base64;

/**
 * AsyncTask used for getting weather forecast
 */
final class WeatherForecastTask extends AsyncTask<Void, Void, List<WeatherForecast>> {

    /**
     * Start at 0.0 but the only constructor overwrites both before the task can run.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    final WeatherForecastActivity activity;
    
    public WeatherForecastTask(final WeatherForecastActivity activity, double lat, double lng) {
        super();
        this.activity = activity;
        latitude = lat;
        longitude = lng;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
    }

    @Override
    protected List<WeatherForecast> doInBackground(Void... params) {
        return loadForecast();
    }

    @Override
    protected void onPostExecute(List<WeatherForecast> result) {
        this.activity.hideProgress();
        if (result == null) {
            this.activity.showMessage(this.activity.getString(R.string.error_no_weather));
        } else {
            // Clearing before adding replaces rather than appends to the list the activity keeps,
            // so running the task again does not duplicate entries.
            this.activity.forecasts.clear();
            this.activity.forecasts.addAll(result);
            this.activity.showForecasts(this.activity.forecasts);
            this.activity.showForecastLayout();
        }
    }

    private List<WeatherForecast> loadForecast() {
        // Both events are sent at the start of every load, before the outcome is known, so they
        // count attempts rather than successes.
        FlurryAgent.logEvent("WEATHER_FORECAST");
        EasyTracker tracker = EasyTracker.getInstance(this.activity);
        tracker.send(MapBuilder.createEvent(AnalyticsCategory.WEATHER_FORECAST, "Weather Forecast", null, null)
                .build());
        List<WeatherForecast> forecast = new ArrayList<WeatherForecast>();
        try {
            ApiClient api = new ApiClient(this.activity.getApplicationContext());
            // On a cache miss the network must be available; otherwise the task redirects to
            // ErrorInternetActivity, finishes the activity, cancels and returns null.
            if (!api.isCached(7, latitude, longitude)) {
                if (!this.activity.isNetworkAvailable()) {
                    Intent i = new Intent(activity, ErrorInternetActivity.class);
                    this.activity.startActivity(i);
                    this.activity.finish();
                    cancel(true);
                    return null;
                }
                this.activity.notifyDownloading();
            }
            JSONObject json = api.getWeatherForecast(latitude, longitude);
            if (isCancelled()) {
                return null;
            }
            
            JSONArray data = json.getJSONArray("Forecast");
            JSONObject dataItem;
            WeatherForecast forecastItem;
            // Dates use the pattern yyyy-MM-dd in the device's default time zone; a value that
            // does not match throws and fails the whole forecast.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            int length = data.length();
            for (int i = 0; i < length; i++) {
                dataItem = data.getJSONObject(i);
                
                forecastItem = new WeatherForecast();
                
                forecastItem.setDate(dataItem.isNull("Date") ? null : dateFormat.parse(dataItem.getString("Date")));
                // Missing numeric fields are stored as Integer.MAX_VALUE or Double.MAX_VALUE
                // rather than 0, so a real zero reading stays distinct from absent data; missing
                // text and dates become null.
                forecastItem.setTemperature(dataItem.isNull("Temperature") ? Integer.MAX_VALUE : dataItem.getInt("Temperature"));
                forecastItem.setWindSpeed(dataItem.isNull("WindSpeed") ? Double.MAX_VALUE : dataItem.getDouble("WindSpeed"));
                forecastItem.setWindDirectionDesc(dataItem.isNull("WindDirectionDesc") ? null : dataItem.getString("WindDirectionDesc"));
                forecastItem.setWindDirectionDegrees(dataItem.isNull("WindDirectionDegrees") ? Integer.MAX_VALUE : dataItem.getInt("WindDirectionDegrees"));
                
                forecastItem.setPressure(dataItem.isNull("Pressure") ? Integer.MAX_VALUE : dataItem.getInt("Pressure"));
                forecastItem.setPrecipitationMm(dataItem.isNull("PrecipitationMM") ? Double.MAX_VALUE : dataItem.getDouble("PrecipitationMM"));
                forecastItem.setHumidity(dataItem.isNull("Humidity") ? Integer.MAX_VALUE : dataItem.getInt("Humidity"));
                forecastItem.setDescription(dataItem.isNull("Description") ? null : dataItem.getString("Description"));
                forecastItem.setMinTemperature(dataItem.isNull("MinTemperature") ? Integer.MAX_VALUE : dataItem.getInt("MinTemperature"));
                forecastItem.setMaxTemperature(dataItem.isNull("MaxTemperature") ? Integer.MAX_VALUE : dataItem.getInt("MaxTemperature"));
                
                // IconBase64 is read without an isNull check, so an entry lacking it throws and
                // the method returns null, while bytes BitmapFactory cannot decode just leave the
                // icon null.
                byte[] imgBytes = Base64.decode(dataItem.getString("IconBase64"));
                forecastItem.setIcon(BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length));
                forecast.add(forecastItem);
            }
        } catch (Exception ex) {
            MyApplication.logException(ex);
            return null;
        }
        
        return forecast;
    }
}

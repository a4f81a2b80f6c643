/*
 * Applies location messages to the directions activity. The code read from msg.what picks one
 * action: store the Location carried in msg.obj as the activity's currentLocation and fill in the
 * location labels, only store it, show an error, or start a DirectionsTask toward the activity's
 * destination. The handler writes the activity's currentLocation and directionsTask fields
 * directly. It looks views up by id, so it assumes the activity's layout is in place when a
 * message arrives.
 */
package com.evnevo.travel.bulgaria;

import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import zz.android.lib.LocationTracker;

/**
 * Processes location updates.
 */
final class LocationHandler extends Handler {
	/**
	 * The reference to the calling activity.
	 */
	final MapQuestDirectionsActivity activity;
	
	LocationHandler(MapQuestDirectionsActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch ( msg.what ) { 
		case 1000000:
			activity.currentLocation = (Location)msg.obj;
			
			// Display location information.
			TextView tvLatitudeValue;
			TextView tvLongitudeValue;
			TextView tvAccuracyValue;
			TextView tvTimeValue;
			
			// Display the time only if the location is from the current year.
			// Get the current date.
			Calendar calendar = Calendar.getInstance();
			
			// Get the current year.
			int currentYear = calendar.get(Calendar.YEAR);
			
			// Get the location reception year.
			int locationYear;
			
			String formattedTime;
			
			// The calendar is reset to the fix time in milliseconds, so the same instance now
			// gives the fix year and, below, its hour and minute.
			calendar.setTime(new Date(activity.currentLocation.getTime()));
			locationYear = calendar.get(Calendar.YEAR);
			
			// A fix from an earlier year shows 00:00. A fix at 9:05 this year shows 09:05, because
			// %02d pads each field to two digits.
			if(currentYear - locationYear == 0) {
				formattedTime =
								String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) +
								":" +
								String.format("%02d", calendar.get(Calendar.MINUTE));
			}
			else {
				formattedTime = "00:00";
			}
			
			// Each label gets a format string from resources, fills it with the raw value, and
			// becomes visible only after its text is set.
			tvLatitudeValue = (TextView)activity.findViewById(R.id.tvLatitudeValue);
			tvLatitudeValue.setText(
					String.format(
						activity.getString(R.string.location_found_latitude_value),
						activity.currentLocation.getLatitude()));
			tvLatitudeValue.setVisibility(View.VISIBLE);
			
			tvLongitudeValue = (TextView)activity.findViewById(R.id.tvLongitudeValue);
			tvLongitudeValue.setText(
					String.format(
						activity.getString(R.string.location_found_longitude_value),
						activity.currentLocation.getLongitude()));
			tvLongitudeValue.setVisibility(View.VISIBLE);
			
			tvAccuracyValue = (TextView)activity.findViewById(R.id.tvAccuracyValue);
			tvAccuracyValue.setText(
					String.format(
						activity.getString(R.string.location_found_accuracy_value),
						activity.currentLocation.getAccuracy()));
			tvAccuracyValue.setVisibility(View.VISIBLE);
			
			tvTimeValue = (TextView)activity.findViewById(R.id.tvTimeValue);
			tvTimeValue.setText(
					String.format(
							activity.getString(R.string.location_found_time_value),
							formattedTime));
			tvTimeValue.setVisibility(View.VISIBLE);
			
			// The isEnabled check means the button is enabled and given its listener only once, on
			// the first update. Later updates leave it as it is.
			Button btnCurrentLocation = (Button)activity.findViewById(R.id.btnCurrentLocation);
			
			// Enable the button once a location is known.
			if(activity.currentLocation != null && !btnCurrentLocation.isEnabled()) {
				btnCurrentLocation.setEnabled(true);
				btnCurrentLocation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking the button asks LocationTracker to stop tracking.
						LocationTracker.requestStop();
					}
				});
			}
			break;
		case 1000001:
			// The location is stored without updating any label.
			activity.currentLocation = (Location)msg.obj;
			break;
		case 1000002:
			activity.showLocationError(activity.getString(R.string.error_location_no_provider));
			break;
		case 1000003:
			activity.currentLocation = (Location)msg.obj;
			
			// arg1 carries a flag. When it is 0 and the fix came from a provider other than GPS, a
			// long warning is shown before the directions are fetched.
			int stopRequested = msg.arg1;

			// If the location is found, fetch the directions.
			if ( activity.currentLocation != null ) {
				// Warn when the location did not come from GPS.
				if ( stopRequested == 0 ) {
					if ( !activity.currentLocation.getProvider().equals(LocationManager.GPS_PROVIDER) ) {
						// Toast the message.
						activity.showMessage(activity.getString(R.string.error_location_not_precise), Toast.LENGTH_LONG);
					}
				}
				
				// The task is kept on the activity and run with the current location first and the
				// destination second.
				activity.directionsTask =
					new DirectionsTask(
							activity,
							activity.routeType);
				activity.directionsTask.execute(new Location[]{activity.currentLocation, activity.destination});
			}
			else {
				// A null location means no directions are requested, and an error is shown
				// instead.
				activity.showError(activity.getString(R.string.error_location_unretrievable));
			}
			break;
		case 1000004:
			activity.showError(activity.getString(R.string.error_location_timer_not_started));
			break;
		default:
			// Do nothing.
			break;
		}
	}
	
}

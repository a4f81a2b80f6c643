package zz.android.lib.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Listens to every enabled location provider while started and sends each fix as the sticky
 * broadcast "zz.android.lib.location.NEW_LOCATION" with the Location in the extra
 * "zz.android.lib.location.EXTRA_LOCATION". When no provider is enabled it sends the plain
 * broadcast "zz.android.lib.location.PROVIDERS_DISABLED" instead. Updates stop when the service is
 * destroyed.
 */
public class LocationService extends Service implements LocationListener {

	private final LocationBinder binder = new LocationBinder( this );

	private LocationManager locationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		boolean requested = false;
		// Requesting again with the same listener replaces the earlier request. The passive
		// provider only repeats fixes of the others, so it does not count as enabled.
		for ( String provider : locationManager.getProviders( true ) ) {
			if ( !LocationManager.PASSIVE_PROVIDER.equals( provider ) ) {
				locationManager.requestLocationUpdates( provider, 0, 0, this );
				requested = true;
			}
		}
		if ( !requested ) {
			sendBroadcast( new Intent( "zz.android.lib.location.PROVIDERS_DISABLED" ) );
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind( Intent intent ) {
		return binder;
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates( this );
		super.onDestroy();
	}

	@Override
	public void onLocationChanged( Location location ) {
		final Intent broadcast = new Intent( "zz.android.lib.location.NEW_LOCATION" );
		broadcast.putExtra( "zz.android.lib.location.EXTRA_LOCATION", location );
		sendStickyBroadcast( broadcast );
	}

	/*
	 * The three callbacks below are abstract in LocationListener before API 30, so they are
	 * written out. Only fixes are broadcast; provider changes are seen on the next start.
	 */

	@Override
	public void onStatusChanged( String provider, int status, Bundle extras ) {
	}

	@Override
	public void onProviderEnabled( String provider ) {
	}

	@Override
	public void onProviderDisabled( String provider ) {
	}
}

package com.evnevo.travel.bulgaria;

import android.widget.Toast;

import com.android.vending.licensing.j;
import com.android.vending.licensing.k;

/**
 * Callback for results of the license check started by the LicenseCheck activity.
 */
final class LicenseCallback implements j {
	/**
	 * The activity that started the license check.
	 */
	final LicenseCheck licenseCheck;
	
	/**
	 * Constructor.
	 * @param licenseCheck The activity that started the license check.
	 */
	LicenseCallback(LicenseCheck licenseCheck) {
		this.licenseCheck = licenseCheck;
	}
	
    @Override
	public void a() {
    	// Every callback does nothing once the activity is finishing, so a late result cannot show
    	// a dialog or finish it again.
    	if ( !licenseCheck.isFinishing() ) {
    		LicenseCheck.finishCheck(licenseCheck);
    	}
	}
	
    @Override
	public void b() {
    	if ( !licenseCheck.isFinishing() ) {
    		licenseCheck.showDialog(0);
    	}
	}
	
    @Override
	public void a(final k errorCode) {
    	if ( !licenseCheck.isFinishing() ) {
    		// The toast is posted to the UI thread, so this callback may arrive on another thread.
    		// finishCheck runs immediately, before the toast is shown.
    		licenseCheck.runOnUiThread(new Runnable() {
    	    	@Override
    	    	public void run() {
	    	        String result = "ErrorActivity: " + errorCode.name();
	    	        Toast.makeText(licenseCheck.getApplicationContext(), result, Toast.LENGTH_SHORT).show();
    	    	}
    	    });
    		LicenseCheck.finishCheck(licenseCheck);
    	}
	}
}

/*
 * Starts ACRA crash reporting when the app process is created; the annotation configures it to
 * send reports silently to a form URI.
 */
package com.evnevo.travel.bulgaria;

import zz.android.lib.ExtApplication;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
	formKey = "",
	mode = ReportingInteractionMode.SILENT,
	formUri = "https://reports.example/ws/errors/",
	formUriBasicAuthLogin = "android",
	formUriBasicAuthPassword = "YOUR_PASSWORD"
)
public class MyApplication extends ExtApplication {

    @Override
    public void onCreate() {

    	// Initialize ACRA
        super.onCreate();
        ACRA.init(this);
    }

    /**
     * Sends a handled exception through ACRA; any exception thrown while reporting is caught and
     * dropped, so callers never see it.
     */
    public static void logException(Exception e) {

    	try {
    		ACRA.getErrorReporter().handleSilentException(e);
    	} catch (Exception e2) {
    		
    	}
    }
}

/*
 * Screen that shows the new version number and its descriptions, with buttons to download now or
 * to postpone. onCreate loads the dialog texts and finds the launcher activity. onResume reads the
 * stored update details again each time the screen shows. Download starts an
 * ExtDownloadUpdateFileTask, which reads this activity's package-visible fields. Postpone stores
 * the next day's date and closes the screen.
 */
package zz.android.lib.update;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnevo.travel.bulgaria.R;

import zz.android.lib.ResourceIds;
import zz.android.lib.ui.EActivity;

/**
 * Display information about the newly available application version.
 */
public class UpdateInformationActivity extends EActivity
        {
    /**
     * This field and the five below are package-visible so that ExtDownloadUpdateFileTask can read
     * them for its dialogs.
     */
    String updateMessage;
    String installButtonText;
    String failureMessage;
    String exitButtonText;
    /**
     * Together with className, names the launcher activity that a failed download restarts.
     */
    String packageName;
    String className;

    private String newVersionNumber;
    private int priority;
    private String briefDescription;
    private String fullDescription;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.updateInformationLayoutId);
        updateMessage = getString(R.string.update_downloaded);
        installButtonText = getString(R.string.update_install);
        failureMessage = getString(R.string.update_failed);
        exitButtonText = getString(R.string.update_exit);
        packageName = getPackageName();
        // The package must declare a launcher activity, because getLaunchIntentForPackage returns
        // null when there is none.
        className = getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        findViewById(R.id.btnDownload).setOnClickListener(downloadListener);
        findViewById(R.id.btnPostpone).setOnClickListener(postponeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read in onResume rather than onCreate, so values stored while the screen was hidden
        // appear when it returns.
        newVersionNumber = UpdateManager.getNewVersionNumber(getApplicationContext());
        priority = UpdateManager.readPriority(getApplicationContext());
        briefDescription = UpdateManager.getBriefDescription(getApplicationContext());
        fullDescription = UpdateManager.getFullDescription(getApplicationContext());
        ((TextView) findViewById(R.id.tvNewVersion)).setText(getString(R.string.update_new_version, newVersionNumber));
        ((TextView) findViewById(R.id.tvBriefDescription)).setText(briefDescription);
        ((TextView) findViewById(R.id.tvFullDescription)).setText(fullDescription);
    }

    View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The activity is passed for the dialogs, and the application context for preference
            // and file access.
            new ExtDownloadUpdateFileTask(UpdateInformationActivity.this, getApplicationContext()).execute();
        }
    };

    View.OnClickListener postponeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Stores tomorrow's date as the postpone date.
            UpdateManager.postponeUpdate(getApplicationContext());
            finish();
        }
    };
}

/*
 * Robolectric tests of UpdateInformationActivity, driven by the "update" preferences file. Before
 * each test, storeUpdate writes an available version 2.1 with its texts and an APK URL on
 * StubServer, and open() starts a fresh screen each time. The tests check the shown text,
 * postponing to the next day in Sofia time, downloading with an MD5 check, the dialogs that follow
 * and their buttons, and the language taken from the locale preferences.
 */
package zz.android.lib.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.evnevo.travel.bulgaria.LicenseCheck;
import com.evnevo.travel.bulgaria.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import zz.android.lib.locale.LanguagePrefs;

@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateScreenTest {

	/** MD5 of stubs/data/files/update.apk. */
	private static final String APK_MD5 = "2687fd9f6b2a750276ac2f3a1ee5e5e7";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * This is the preferences file the activity reads; field initialisers give each test instance
	 * its own handle to it.
	 */
	private final SharedPreferences update = context.getSharedPreferences("update", Context.MODE_PRIVATE);

	@BeforeClass
	public static void startStub() {
		StubServer.start();
	}

	@Before
	public void storeUpdate() {
		// commit writes synchronously, so the values are in place before open() starts the
		// activity.
		update.edit().putBoolean("isNewVersion", true).putString("newVersionNumber", "2.1")
				.putString("briefDesc", "Faster search").putString("fullDesc", "Search now finds Latin names too.")
				.putString("apkUrl", System.getProperty("stub.address") + "/files/update.apk").commit();
	}

	private UpdateInformationActivity open() {
		return Robolectric.buildActivity(UpdateInformationActivity.class,
				new Intent(context, UpdateInformationActivity.class)).setup().get();
	}

	private static String text(final UpdateInformationActivity activity, final int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheStoredUpdate() {
		final UpdateInformationActivity activity = open();
		assertEquals("Version 2.1 is available", text(activity, R.id.tvNewVersion));
		assertEquals("Faster search", text(activity, R.id.tvBriefDescription));
		assertEquals("Search now finds Latin names too.", text(activity, R.id.tvFullDescription));
	}

	@Test
	public void postponeStoresTomorrowAndCloses() {
		final UpdateInformationActivity activity = open();
		assertTrue(activity.findViewById(R.id.btnPostpone).performClick());
		// The stored postponeDate must be tomorrow in the Europe/Sofia zone, in LocalDate's ISO
		// text form.
		assertEquals(LocalDate.now(ZoneId.of("Europe/Sofia")).plusDays(1).toString(),
				update.getString("postponeDate", ""));
		assertTrue(activity.isFinishing());
	}

	/** Clicks Download and waits for the dialog the task shows when it ends. */
	private AlertDialog download(final UpdateInformationActivity activity) throws InterruptedException {
		assertTrue(activity.findViewById(R.id.btnDownload).performClick());
		// The loop polls for up to 30 s, idling the main looper on each turn so that posted
		// results run, and sleeps 50 ms between turns.
		final long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog subclass, so it is skipped so that the wait ends
			// only on the result dialog.
			if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog after the download");
	}

	@Test
	public void downloadChecksTheMd5() throws Exception {
		update.edit().putString("apkMd5", APK_MD5).commit();
		UpdateInformationActivity activity = open();
		AlertDialog dialog = download(activity);
		assertEquals("The update has been downloaded.", shadowOf(dialog).getMessage().toString());
		// With a matching MD5, the file is saved in the app's files directory under its MD5 name,
		// and its path is stored in apkFile.
		final File apk = new File(context.getFilesDir(), APK_MD5 + ".apk");
		assertEquals(apk.getAbsolutePath(), update.getString("apkFile", ""));
		// The positive button starts an ACTION_VIEW intent with the APK mime type, pointing at the
		// saved file.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("application/vnd.android.package-archive", started.getType());
		assertEquals(apk.getAbsolutePath(), started.getData().getPath());

		// A wrong MD5: the failure dialog's button resets the update state and restarts the app.
		update.edit().putString("apkMd5", "00000000000000000000000000000000").commit();
		activity = open();
		dialog = download(activity);
		assertEquals("The update could not be downloaded.", shadowOf(dialog).getMessage().toString());
		// After a failed check, the positive button clears isNewVersion, resets postponeDate,
		// deletes the previously saved APK, starts LicenseCheck and finishes the screen.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(update.getBoolean("isNewVersion", true));
		assertEquals("2010-01-01", update.getString("postponeDate", ""));
		assertFalse(apk.exists());
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LicenseCheck.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void appliesTheStoredLanguage() throws Exception {
		// LanguagePrefs keeps the language it read first for the whole process.
		final Field cached = LanguagePrefs.class.getDeclaredField("cachedLanguage");
		// The static cache is cleared through reflection so that this activity reads the stored
		// "de" rather than a language cached by an earlier test in the same process.
		cached.setAccessible(true);
		cached.set(null, null);
		context.getSharedPreferences("locale", Context.MODE_PRIVATE).edit().putString("current_language", "de").commit();
		final UpdateInformationActivity activity = open();
		// Both the activity's configuration and the JVM default locale must switch to German.
		assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
		assertEquals("de", Locale.getDefault().getLanguage());
	}
}

/*
 * Shows one point of interest. onCreate either restores a Place that was fully loaded before a
 * configuration change, or shows the details view and starts PoiDetailsTask with the id from the
 * intent. showPoi fills the screen, reveals the button panel and keeps a scaled thumbnail in
 * bitmap; detailsLoaded holds back the map and gallery actions until the details are present. The
 * share button opens ShareDialogFragment, whose choice starts ShareTask; the static send helpers
 * then build SMS, MMS or e-mail intents, and the image helpers write bitmap to a private PNG that
 * tempFile tracks and onResume deletes. The nearby, weather, map and gallery actions each pass the
 * POI's coordinates on to another activity.
 */
package com.evnevo.travel.bulgaria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.evnevo.travel.bulgaria.dialog.ShareDialogFragment;
import com.evnevo.travel.bulgaria.dialog.ShareType;
import com.evnevo.travel.bulgaria.model.Place;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import zz.android.lib.geodesy.Ellipsoid;
import zz.android.lib.geodesy.GeodesicCalculator;
import zz.android.lib.geodesy.LatLng;
import zz.android.lib.utils.Base64;

/**
 * POI details activity. A background task loads the POI details to the
 * screen.
 */
public class PoiDetailsActivity extends ExtendedActionBarActivity {

   private static final String TAG = PoiDetailsActivity.class.getSimpleName();
   /**
    * Starts as an empty Place from onCreate; showPoi or a restored state replaces it, so listeners
    * read real data only after a load.
    */
   Place poi;

   private ImageView thumbnail;
   private TextView category;
   private View buttonPanel;
   ViewAnimator viewAnimator;
   /**
    * Null until showPoi runs, which replaces it with the screen-fitted copy; that copy is what
    * Facebook publishing and the MMS and e-mail helpers send.
    */
   Bitmap bitmap;
   /**
    * Only the most recent PNG is tracked, since each of sendMms and sendEmail overwrites this
    * field.
    */
   File tempFile = null;
   /**
    * Set from a restored state here; the map and gallery actions show a wait toast while it is
    * false.
    */
   boolean detailsLoaded = false;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_poi_details);

      // configure ActionBar
      final ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.show();

      // Get id from intent bundle
      Bundle extras = getIntent().getExtras();
      // The id arrives as a long, from NearbyPlacesActivity's list item id, and is narrowed to int
      // when the task starts.
      long id = extras.getLong("poiId");
      String name = extras.getString("poiName");
      if (name != null) {
         actionBar.setTitle(name);
      }
      // Get references
      thumbnail = (ImageView) findViewById(R.id.thumbnail);
      category = (TextView) findViewById(R.id.category);

      buttonPanel = findViewById(R.id.button_panel_layout);
      // Hidden until showPoi, so the share, nearby and weather buttons cannot act on the empty
      // placeholder Place.
      buttonPanel.setVisibility(View.GONE);

      ImageButton facebookButton = (ImageButton) findViewById(R.id.like_button);
      facebookButton.setOnClickListener(facebookClickListener);

      ImageButton shareButton = (ImageButton) findViewById(R.id.share_button);
      shareButton.setOnClickListener(shareClickListener);

      Button nearbyButton = (Button) findViewById(R.id.nearby_button);
      nearbyButton.setOnClickListener(nearbyClickListener);

      Button weatherButton = (Button) findViewById(R.id.weather_button);
      weatherButton.setOnClickListener(weatherClickListener);

      viewAnimator = (ViewAnimator) findViewById(R.id.view_animator);
      poi = new Place();

      // Restore share dialog
      if (savedInstanceState != null) {
         //Restore the fragment's listener
         ShareDialogFragment dialog = 
            (ShareDialogFragment) 
            getSupportFragmentManager()
            .findFragmentByTag(ShareDialogFragment.class.getSimpleName());
         if (dialog != null) {
            // The fragment is restored by the tag given in shareClickListener; it gets this
            // activity's listener again so a choice made after rotation reaches this instance.
            dialog.setOnClickListener(dialogClickListener);
         }
      }

      // Try to restore state if there was one (e.g. screen rotation)
      PoiState savedState = (PoiState) getLastCustomNonConfigurationInstance();
      // Details still loading when the screen was rotated are loaded again.
      if (savedState != null && savedState.loaded) {
         // Only a finished load is reused; the displayed child is set after showPoi so the view
         // shown before rotation comes back.
         poi = savedState.poi;
         int child = savedState.displayedChild;
         detailsLoaded = savedState.loaded;
         showPoi(poi);
         viewAnimator.setDisplayedChild(child);
      } else {
         // Also reached when a rotation happened mid-load, because the retained state then has
         // loaded false.
         showDetails();
         new PoiDetailsTask(this).execute(new Integer[] { (int) id });
      }
   }

   /**
    * Returns a non-configuration instance to be restored on activity restart
    * (only used internally).
    */
   @Override
   public Object onRetainCustomNonConfigurationInstance() {
      // A fresh state on every change; when detailsLoaded is false, poi may still be the
      // placeholder, and onCreate ignores it.
      PoiState state = new PoiState();
      state.poi = poi;
      state.displayedChild = viewAnimator.getDisplayedChild();
      state.loaded = detailsLoaded;
      return state;
   }
   
   @Override
   public void onResume() {
      super.onResume();
      // Runs when the user comes back, for instance from the share chooser; File.delete returns
      // false rather than throwing when the file is already gone.
      if (tempFile != null) tempFile.delete();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.activity_poi_details_actions, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      switch (item.getItemId()) {
      case R.id.action_map:
         // Before loading ends, poi has no coordinates, so the toast is shown and break leads to
         // the final return true.
         if (!detailsLoaded) {
            showToast(getString(R.string.toast_please_wait), Toast.LENGTH_SHORT);
            break;
         }
         Place place = poi;
         // Launch the Map activity to show this place
         Intent intent = new Intent(this, MapActivity.class);
         intent.putExtra("latitude", place.getLatitude());
         intent.putExtra("longitude", place.getLongitude());
         // The name is upper-cased for the map's label, matching the title set in showPoi.
         intent.putExtra("poiName", place.getName().toUpperCase());
         startActivity(intent);
         break;
      case R.id.action_gallery:

         if (!detailsLoaded) {
            showToast(getString(R.string.toast_please_wait), Toast.LENGTH_SHORT);
            break;
         }
         Place p = poi;
         LatLng center = new LatLng(p.getLatitude(), p.getLongitude());

         Ellipsoid reference = Ellipsoid.WGS84;

         // project the position along three bearings
         LatLng northWest, southEast, southWest;

         // Bearings 135, 225 and 315 degrees give the south-east, south-west and north-west
         // corners of a box around the centre; south-west supplies both minimums, north-west the
         // top latitude and south-east the east longitude.
         southEast = GeodesicCalculator.destination(reference, center, 135.0);
         southWest = GeodesicCalculator.destination(reference, center, 225.0);
         northWest = GeodesicCalculator.destination(reference, center, 315.0);

         double minLat, maxLat, minLon, maxLon;

         minLat = southWest.getLatitude();
         maxLat = northWest.getLatitude();
         minLon = southWest.getLongitude();
         maxLon = southEast.getLongitude();

         // Launch the gallery list for the area around this place
         Intent galleryIntent = new Intent(this, GalleryListActivity.class);
         galleryIntent.putExtra("minLon", minLon);
         galleryIntent.putExtra("minLat", minLat);
         galleryIntent.putExtra("maxLon", maxLon);
         galleryIntent.putExtra("maxLat", maxLat);
         galleryIntent.putExtra("poiName", p.getName());
         startActivity(galleryIntent);
         break;
      default:
         return super.onOptionsItemSelected(item);
      }
      // Reached by both handled items, including the wait-toast path, so the menu event is
      // consumed either way.
      return true;
   }

   /**
    * Passes bitmap as it stands, which is null if showPoi has not run; the fragment is added into
    * pageLayout under a fixed tag.
    */
   private final OnClickListener facebookClickListener = new OnClickListener() {
      public void onClick(View v) {
         String name = poi.getName();
         // Instantiate the fragment
         FacebookPublishFragment frag = 
            FacebookPublishFragment.newInstance(bitmap, name);

         FragmentManager fm = getSupportFragmentManager();
         // Add the fragment
         FragmentTransaction ft = fm.beginTransaction();
         ft.add(R.id.pageLayout, frag, "FACEBOOK_FRAGMENT");
         ft.commit();

      }
   };
   
   private final OnClickListener nearbyClickListener = new OnClickListener() {
      public void onClick(View v) {
         // A Location serves only to carry the POI coordinates; its time stays 0, so
         // NearbyPlacesActivity's age check finds it older than 180 seconds and shows its
         // outdated-location toast once places appear.
         Location loc = new Location(LocationManager.PASSIVE_PROVIDER);
         loc.setLatitude(poi.getLatitude());
         loc.setLongitude(poi.getLongitude());

         // Start location activity to nearby PoIs
         final Intent intent = new Intent(PoiDetailsActivity.this,
               NearbyPlacesActivity.class);
         // This key must match the one NearbyPlacesActivity reads, or that activity throws
         // IllegalArgumentException.
         intent.putExtra("zz.android.mobilebulgaria.LOCATION", loc);
         startActivity(intent);
      }
   };

   private final OnClickListener weatherClickListener = new OnClickListener() {
      public void onClick(View v) {
         // Start weather forecast activity for this place
         final Intent intent = new Intent(PoiDetailsActivity.this,
               WeatherForecastActivity.class);
         intent.putExtra("latitude", poi.getLatitude());
         intent.putExtra("longitude", poi.getLongitude());
         startActivity(intent);
      }
   };

   private final View.OnClickListener shareClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         // The class simple name is the tag onCreate searches for after recreation.
         ShareDialogFragment newFragment = new ShareDialogFragment();
         newFragment.setOnClickListener(dialogClickListener);
         newFragment.show(getSupportFragmentManager(),
               ShareDialogFragment.class.getSimpleName());  
      }
   };  

   @Override
   protected Dialog onCreateDialog(int id) {
      // The short-URL error of ShareTask; closing it keeps the details screen.
      if (id == 3004) {
         // The neutral button has no listener, so it only dismisses the dialog.
         return new AlertDialog.Builder(this)
               .setMessage(getString(R.string.dialog_tiny_url_error))
               .setTitle(getString(R.string.dialog_title_error))
               .setNeutralButton(getString(R.string.close), null)
               .create();
      }
      return super.onCreateDialog(id);
   }

   final DialogInterface.OnClickListener dialogClickListener = 
      new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
         // which is the item position in the dialog, so the dialog's order must follow ShareType's
         // declaration order; a larger index throws ArrayIndexOutOfBoundsException.
         ShareType type = ShareType.values()[which];
         new ShareTask(PoiDetailsActivity.this, type).execute();
      }
   };
   
   /** Updates the UI with the POI details */
   protected final void showPoi(Place p) {
      poi = p;
      buttonPanel.setVisibility(View.VISIBLE);

      // Show POI name
      ((TextView) findViewById(R.id.title)).setText(poi.getName()
            .toUpperCase());
      // Show POI description
      ((TextView) findViewById(R.id.details)).setText(poi.getDetails());

      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);

      final float scale = metrics.density;
      // A 20 dp margin in pixels: at density 2.0 this is 40 px.
      int pixels = (int) (20 * scale);
      
      // Show POI thumbnail
      byte[] imageBytes = Base64.decode(poi.getBase64Thumbnail());
      // Decoding expects a non-empty, valid image; BitmapFactory returns null otherwise, and the
      // getWidth call below then fails.
      bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

      int currentWidth = bitmap.getWidth();
      int currentHeight = bitmap.getHeight();
      double currentRatio = (double) currentWidth/ (double) currentHeight;

      int finalWidth; 
      int finalHeight; 

      finalWidth = bitmap.getWidth();
      finalHeight = bitmap.getHeight();
      
      // Images at least as wide as the screen shrink to screen width minus the margin, keeping the
      // ratio; for example a 720 px screen and an 800x600 image at density 2 give 680 wide and 680
      // / 1.333 = 510 high. Narrower images keep their size.
      if (metrics.widthPixels <= bitmap.getWidth()) {
         finalWidth = metrics.widthPixels - pixels;
         finalHeight = (int) (finalWidth / currentRatio);
      }
      bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
      
      thumbnail.setImageBitmap(bitmap);
      
      // The shadow drawable sits behind the image as the ImageView background.
      Drawable shadow = getResources().getDrawable(R.drawable.shadow);
      thumbnail.setBackgroundDrawable(shadow); 
   }

   /** Shows the progress indicator */
   protected final void showProgress() {
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            // Each call looks up the child index again, and runOnUiThread lets background tasks
            // call this safely.
            View view = findViewById(R.id.progressBarIndeterminateLayout);
            int child = viewAnimator.indexOfChild(view);
            viewAnimator.setDisplayedChild(child);
         }
      });

   }
   
   /** Shows the POI details view */
   protected final void showDetails() {
      runOnUiThread(new Runnable() {

         @Override
         public void run() {
            View view = findViewById(R.id.poi_details);
            int child = viewAnimator.indexOfChild(view);
            viewAnimator.setDisplayedChild(child);
         }
      });

   }

   /** Builds the message text: POI name followed by the map link */
   private static String shareText(PoiDetailsActivity activity, String mapLink) {
      // Name, a blank line, then the map label followed directly by the link.
      String newLine = System.getProperty("line.separator");
      return activity.poi.getName() + newLine + newLine
            + activity.getString(R.string.find_on_google_maps) + mapLink;
   }

   /** Opens an SMS with the POI name and map link */
   static void sendSms(PoiDetailsActivity activity, String mapLink) {
      // An smsto: URI with no number lets the user pick the recipient; the text goes in the
      // sms_body extra.
      Uri uri = Uri.parse("smsto:");
      Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
      intent.putExtra("sms_body", shareText(activity, mapLink));
      activity.startActivity(intent);
   }

   /** Sends an MMS with the POI image, name and map link */
   static void sendMms(PoiDetailsActivity activity, String mapLink) {
      try {
         Random random = new Random();
         // openFileOutput writes into getFilesDir under the same name, so the stream and tempFile
         // refer to one file; the random number keeps names apart between sends.
         activity.tempFile = new File(activity.getFilesDir(),
               "mms-" + random.nextInt(100000000) + ".png");
         // The file stays private; the receiving app reads it through the content URI
         FileOutputStream stream = activity.openFileOutput(
               activity.tempFile.getName(), Context.MODE_PRIVATE);
         // Quality 100 is ignored for PNG, which is lossless.
         activity.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
         stream.flush();
         stream.close();
      } catch (IOException e) {
         // The intent is sent anyway
      }
      // If writing failed, the intent still goes out and the URI may point to a missing or partial
      // file.
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("image/png");
      intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
            "com.evnevo.travel.bulgaria.fileprovider", activity.tempFile));
      // The receiving app can read the private file only through this grant on the content URI.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.putExtra("subject", activity.getString(R.string.mms_subject));
      // sms_body carries the same text as sendSms so messaging apps show it with the image.
      intent.putExtra("sms_body", shareText(activity, mapLink));
      activity.startActivity(Intent.createChooser(intent,
            activity.getString(R.string.mms_send)));
   }

   /** Sends an e-mail with the POI image, name and map link */
   static void sendEmail(PoiDetailsActivity activity, String mapLink) {
      try {
         Random random = new Random();
         activity.tempFile = new File(activity.getFilesDir(),
               "email-" + random.nextInt(100000000) + ".png");
         // The file stays private; the receiving app reads it through the content URI
         FileOutputStream stream = activity.openFileOutput(
               activity.tempFile.getName(), Context.MODE_PRIVATE);
         activity.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
         stream.flush();
         stream.close();
      } catch (IOException e) {
         // The intent is sent anyway
      }
      Intent intent = new Intent(Intent.ACTION_SEND);
      // message/rfc822 limits the chooser to apps that handle e-mail.
      intent.setType("message/rfc822");
      intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
            "com.evnevo.travel.bulgaria.fileprovider", activity.tempFile));
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // The subject is the localized prefix, a space, then the POI name.
      intent.putExtra(Intent.EXTRA_SUBJECT,
            activity.getString(R.string.email_subject) + " "
                  + activity.poi.getName());
      intent.putExtra(Intent.EXTRA_TEXT, shareText(activity, mapLink));
      try {
         // With no e-mail app installed, the exception below is turned into a short toast instead
         // of a crash.
         activity.startActivity(Intent.createChooser(intent,
               activity.getString(R.string.email_send)));
      } catch (ActivityNotFoundException e) {
         Toast.makeText(activity,
               activity.getString(R.string.email_missing_client_app),
               Toast.LENGTH_SHORT).show();
      }
   }


}

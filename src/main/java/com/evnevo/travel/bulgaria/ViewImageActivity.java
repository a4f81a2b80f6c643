/*
 * Displays one ImageItem from the imageItem extra full screen, in a zoomable view with a title and
 * author panel. onCreate reuses a bitmap retained across a configuration change, or otherwise
 * starts LoadImageTask. showImage stores the original bitmap for retention, trims it and scales it
 * to fit the screen. It then plays the details animation once, and again on each tap. The
 * ViewAnimator flips between the progress and image layouts through showProgress and
 * showImageLayout, which both post to the UI thread.
 */
package com.evnevo.travel.bulgaria;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evnevo.travel.bulgaria.model.ImageItem;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ViewImageActivity extends ExtendedFragmentActivity {

	private ImageItem imageItem = null;
	private Bitmap bitmap = null;
	ViewAnimator animator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);

		animator = (ViewAnimator) findViewById(R.id.viewAnimator);

		int inverseColor = this.getResources().getColor(R.color.white);
		((TextView) findViewById(R.id.progressBarIndeterminateLayout).findViewById(R.id.label)).setTextColor(inverseColor);

		Bundle extras = getIntent().getExtras();
		imageItem = (ImageItem) extras.getParcelable("imageItem");

		// A retained bitmap skips reloading; with none retained (the image was still loading or
		// failed), the image is loaded again.
		BitmapHolder holder = (BitmapHolder) getLastCustomNonConfigurationInstance();
		if (holder != null && holder.bitmap != null) {
			bitmap = holder.bitmap;
			showImageLayout();
			showImage(bitmap);
		} else {
			new LoadImageTask(this).execute(new ImageItem[] { imageItem });
		}
	}

	/**
	 * On retain custom instance state.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		BitmapHolder holder = new BitmapHolder();
		// bitmap is the untrimmed original stored by showImage, so a restored instance trims and
		// scales it again for its own screen size.
		holder.bitmap = bitmap;

		return holder;
	}
	
	protected final void showImage(Bitmap bitmap) {
		// The original is stored before trimming, and this is what gets retained. A null bitmap is
		// stored as well but leaves the view unchanged.
		this.bitmap = bitmap;
		if (bitmap != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int newHeight, newWidth;
			double widthToHeight;
			int trimmedHeight = 0, trimmedWidth = 0;
			newWidth = bitmap.getWidth();
			newHeight = bitmap.getHeight();
			Bitmap bImage = null;

			// Images wider than tall are scaled only when taller than the screen: first to the
			// screen height, then down to the screen width if still too wide. For example, 3010 x
			// 2010 trims to 3000 x 2000. On a 1080 x 1920 screen it becomes 2880 x 1920 at ratio
			// 1.5, then 1080 x 720.
			if (newWidth > newHeight) {
				// Trim 10 pixels off the right and bottom edges.
				trimmedWidth = newWidth - 10;
				trimmedHeight = newHeight - 10;
				bImage = Bitmap.createBitmap(bitmap, 0, 0, trimmedWidth,
						trimmedHeight);
				newWidth = bImage.getWidth();
				newHeight = bImage.getHeight();
				if (metrics.heightPixels < newHeight) {
					widthToHeight = newWidth / (double) newHeight;
					newHeight = metrics.heightPixels;
					newWidth = (int) (newHeight * widthToHeight);
					if (metrics.widthPixels < newWidth) {
						// Multiplying before dividing keeps integer precision; any fraction is
						// dropped.
						newHeight = newHeight * metrics.widthPixels / newWidth;
						newWidth = metrics.widthPixels;
					}
					bImage = Bitmap
							.createScaledBitmap(bImage, newWidth, newHeight,
									true);
				}
			} else {
				// Trim 10 pixels off the right and bottom edges.
				trimmedWidth = newWidth - 10;
				// Portrait and square images are scaled only when wider than the screen: first to
				// the screen width, then to the screen height if still too tall. For example, 1510
				// x 3010 trims to 1500 x 3000. On a 1080 x 1920 screen it becomes 1080 x 2160,
				// then 960 x 1920 at ratio 0.5.
				trimmedHeight = newHeight - 10;
				bImage = Bitmap.createBitmap(bitmap, 0, 0, trimmedWidth,
						trimmedHeight);
				newWidth = bImage.getWidth();
				newHeight = bImage.getHeight();
				if (metrics.widthPixels < newWidth) {
					newHeight = newHeight * metrics.widthPixels / newWidth;
					newWidth = metrics.widthPixels;
					if (metrics.heightPixels < newHeight) {
						widthToHeight = newWidth / (double) newHeight;
						newHeight = metrics.heightPixels;
						newWidth = (int) (newHeight * widthToHeight);
					}
					bImage = Bitmap
							.createScaledBitmap(bImage, newWidth, newHeight,
									true);
				}
			}
			
			ImageViewTouch imageView = (ImageViewTouch) findViewById(R.id.image);
			imageView.setImageBitmap(bImage, null, ImageViewTouch.ZOOM_INVALID, 5.0f);

			((TextView) findViewById(R.id.title)).setText(imageItem.getTitle());
			((TextView) findViewById(R.id.owner))
					.setText(getString(R.string.image_author) + " "
							+ imageItem.getAuthor());

			final View details = findViewById(R.id.details);
			final Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_image_details_slide_down);
			// The details panel is visible only while the animation runs and is gone once it ends.
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					details.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					details.setVisibility(View.GONE);
				}
			});

			details.startAnimation(animation);

			// tapped stays true only for a down followed straight by an up. A move, cancel or
			// outside event in between marks the gesture as not a tap.
			imageView.setOnTouchListener(new OnTouchListener() {
				boolean tapped = false;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Sequence of matched events:
					//   0  1        (a tap)
					//   0  2 ... 2  (a move or long click)
					//   0  3        (cancel)
					//   0  4
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: tapped = true; break;
						case MotionEvent.ACTION_UP:   
							if (tapped) {
								// The animation restarts only when it is not already running, so
								// taps made during it do nothing.
								if (!animation.hasStarted() || animation.hasEnded()) {
									details.startAnimation(animation);
								}
							}
							break;						
						case MotionEvent.ACTION_MOVE:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							// could be a long click or a scroll
							tapped = false;
							break;
					}
					// Returning false leaves the event unconsumed, so the zoom view still receives
					// it.
					return false;
				}
			});
		}
	}
	
	protected final void showProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = findViewById(R.id.progressBarIndeterminateLayout);
				int index = animator.indexOfChild(view);
				animator.setDisplayedChild(index);
			}
		});
	}
	
	protected final void showImageLayout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = findViewById(R.id.viewImageLayout);
				int index = animator.indexOfChild(view);
				animator.setDisplayedChild(index);
			}
		});
	}
	
}

package com.lornerel.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.content.loader.HBAsyncTaskLoader;
import com.lornerel.content.media.DailyPictureLoader;
import com.lornerel.dao.Baby;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Photo;
import com.lornerel.dao.PhotoDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.system.LogOutEvent;
import com.lornerel.session.LogOutTask;
import com.lornerel.util.FileSystemUtil;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Activity for displaying the current baby's cached photos as a slideshow.
 * <p>
 * @see DailyPictureLoader
 */
public class SlideshowActivity extends HBDeprecatedActivity implements LoaderManager.LoaderCallbacks<List<Photo>> {
	public static final String TAG = SlideshowActivity.class.getName();
	/**
	 * Base interval of 5000 ms, which is scaled by the photo count in onLoadFinished.
	 */
	private static final long SLIDESHOW_SPEED = TimeUnit.SECONDS.toMillis(5);
	private static final String TIMER_NAME = "slideshow_timer";

	/**
	 * Butterknife bound views
	 */
	@BindView(R.id.toolbar)
	Toolbar mToolbar;
	@BindView(R.id.slideshow_view)
	ImageView mSlideShowView;

	/**
	 * Based off the number of photos available to the {@link Baby} and the {@link #SLIDESHOW_SPEED} this
	 * will identify the general frequency for which the view should update, which is done on a log curve
	 */
	private long mDelay;

	/**
	 * The current device {@link Baby}
	 */
	private Baby mCurrentBaby;

	/**
	 * The reference of {@link Photo} instances to display over the course of the slideshow reel
	 */
	private List<Photo> mPhotos;

	/**
	 * Timer for displaying images to the view
	 */
	private Timer mTimer;

	/**
	 * Set on pause so that a Picasso callback arriving afterwards does not schedule on the
	 * cancelled Timer, which would throw IllegalStateException.
	 */
	private boolean mIsTimerCancelled;

	/**
	 * Public look up for creating the activity intent
	 */
	public static final Intent makeIntent(Context context) {
		return new Intent(context, SlideshowActivity.class);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_slideshow;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Grab the baby and set up the base view
		mCurrentBaby = HBPreferences.INSTANCE.getCurrentBaby();
		this.setSupportActionBar(mToolbar);
		this.setToolbarTitle(R.string.slideshow);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The loader id is this activity's hash code, and no arguments are passed.
		this.getLoaderManager().initLoader(this.hashCode(), null, this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		HBEventBus.getInstance().register(this);
		mIsTimerCancelled = false;
		// A cancelled Timer cannot be reused, so every resume creates a new one.
		mTimer = new Timer(TIMER_NAME, false);
		// Resumes the slideshow only while photos remain. The first photo is shown from
		// onLoadFinished.
		if (mPhotos != null && !mPhotos.isEmpty())
			mTimer.schedule(new BitmapTask(), mDelay);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mTimer.purge();
		mTimer.cancel();
		mIsTimerCancelled = true;
		HBEventBus.getInstance().unregister(this);
	}

	/**
	 * Creates the loader for the cached {@link Photo} instances of the current {@link Baby}
	 */
	@Override
	public Loader<List<Photo>> onCreateLoader(int id, Bundle args) {
		return new PhotoLoader(this, mCurrentBaby);
	}

	/**
	 * Listener for the result of the background thread set back to the UI thread
	 */
	@Override
	public void onLoadFinished(Loader<List<Photo>> loader, List<Photo> photos) {
		// This list is consumed: each loadPhoto call removes its head, so the slideshow stops
		// after the last photo.
		mPhotos = photos;
		// The interval shrinks with the photo count. For example, 10 photos give 5000 / ln 10 ≈
		// 2171 ms.
		mDelay = Math.round(SLIDESHOW_SPEED / Math.log(photos.size()));
		this.loadPhoto();
	}

	/**
	 * Nothing to release when the loader is reset
	 */
	@Override
	public void onLoaderReset(Loader<List<Photo>> loader) {

	}

	/**
	 * Listener for log out event
	 */
	@Subscribe
	public void onLogout(LogOutEvent event) {
		(new LogOutTask(this, this.getFragmentManager())).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Timer task which loads the next photo on the UI thread
	 */
	private class BitmapTask extends TimerTask {

		@Override
		public void run() {
			// The TimerTask runs on the timer's thread, so the image load is posted to the view's
			// UI thread.
			mSlideShowView.post(new Runnable() {
				@Override
				public void run() {
					loadPhoto();
				}
			});
		}
	}

	/**
	 * Shows the next image and prefetches the one after it
	 */
	private void loadPhoto() {
		// Takes the next photo off the head of the list. When the list is empty, nothing is shown
		// and no further tick is scheduled.
		Photo currentPhoto = null;
		if (!mPhotos.isEmpty())
			currentPhoto = mPhotos.remove(0);

		if (currentPhoto == null)
			return;

		File file = FileSystemUtil.getDailyPictureFile(currentPhoto, "_1080X1080.jpg");
		Picasso.with(this).load(file).transform(new DailyPictureLoader.SlideshowPicTransformation(this, currentPhoto))
				.noPlaceholder().into(mSlideShowView, new Callback() {
			@Override
			public void onSuccess() {
				// The next tick is scheduled only after this image has been displayed, so the
				// delay counts from load completion. A failed load ends the chain.
				if (!mPhotos.isEmpty() && !mIsTimerCancelled)
					mTimer.schedule(new BitmapTask(), mDelay);
			}

			@Override
			public void onError() {

			}
		});

		// Prefetches the following photo into Picasso's cache with the same transformation so that
		// the next tick can show it quickly.
		Photo nextPhoto = null;
		if (!mPhotos.isEmpty()) {
			nextPhoto = mPhotos.get(0);
		}

		if (nextPhoto == null)
			return;

		file = FileSystemUtil.getDailyPictureFile(nextPhoto, "_1080X1080.jpg");
		Picasso.with(this).load(file).transform(new DailyPictureLoader.SlideshowPicTransformation(this, nextPhoto))
				.fetch();
	}

	/**
	 * Loader for async retrieval of {@link Photo} instances which have been cached in the storage
	 * directory
	 */
	private static class PhotoLoader extends HBAsyncTaskLoader<List<Photo>> {
		private Baby mBaby;

		public PhotoLoader(Context context, Baby baby) {
			super(context);
			mBaby = baby;
		}

		@Override
		public List<Photo> loadInBackground() {
			// Only photos with status "Cached" belonging to the given baby, oldest photo date
			// first.
			return HBDataBase.getInstance().getSession().getPhotoDao().queryBuilder()
					.where(PhotoDao.Properties.BabyId.eq(mBaby.getId()), PhotoDao.Properties.Status.eq("Cached"))
					.orderAsc(PhotoDao.Properties.PhotoDate).list();
		}
	}
}

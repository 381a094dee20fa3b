/*
 * Turns a day's saved original photo into a square thumbnail, stores it as a new photo record and
 * then starts a sync. executeNewInstance packs the day, the baby and a fragment into a map and
 * runs the task. doInBackground reads the original's size, samples and scales it, centre-crops it
 * and writes the crop to its own file. It then copies the crop into the device gallery, inserts a
 * Photo marked for upload and clears Picasso's cached copies. onPostExecute then starts a sync
 * refresh and, on success, posts a PhotoUpdated event.
 */
package com.lornerel.content.media;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.lornerel.HBApplication;
import com.lornerel.HBPreferences;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Photo;
import com.lornerel.dao.PhotoDao;
import com.lornerel.event.HBEventBus;
import com.lornerel.event.data.photo.PhotoUpdated;
import com.lornerel.sync.HBDataSyncAdapter;
import com.lornerel.util.DateUtil;
import com.lornerel.util.FileSystemUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.IOUtil;
import com.lornerel.util.ImageUtil;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class NewPhotoTask extends AsyncTask<ArrayMap<String, Object>, Void, Photo> {

	/**
	 * Map keys that executeNewInstance writes and doInBackground reads back; the two must stay in
	 * step.
	 */
	private static final String PARAM_FRAGMENT = "fragment";
	private static final String PARAM_PHOTO_DATE = "photo_date";
	private static final String PARAM_BABY = "baby";

	public static final void executeNewInstance(final Date photoDate, final Baby baby, Fragment fragment){
		final ArrayMap<String, Object> params = new ArrayMap<>();
		// The date is reduced to a day string before the task starts, and that string becomes part
		// of the file names, the cache keys and the gallery title.
		final String dayPhotoDate = DateUtil.dayFormat(photoDate);
		params.put(PARAM_PHOTO_DATE, dayPhotoDate);
		params.put(PARAM_FRAGMENT, fragment);
		params.put(PARAM_BABY, baby);
		new NewPhotoTask().execute(params);
	}

	@Override
	protected Photo doInBackground(ArrayMap<String, Object>... params) {
		final Fragment fragment = (Fragment)params[0].get(PARAM_FRAGMENT);
		final String photoDate = (String)params[0].get(PARAM_PHOTO_DATE);
		final Baby baby = (Baby)params[0].get(PARAM_BABY);
		// The application context is used for files, the gallery and Picasso; the fragment taken
		// from the map is not used for these.
		final Context context = HBApplication.getInstance();
		Photo photo = null;
		BufferedOutputStream out = null;
		try{
			final File originalFile = FileSystemUtil.getDailyPictureFile(baby.getId(), photoDate, "_orig.jpg");
			// When no original exists for this baby and day, nothing is written and the task
			// returns null.
			if(originalFile.exists()){
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
				// allocates no pixels, so the size is known cheaply before the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);
				final int originalWidth = options.outWidth;
				final int originalHeight = options.outHeight;
				final int scaledWidth = ImageUtil.getResizedDimension(DailyPictureLoader.CUT_SIZE, DailyPictureLoader.CUT_SIZE, originalWidth, originalHeight, ImageView.ScaleType.CENTER_CROP);
				// Width and height are passed in swapped order, so the same helper gives the
				// height for this image.
				final int scaledHeight = ImageUtil.getResizedDimension(DailyPictureLoader.CUT_SIZE, DailyPictureLoader.CUT_SIZE, originalHeight,originalWidth, ImageView.ScaleType.CENTER_CROP);
				final int bestSampleSize = ImageUtil.findBestSampleSize(originalWidth, originalHeight, scaledWidth, scaledHeight);
				final Matrix matrix = new Matrix();
				Bitmap resizedPicture = null;
				// A picture narrower or shorter than CUT_SIZE is decoded whole and scaled to the
				// target size. It is written back out, and because resizedPicture is then
				// non-null, the sampled decode below is skipped.
				if(originalWidth< DailyPictureLoader.CUT_SIZE || originalHeight < DailyPictureLoader.CUT_SIZE){
					HBAnalyticsUtil.logException(new RuntimeException("Taken picture smaller than 1080px"));
					Bitmap pictureScaled = BitmapFactory.decodeFile(originalFile.getAbsolutePath());
					resizedPicture = Bitmap.createScaledBitmap(pictureScaled, scaledWidth, scaledHeight, true);
					pictureScaled.recycle();
					final File fullScaledFile = FileSystemUtil.createDailyPictureFile(context, baby.getId(), photoDate, "_orig.jpg");
					out = new BufferedOutputStream(new FileOutputStream(fullScaledFile, true));	
					resizedPicture.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					IOUtil.closeOutputStream(out);
				}
				// The options object is reused for the real decode with sampling turned on, so a
				// large original is loaded at reduced size.
				options.inJustDecodeBounds=false;
				options.inSampleSize=bestSampleSize;
				if(resizedPicture==null){
					resizedPicture = BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);
				}

				final int pictureWidth = resizedPicture.getWidth();
				final int pictureHeight = resizedPicture.getHeight();

				// Sampling only shrinks by whole factors, so the decoded bitmap can still be
				// larger than the target. In that case it is scaled once more to the exact target
				// size.
				if(pictureWidth>scaledWidth || pictureHeight > scaledHeight){
					Bitmap pictureScaledFull = Bitmap.createScaledBitmap(resizedPicture, scaledWidth, scaledHeight, true);
					resizedPicture.recycle();
					resizedPicture = pictureScaledFull;
				}
				final int finalPictureWidth = resizedPicture.getWidth();
				final int finalPictureHeight = resizedPicture.getHeight();

				// Center-crop to a 1080x1080 square unless the scaled picture is already square
				if(scaledWidth > scaledHeight){
					// The offsets trim equal margins from each side. For example, if the bitmap is
					// 400 pixels wider than CUT_SIZE, 200 are dropped on the left and 200 on the
					// right.
					Bitmap cropped = Bitmap.createBitmap(resizedPicture, (finalPictureWidth-DailyPictureLoader.CUT_SIZE)/2, (finalPictureHeight - DailyPictureLoader.CUT_SIZE)/2, DailyPictureLoader.CUT_SIZE, DailyPictureLoader.CUT_SIZE,matrix, true);
					resizedPicture.recycle();
					resizedPicture = cropped;
				}else if(scaledWidth < scaledHeight){
					Bitmap cropped = Bitmap.createBitmap(resizedPicture, (finalPictureWidth-DailyPictureLoader.CUT_SIZE)/2, (finalPictureHeight - DailyPictureLoader.CUT_SIZE)/2, DailyPictureLoader.CUT_SIZE, DailyPictureLoader.CUT_SIZE,matrix, true);
					resizedPicture.recycle();
					resizedPicture = cropped;
				}
				final File croppedPictureFile = FileSystemUtil.createDailyPictureFile(context, baby.getId(), photoDate, "_1080X1080.jpg");
				out = new BufferedOutputStream(new FileOutputStream(croppedPictureFile, true));		
				resizedPicture.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				IOUtil.closeOutputStream(out);
				// A failed gallery insert is only logged, and the photo record is still created.
				try{
					MediaStore.Images.Media.insertImage(context.getContentResolver(), croppedPictureFile.getAbsolutePath(), new StringBuilder(baby.getName()).append(photoDate).toString() , "LorneRel");
				}catch(Exception e){
					HBAnalyticsUtil.logException(e);
				}
				final Date temporaryPictureDate = DateUtil.parseDay(photoDate);
				PhotoDao photoDao = HBDataBase.getInstance().getSession().getPhotoDao();
				// The new record has no server URLs or dates yet. Its status is PendingUpload, and
				// its keys point at the local crop and original, for the sync to upload later.
				photo = Photo.newBuilder()
						.babyId(baby.getId())
						.createDate(null)
						.updateDate(null)
						.cutDownloadUrl(null)
						.cutUploadUrl(null)
						.status("PendingUpload")
						.photoDate(temporaryPictureDate)
						.originalDownloadUrl(null)
						.originalUploadUrl(null)
						.takerId(HBPreferences.INSTANCE.getCurrentUser().getId())
						.cutKey(DailyPictureLoader.getCacheKey(baby.getId(),photoDate, "_1080X1080.jpg"))
						.originalKey(DailyPictureLoader.getCacheKey(baby.getId(),photoDate, "_orig.jpg"))
						.build();
				photoDao.insertOrReplace(photo);
				// Cached copies of the crop and of the avatar made from this photo are dropped, so
				// views load the new image instead of a stale one.
				Picasso.with(context).invalidate(croppedPictureFile);
				final String ciCacheKey = DailyPictureLoader.AvatarTransformation.getCacheKey(R.drawable.ic_navdrawer_avatar_secondary_empty,  photo);
				Picasso.with(context).invalidate(ciCacheKey);
			}
		}catch(OutOfMemoryError oom){
			HBAnalyticsUtil.logException(oom);
		}catch(IOException ioe){
			HBAnalyticsUtil.logException(ioe);
		}finally{
			// Closes the stream even when a write threw part way through.
			IOUtil.closeOutputStream(out);
		}
		return photo;
	}

	@Override
	protected void onPostExecute(Photo result) {
		super.onPostExecute(result);
		// A sync refresh is requested whether or not a photo was made. The update event is posted
		// only for a real result.
		HBDataSyncAdapter.triggerRefresh();
		if(result != null){
			HBEventBus.getInstance().post(new PhotoUpdated(result));
		}
	}

}

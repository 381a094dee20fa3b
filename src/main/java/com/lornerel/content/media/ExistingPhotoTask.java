/*
 * Copies a picked image from a content URI into the baby's daily picture file for one day, then
 * builds a square JPEG from it. The image is downsampled while it is decoded, rotated by its EXIF
 * orientation, center-cropped and scaled to 1080 pixels. executeNewInstance packs the inputs into
 * one map, which doInBackground unpacks on a background thread. After both files are written, a
 * Photo row with status PendingUpload and cache keys for both files is inserted or replaced, and
 * the matching Picasso entries are invalidated. onPostExecute runs on the main thread, triggers a
 * sync refresh and, when a Photo was saved, posts a PhotoUpdated event.
 */
package com.lornerel.content.media;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * File reading and processing of a photo
 */
public class ExistingPhotoTask extends AsyncTask<ArrayMap<String, Object>, Void, Photo> {

    /**
     * Parameters
     */
    private static final String PARAM_PHOTO_DATE         = "photo_date";
    /**
     * Keys of the single parameter map passed from executeNewInstance to doInBackground.
     */
    private static final String PARAM_FRAGMENT           = "fragment";
    private static final String PARAM_IMAGE_URI          = "image_uri";
    private static final String PARAM_BABY               = "baby";

    /**
     * The date is reduced to a day string here, and that string is passed as-is to the file and
     * cache-key helpers and parsed back for the Photo record.
     */
    public static final void executeNewInstance( final Uri uri, final Date date, final Baby baby, final Fragment
            fragment ) {
        // create parameters map
        final ArrayMap<String, Object> params = new ArrayMap<String, Object>();

        // set parameters
        params.put( PARAM_PHOTO_DATE, DateUtil.dayFormat( date ) );
        params.put( PARAM_FRAGMENT, fragment );
        params.put( PARAM_IMAGE_URI, uri );
        params.put( PARAM_BABY, baby );

        // execute task with the parameters map as its single argument
        new ExistingPhotoTask().execute( params );
    }


    @SuppressWarnings( "unchecked" )
    @Override
    protected Photo doInBackground( ArrayMap<String, Object>... params ) {
        final Context application = HBApplication.getInstance();
        Fragment fragment = (Fragment) params[0].get( PARAM_FRAGMENT );
        Photo photo = null;
        String photoDate = (String) params[0].get( PARAM_PHOTO_DATE );
        Uri photoUri = (Uri) params[0].get( PARAM_IMAGE_URI );
        Baby currentBaby = (Baby) params[0].get( PARAM_BABY );
        File originalFile = null;
        Bitmap bitmap = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {

            // The selection is first copied to a local file because the decoding and EXIF steps
            // below read a file path, not the content URI.
            originalFile = FileSystemUtil.getDailyPictureFile( currentBaby.getId(), photoDate,
                                                               "_orig.jpg" );
            bis = new BufferedInputStream( application.getContentResolver().openInputStream( photoUri ) );

            bos = new BufferedOutputStream( new FileOutputStream( originalFile ) );

            // copy selected picture file
            IOUtil.write( bis, bos );

            // Both streams are closed before decoding so that all copied bytes are on disk when
            // BitmapFactory reads the file.
            IOUtil.closeInputStream( bis );
            IOUtil.closeOutputStream( bos );

            // resize picture
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
            options.inJustDecodeBounds = true; // skip memory allocation
            BitmapFactory.decodeFile( originalFile.getAbsolutePath(), options );

            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            // These are the target sizes for a CENTER_CROP fit into a CUT_SIZE square; the second
            // call swaps the source arguments to get the height.
            int withinDstWidth = ImageUtil.getResizedDimension( DailyPictureLoader.CUT_SIZE, DailyPictureLoader.CUT_SIZE,
                                                                srcWidth, srcHeight, ImageView.ScaleType.CENTER_CROP );

            int withinDstHeight = ImageUtil.getResizedDimension( DailyPictureLoader.CUT_SIZE, DailyPictureLoader.CUT_SIZE,
                                                                 srcHeight, srcWidth, ImageView.ScaleType
                                                                         .CENTER_CROP );


            // mark that we now want to scale the bitmap
            options.inJustDecodeBounds = false;

            // calculate the best fit power of 2 for resize
            options.inSampleSize = ImageUtil.findBestSampleSize( srcWidth, srcHeight, withinDstWidth, withinDstHeight );

            // actually resize the bitmap
            bitmap = BitmapFactory.decodeFile( originalFile.getAbsolutePath(), options );
            // A null result means the file is not a decodable image; throwing IOException sends it
            // to the logging catch below, so the method returns null.
            if ( bitmap == null ) {
                throw new IOException( "Selected picture could not be decoded" );
            }

            // check image size
            if ( srcWidth < DailyPictureLoader.CUT_SIZE || srcHeight < DailyPictureLoader.CUT_SIZE ) {
                // A picture smaller than CUT_SIZE on either side is logged but still used, after
                // being scaled to the computed target size.
                HBAnalyticsUtil.logException( new RuntimeException( "Selected picture smaller than 1080px" ) );

                // update bitmap to resized picture
                final Bitmap tmpBitmap = Bitmap.createScaledBitmap( bitmap, withinDstWidth, withinDstHeight, true );
                // The old bitmap is recycled once the scaled copy exists, so only one full bitmap
                // is kept in memory.
                bitmap.recycle();
                bitmap = tmpBitmap;
            }

            // determine orientation and crop square
            int width = bitmap.getWidth();
            // These dimensions are taken before rotation, which is correct because createBitmap
            // crops the source rectangle first and applies the matrix afterwards.
            int height = bitmap.getHeight();

            // adjust matrix for correct orientation
            Matrix matrix = new Matrix();
            ExifInterface exif = new ExifInterface( originalFile.getAbsolutePath() );
            // A missing tag defaults to 1, the normal orientation; flip orientations have no case
            // and leave the matrix without rotation.
            int rotation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, 1 );
            switch ( rotation ) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    matrix.postRotate( 90 );
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    matrix.postRotate( 180 );
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    matrix.postRotate( 270 );
                    break;
                }
                case ExifInterface.ORIENTATION_NORMAL: {
                    matrix.postRotate( 0 );
                    break;
                }
            }

            // crop to square and scale to 1080
            final int size = Math.min( width, height );
            // Example: a 2000x1500 bitmap gives size 1500 and scale 0.72, cropping from x=250,
            // y=0, so the output is 1080x1080.
            matrix.postScale( 1080f / size, 1080f / size );
            final Bitmap tmpBitmap = Bitmap.createBitmap( bitmap, ( width - size ) / 2,
                                                          ( height - size ) / 2,
                                                          size,
                                                          size, matrix, true );
            // The source bitmap is freed as soon as the cropped copy has been created.
            bitmap.recycle();
            bitmap = tmpBitmap;

            // create new file for storage
            File dailyPictureFile = FileSystemUtil.createDailyPictureFile( application, currentBaby.getId(), photoDate,
                                                                           "_1080X1080.jpg" );

            // save picture file
            bos = new BufferedOutputStream( new FileOutputStream( dailyPictureFile, true ) );
            // JPEG quality 100 keeps recompression loss to a minimum for the saved square image.
            bitmap.compress( Bitmap.CompressFormat.JPEG, 100, bos );
            bos.flush();

            IOUtil.closeOutputStream( bos );

            // After this recycle, the finally block skips the bitmap because its isRecycled check
            // is true.
            bitmap.recycle();
            // The day string is parsed back into a Date for the record's photoDate.
            Date date = DateUtil.parseDay( photoDate );

            // The record starts with null URLs and dates and status PendingUpload; only its keys
            // link it to the two local files.
            PhotoDao photoDao = HBDataBase.getInstance().getSession().getPhotoDao();

            // save it with pending upload state
            photo = Photo.newBuilder().babyId( currentBaby.getId() )
                         .createDate( null ).updateDate( null )
                         .cutDownloadUrl( null ).cutUploadUrl( null )
                         .status( "PendingUpload" )
                         .photoDate( date )
                         .originalDownloadUrl( null )
                         .originalUploadUrl( null )
                         .takerId( HBPreferences.INSTANCE.getCurrentUser().getId() )
                         .cutKey( DailyPictureLoader.getCacheKey( currentBaby.getId(), photoDate,
                                                                  "_1080X1080.jpg" ) )
                         .originalKey( DailyPictureLoader.getCacheKey( currentBaby.getId(), photoDate,
                                                                       "_orig.jpg" ) )
                         .build();
            // insertOrReplace overwrites any existing row with the same identity instead of
            // failing.
            photoDao.insertOrReplace( photo );

            // invalidate cache
            Picasso.with( application ).invalidate( dailyPictureFile );
            // Both the saved file's entry and the avatar transformation's key for this photo are
            // dropped, so views showing them reload.
            Picasso.with( application ).invalidate( DailyPictureLoader.AvatarTransformation
                                                            .getCacheKey( R.drawable.ic_navdrawer_avatar_secondary_empty, photo ) );

        }
        catch ( OutOfMemoryError e ) {
            // Out-of-memory and I/O failures are only logged, and the task returns normally.
            HBAnalyticsUtil.logException( e );
        }
        catch ( IOException e ) {
            HBAnalyticsUtil.logException( e );
        }
        finally {
            // This cleanup runs on every path, so a failure partway through still frees the bitmap
            // and both streams.
            if ( bitmap != null && !bitmap.isRecycled() ) {
                // release bitmap
                bitmap.recycle();
            }

            IOUtil.closeOutputStream( bos );
            IOUtil.closeInputStream( bis );
        }

        // The result is null when a failure happens before the Photo is built.
        return photo;
    }

    @Override
    protected void onPostExecute( Photo photo ) {
        super.onPostExecute( photo );

        // A sync refresh is triggered even when no photo was saved.
        HBDataSyncAdapter.triggerRefresh();

        // The event is posted only for a saved photo, so listeners never receive a null.
        if ( photo != null ) {
            // post the event
            HBEventBus.getInstance().post( new PhotoUpdated( photo ) );
        }
    }

    /**
     * Looks up the MediaStore DATA column for the given URI and returns the value in the first
     * row.
     */
    private String getFilePathFromContentUri( Uri selectedVideoUri,
                                              ContentResolver contentResolver ) {
        String filePath;
        String[] filePathColumn = { MediaStore.MediaColumns.DATA };

        Cursor cursor = null;

        try {
            cursor = contentResolver.query( selectedVideoUri, filePathColumn,
                                            null, null, null );
            // The cursor is moved to its first row before the path is read from it.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex( filePathColumn[0] );
            filePath = cursor.getString( columnIndex );
        }
        finally {
            // The cursor is closed in finally so it is released even when reading the column
            // throws.
            if ( cursor != null ) {
                cursor.close();
            }
        }
        return filePath;
    }
}

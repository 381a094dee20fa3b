/*
 * Drives the daily-picture workflow for a dashboard. A dialog offers take, choose, slideshow and
 * share actions, and camera and picker results come back through onActivityResult to be handed to
 * tasks. The stored square cut is drawn into image views through Picasso. Each Transformation
 * turns that cut into one look: a circular avatar, an avatar with a take-a-picture prompt, a
 * dimmed or plain dashboard tile, or a circular slideshow frame with a day ribbon. Each look's key
 * is built from the photo's cut key, so Picasso caches the looks separately.
 */
package com.lornerel.content.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.lornerel.HBRequestCodes;
import com.lornerel.R;
import com.lornerel.dao.Baby;
import com.lornerel.dao.Photo;
import com.lornerel.ui.CameraActivity;
import com.lornerel.ui.DashboardFragment;
import com.lornerel.ui.SlideshowActivity;
import com.lornerel.util.DateUtil;
import com.lornerel.util.FileSystemUtil;
import com.lornerel.util.HBAnalyticsUtil;
import com.lornerel.util.LogIt;
import com.lornerel.util.UIUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.AbstractMap;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DailyPictureLoader {
    /**
     * Represents the file variations of a daily picture.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PhotoVariation {}

    /**
     * These are file-name suffixes appended to a day string. For example, getCacheKey with baby 7
     * and CUT_1080 yields dailyPhotos/7/<day>_1080X1080.jpg.
     */
    public static final String ORIGINAL = "_orig.jpg";
    public static final String CUT_1080 = "_1080X1080.jpg";
    public static final int CUT_SIZE = 1080;

    /**
     * The date is formatted once, so the take-picture file name uses the same day string as the
     * rest of the flow. Any earlier dialog with this tag is dismissed first, so only one is shown.
     * The listener is set after show; this still works because show only commits a fragment
     * transaction, and onCreateDialog reads the field later.
     */
    public static void startFlow(Baby baby, Date date, Photo photo, DashboardFragment fragment) {
        String photoDate = DateUtil.dayFormat(date);
        PictureSelectionDialog pictureSelectionDialog = PictureSelectionDialog.newInstance(photo);
        PictureSelectionDialog.OnClickListener onClickListener = new PictureSelectionDialog.OnClickListener(baby, photo, photoDate, fragment);
        UIUtil.dismissAnyPrev(fragment.getFragmentManager(), PictureSelectionDialog.TAG);
        pictureSelectionDialog.show(fragment.getFragmentManager(), PictureSelectionDialog.TAG);
        pictureSelectionDialog.setOnClickListener(onClickListener);
    }

    /**
     * A camera result needs only RESULT_OK, and the returned Intent is ignored, since the target
     * file was created before launch. A pick result also needs the Intent for its content Uri. Any
     * other request code is only logged.
     */
    public static void onActivityResult(Date date, Baby baby, DashboardFragment fragment, int requestCode,
                                        int resultCode, Intent data) {
        switch (requestCode) {
            case HBRequestCodes.TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    NewPhotoTask.executeNewInstance(date, baby, fragment);
                }
                break;
            case HBRequestCodes.CHOOSE_EXISTING_PICTURE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ExistingPhotoTask.executeNewInstance(data.getData(), date, baby, fragment);
                }
                break;
            default:
                LogIt.d(DailyPictureLoader.class, "Result from request", requestCode);
                break;
        }
    }

    public static void load(Context context, Photo photo, ImageView into, int placeholder) {
        load(context, false, photo, into, placeholder);
    }

    public static void load(Context context, boolean useCTA, Photo photo, ImageView into, int placeholder) {
        // The call-to-action avatar is dropped when the photo's day equals today's day, so the
        // prompt can appear only for other days.
        useCTA = useCTA && !DateUtil.getDay(photo.getPhotoDate()).equals(DateUtil.getDay(DateUtil.now()));
        // Always loads the 1080 cut. The placeholder resource also fixes the output size inside
        // the avatar transformations.
        File photoFile = FileSystemUtil.getDailyPictureFile(photo.getBabyId(), photo.getPhotoDate(), DailyPictureLoader.CUT_1080);
        Transformation transformation = useCTA ? new AvatarCTATransformation(context, placeholder, photo) :
                new AvatarTransformation(context, placeholder, photo);
        Picasso.with(context)
                .load(photoFile)
                .transform(transformation)
                .placeholder(placeholder)
                .into(into);
    }

    public static void loadDashboardPic(Context context, Photo photo, Date eventDate, ImageView into) {
        // Dates are compared with Date.equals, which compares exact milliseconds. Two dates on the
        // same day but at different times count as inactive and get dimmed.
        boolean activePic = photo.getPhotoDate().equals(eventDate);
        File photoFile = FileSystemUtil.getDailyPictureFile(photo.getBabyId(), photo.getPhotoDate(), DailyPictureLoader.CUT_1080);
        Picasso.with(context)
                .load(photoFile)
                .transform(new DashboardPicTransformation(context, photo, activePic))
                .placeholder(null)
                .into(into);
    }

    /**
     * Formats the day first, so both overloads produce the same key for the same day.
     */
    public static final String getCacheKey(Long babyId, Date photoDate, @PhotoVariation String variation) {
        return getCacheKey(babyId, DateUtil.dayFormat(photoDate), variation);
    }

    public static final String getCacheKey(Long babyId, String photoDate, @PhotoVariation String variation) {
        return "dailyPhotos/" + babyId + "/" + photoDate + variation;
    }

    public static class PictureSelectionDialog extends DialogFragment {
        public static final String TAG = PictureSelectionDialog.class.getName();
        private static final String ARG_PHOTO = PictureSelectionDialog.class.getName() + ".arg.photo";
        /**
         * These indices must match the entry order of the string arrays passed to setItems,
         * because onClick switches on the tapped position.
         */
        private static final int ITEM_TAKE_PICTURE = 0;
        private static final int ITEM_CHOOSE_PICTURE = ITEM_TAKE_PICTURE + 1;
        private static final int ITEM_PLAY_SLIDESHOW = ITEM_CHOOSE_PICTURE + 1;
        private static final int ITEM_SHARE = ITEM_PLAY_SLIDESHOW + 1;

        private OnClickListener mOnClickListener;
        private Photo mPhoto;

        public static PictureSelectionDialog newInstance(Photo photo) {
            PictureSelectionDialog fragment = new PictureSelectionDialog();
            Bundle args = new Bundle();
            args.putParcelable(ARG_PHOTO, photo);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The photo comes from the fragment arguments. A null photo selects
            // pic_selection_items; otherwise retake_selection_items is used.
            mPhoto =getArguments().getParcelable(ARG_PHOTO);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setItems(mPhoto == null ? R.array.pic_selection_items : R.array.retake_selection_items, mOnClickListener);

            dialogBuilder.setNegativeButton(R.string.cancel, null);
            return dialogBuilder.create();
        }

        public void setOnClickListener(OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        public static class OnClickListener implements DialogInterface.OnClickListener {
            private Baby mBaby;
            private Photo mPhoto;
            private String mPhotoDate;
            private DashboardFragment mFragment;

            public OnClickListener(Baby baby, Photo photo, String photoDate, DashboardFragment fragment) {
                mBaby = baby;
                mPhoto = photo;
                mPhotoDate = photoDate;
                mFragment = fragment;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // action stays null for unknown positions, which skips the analytics call at the
                // end.
                String action = null;
                List<Map.Entry<String, Object>> params = new LinkedList<>();
                Activity activity = mFragment.getActivity();
                switch (i) {
                    case ITEM_TAKE_PICTURE:
                        // The file is created before the camera starts. The TAKE_PICTURE result
                        // handler passes only the date, baby and fragment onward, not any returned
                        // data.
                        File tmpFile = FileSystemUtil.createDailyPictureFile(activity, mBaby.getId(), mPhotoDate, ORIGINAL);
                        mFragment.startActivityForResult(CameraActivity.makeIntent(activity, tmpFile), HBRequestCodes.TAKE_PICTURE);
                        action = "Photo - Take a Photo from Dashboard";
                        break;
                    case ITEM_CHOOSE_PICTURE:
                        Intent pickIntent = new Intent(Intent.ACTION_PICK);
                        pickIntent.setType("image/jpeg");
                        // resolveActivity returns null when no app handles ACTION_PICK for JPEG.
                        // In that case the failure is logged instead of starting a picker, yet the
                        // upload event below is still recorded.
                        if (pickIntent.resolveActivity(activity.getPackageManager()) != null) {
                            mFragment.startActivityForResult(pickIntent, HBRequestCodes.CHOOSE_EXISTING_PICTURE);
                        } else {
                            HBAnalyticsUtil.logException(new RuntimeException("Unable to take pictures, ACTION_IMAGE_CAPTURE not allowed."));
                        }
                        action = "Photo - Upload a Photo from Dashboard";
                        break;
                    case ITEM_PLAY_SLIDESHOW:
                        // Only the slideshow event carries a parameter; the other actions log an
                        // empty list.
                        params.add(new AbstractMap.SimpleEntry<>("Source", "Dashboard"));
                        mFragment.startActivity(SlideshowActivity.makeIntent(activity));
                        action = "Photo - Play Slideshow";
                        break;
                    case ITEM_SHARE:
                        File photoFile = FileSystemUtil.getDailyPictureFile(mPhoto, CUT_1080);
                        // Builds a content Uri through the FileProvider authority, which is the
                        // package name plus .fileProvider, so the receiving app gets a granted Uri
                        // instead of a raw file path.
                        Uri photoFileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", photoFile);
                        ShareCompat.IntentBuilder.from(activity)
                                .setType("image/jpeg")
                                .setStream(photoFileUri)
                                .setChooserTitle(activity.getString(R.string.share_jpeg_chooser_title, mBaby.getName()))
                                .startChooser();
                        action = "Photo - Share Photo";
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(action)) {
                    HBAnalyticsUtil.logEvent(action, params);
                }
            }
        }
    }

    public static class AvatarTransformation implements Transformation {
        protected Photo mPhoto;
        protected Context mContext;
        protected int mPlaceholder;

        public AvatarTransformation(Context context, int placeholder, Photo photo) {
            mPhoto = photo;
            mContext = context;
            mPlaceholder = placeholder;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            try {
                Resources res = mContext.getResources();

                // get dimensions from placeholder
                BitmapFactory.Options ops = new BitmapFactory.Options();
                ops.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(res, mPlaceholder, ops);
                int width = ops.outWidth, height = ops.outHeight;

                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);


                //Background.
                Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bgPaint.setColor(res.getColor(R.color.white));
                // The opaque white circle acts as a mask. SRC_IN then keeps the scaled photo only
                // where the circle has pixels, which leaves the corners transparent.
                canvas.drawCircle(width / 2, height / 2, width / 2, bgPaint);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                //draw a new bitmap, filling the given width and height
                Bitmap scaledSource = Bitmap.createScaledBitmap(source, width, height, true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(scaledSource, 0, 0, paint);

                // Recycle the bitmaps that are no longer needed.
                scaledSource.recycle();
                // A new bitmap is returned, so the input is recycled; Picasso expects this
                // whenever the result differs from the source.
                source.recycle();
                return output;
            } catch (OutOfMemoryError e) {
                HBAnalyticsUtil.logException(e);
                // On out-of-memory, the unshaped source is returned so the view still shows an
                // image.
                return source;
            }
        }

        @Override
        public String key() {
            // Both the placeholder id and the cut key shape the output, so the same photo at
            // another placeholder size gets its own cache entry.
            return getCacheKey(mPlaceholder, mPhoto);
        }

        public static String getCacheKey(int placeholder, Photo photo) {
            return "avatar-" + placeholder + "-" + photo.getCutKey();
        }
    }

    public static class DashboardPicTransformation implements Transformation {
        private Context mContext;
        private Photo mPhoto;
        private boolean mIsActivePic;

        public DashboardPicTransformation(Context context, Photo photo, boolean isActivePic) {
            mPhoto = photo;
            mContext = context;
            mIsActivePic = isActivePic;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            try {
                // The source dimensions are kept. The photo is copied as-is, and only inactive
                // tiles receive the wash below.
                int width = source.getWidth();
                int height = source.getHeight();
                Resources res = mContext.getResources();

                //create a new bitmap
                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                //draw the source bitmap onto the new one
                Paint paint = new Paint();
                canvas.drawBitmap(source, 0, 0, paint);

                // dim pictures that aren't the active one
                if (!mIsActivePic) {
                    // Black at ARGB alpha 0x88, painted over the whole copy to darken it.
                    canvas.drawColor(0x88000000);
                }

                // Recycle the bitmap that is no longer needed.
                source.recycle();
                return output;
            } catch (OutOfMemoryError e) {
                HBAnalyticsUtil.logException(e);
                return source;
            }
        }

        @Override
        public String key() {
            // The active flag is part of the key, so the dimmed and undimmed versions of one photo
            // are cached apart.
            return "dashboard-" + mIsActivePic + "-" + mPhoto.getCutKey();
        }
    }

    public static class SlideshowPicTransformation implements Transformation {
        /**
         * These are raw pixel values on the bitmap; they are not scaled for screen density.
         */
        private static final int RIBBON_HEIGHT = 85;
        private static final float RIBBON_TEXT_SIZE = 40;

        private Context mContext;
        private Photo mPhoto;

        public SlideshowPicTransformation(Context context, Photo photo) {
            mPhoto = photo;
            mContext = context;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            try {
                int width = source.getWidth();
                int height = source.getHeight();
                Resources res = mContext.getResources();
                // The label is DateUtil's elapsed-day text between the baby's birth date and the
                // photo date.
                String dateText = DateUtil.formatElapsedDays(mPhoto.getBaby().getBirthDate(), mPhoto.getPhotoDate());

                // create a new bitmap
                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                // circular background
                Paint bgPaint = new Paint();
                bgPaint.setColor(res.getColor(R.color.persian_red));
                // Unlike the avatar, the source is drawn at its own size. The circle mask uses
                // half the width as its radius.
                canvas.drawCircle(width / 2, height / 2, width / 2, bgPaint);

                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(source, 0, 0, paint);

                Paint ribbonBgColor = new Paint();
                ribbonBgColor.setColor(res.getColor(R.color.persian_red));
                ribbonBgColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // The ribbon also uses SRC_IN, so it only colours pixels that already exist. The
                // result is the top 85 pixels of the circle, not a full rectangle.
                canvas.drawRect(0, 0, width, RIBBON_HEIGHT, ribbonBgColor);

                Rect bounds = new Rect();
                Paint dayDateTextPaint = new Paint();
                dayDateTextPaint.setTextSize(RIBBON_TEXT_SIZE);
                dayDateTextPaint.setColor(res.getColor(R.color.white));
                dayDateTextPaint.setTypeface(TypefaceUtils.load(mContext.getAssets(), res.getString(R.string.gotham_rnd_book)));
                dayDateTextPaint.getTextBounds(dateText, 0, dateText.length(), bounds);
                // The label is centred horizontally with x = (width - textWidth) / 2. Its baseline
                // is RIBBON_HEIGHT - (RIBBON_HEIGHT - textHeight) / 2. For example, text 30 px
                // high gives 85 - 55/2 = 85 - 27 = 58 with integer division.
                canvas.drawText(dateText, (width - bounds.width()) / 2, RIBBON_HEIGHT - (RIBBON_HEIGHT - bounds.height()) / 2, dayDateTextPaint);

                Paint strokePaint = new Paint();
                strokePaint.setStrokeWidth(4);
                strokePaint.setAntiAlias(true);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(res.getColor(R.color.persian_red));
                // A stroke is centred on its path. With a radius of width/2 - 2 and a 4 px width,
                // the ring's outer edge lands exactly on the circle's edge instead of being
                // clipped.
                canvas.drawCircle(width/2, height/2, width/2 - 2, strokePaint);

                // Recycle the bitmap that is no longer needed.
                source.recycle();
                return output;
            } catch (OutOfMemoryError e) {
                HBAnalyticsUtil.logException(e);
                return source;
            }
        }

        @Override
        public String key() {
            // The key has no placeholder or state part, because this look depends only on the
            // photo.
            return "frame-" + mPhoto.getCutKey();
        }
    }

    /**
     * Draws the same white-masked circular photo as the parent. It then covers it with a
     * translucent white disc and adds a centred camera icon and a two-line prompt.
     */
    public static class AvatarCTATransformation extends AvatarTransformation {
        public AvatarCTATransformation(Context context, int placeholder, Photo photo) {
            super(context, placeholder, photo);
        }

        @Override
        public Bitmap transform(Bitmap source) {
            try {
                Resources res = mContext.getResources();

                // get dimensions from placeholder
                BitmapFactory.Options ops = new BitmapFactory.Options();
                ops.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(res, mPlaceholder, ops);
                int width = ops.outWidth, height = ops.outHeight;

                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                //Background.
                Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bgPaint.setColor(res.getColor(R.color.white));
                canvas.drawCircle(width / 2, height / 2, width / 2, bgPaint);

                Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                //draw a new bitmap, filling the given width and height
                Bitmap scaledSource = Bitmap.createScaledBitmap(source, width, height, true);
                imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(scaledSource, 0, 0, imagePaint);

                Paint ctaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                ctaPaint.setColor(res.getColor(R.color.translucent_white_cta));
                // The translucent white disc over the whole circle softens the photo so the icon
                // and text stand out.
                canvas.drawCircle(width / 2, height / 2, width / 2, ctaPaint);

                Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Bitmap cameraIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_camera);

                String textPart1 = "Take my";
                Rect textBoundsPart1 = new Rect();
                Paint textPart1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPart1Paint.setTextSize(25);
                textPart1Paint.setColor(res.getColor(R.color.white));
                textPart1Paint.setTypeface(TypefaceUtils.load(mContext.getAssets(), mContext.getString(R.string.gotham_rnd_medium)));
                textPart1Paint.getTextBounds(textPart1, 0, textPart1.length(), textBoundsPart1);

                String textPart2 = "picture today!";
                Rect textBoundsPart2 = new Rect();
                Paint textPart2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPart2Paint.setTextSize(25);
                textPart2Paint.setColor(res.getColor(R.color.white));
                textPart2Paint.setTypeface(TypefaceUtils.load(mContext.getAssets(), mContext.getString(R.string.gotham_rnd_medium)));
                textPart2Paint.getTextBounds(textPart2, 0, textPart2.length(), textBoundsPart2);

                int iconPadding = 30;
                // Adds up the height of the vertical block: the icon, the gap, and both text
                // lines. The block starts at (height - totalHeight) / 2 so it is centred.
                int totalHeight = iconPadding + cameraIcon.getHeight() + textBoundsPart1.height() + textBoundsPart2.height();

                // Worked example: height 200, icon 48, line heights 18 and 20. Then totalHeight =
                // 30 + 48 + 18 + 20 = 116 and the top is 42. The icon sits at y 42, the first
                // baseline at 42 + 48 + 30 = 120, and the second at 138.
                canvas.drawBitmap(cameraIcon, (width - cameraIcon.getWidth()) / 2, (height - totalHeight) / 2, whitePaint);
                canvas.drawText(textPart1, (width - textBoundsPart1.width()) / 2,
                        (height - totalHeight) / 2 + cameraIcon.getHeight() + iconPadding, textPart1Paint);
                canvas.drawText(textPart2, (width - textBoundsPart2.width()) / 2,
                        (height - totalHeight) / 2 + cameraIcon.getHeight() + iconPadding + textBoundsPart1.height(), textPart2Paint);

                // Recycle the bitmaps that are no longer needed.
                scaledSource.recycle();
                cameraIcon.recycle();
                source.recycle();
                return output;
            } catch (OutOfMemoryError e) {
                HBAnalyticsUtil.logException(e);
                return source;
            }
        }

        /**
         * key() must be overridden here because static methods are not virtual. The inherited
         * key() would call the parent's getCacheKey, and this prompt avatar would then share cache
         * entries with the plain avatar.
         */
        @Override
        public String key() {
            return getCacheKey(mPlaceholder, mPhoto);
        }

        public static String getCacheKey(int placeholder, Photo photo) {
            // A null photo maps to the literal "empty" instead of reading a cut key.
            return "avatar-cta-" + placeholder + "-" + (photo == null ? "empty" : photo.getCutKey());
        }
    }
}

/*
 * Drives the daily-photo flows end to end through a logged-in Session. Each test opens the photo
 * section's choices with openChoices and choose, then either takes a picture with a shadowed
 * camera or picks one through pick. It then checks the day's files, the share intent, the
 * slideshow or the photo record the server received. pick registers a gallery for the PICK intent
 * and a content stream for the photo, delivers the activity result with AsyncTask work running
 * inline, then syncs. Files are found through dayFile and measured with size; every helper reads
 * the field s, so each test sets it first.
 */
package com.lornerel.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.lornerel.R;
import com.lornerel.dao.HBDataBase;
import com.lornerel.dao.Photo;
import com.lornerel.host.Screen;
import com.lornerel.host.Session;
import com.lornerel.ui.CameraActivity;
import com.lornerel.ui.SlideshowActivity;
import com.lornerel.util.FileSystemUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The daily photo, from the dashboard's photo section: taken with the camera, picked from the
 * gallery, shared, played in the slideshow, and uploaded by the photo sync.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * Suffix of the day's file that holds the photo as received; the landscape test checks this
     * file is still wider than it is tall.
     */
    private static final String ORIGINAL = "_orig.jpg";
    /**
     * Suffix of the day's square file; every test that adds a photo expects 1080x1080 here,
     * whether the input was 1440x1080, 1600x1200 or 1600x1600.
     */
    private static final String CUT = "_1080X1080.jpg";
    /** The gallery's answer to the app's pick. */
    private static final Intent PICK = new Intent(Intent.ACTION_PICK).setType("image/jpeg");

    /**
     * Robolectric's application, used to reach the sensor, package manager and content resolver
     * shadows that the tests configure.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Assigned at the start of each test; openChoices, choose, pick and dayFile all read it, so
     * none of them works before the login.
     */
    private Session s;

    @Test
    public void photoTakenInLandscapeIsKeptWideAndShowsForTheDay() throws Exception {
        // the device: a back camera mounted at 90 degrees, an accelerometer
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Registered as camera id 0 with a 90 degree mount, so the screen finds a back camera
        // whose sensor is turned relative to the portrait display.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Added to the SensorManager shadow so the event sent later reaches whatever listener the
        // camera screen registers.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        s = Session.logIn("metric");
        openChoices("Add photo");
        choose("Take a photo");
        CameraActivity screen = s.host.waitForActivity(CameraActivity.class);
        // the member allows the camera, and the display makes the preview's surface
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric shows no permission dialog, so the result is delivered by hand; the grant
        // just above makes a permission check agree with it.
        screen.onRequestPermissionsResult(22, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Each callback on the fake holder gets surfaceCreated and then surfaceChanged at
        // 1080x1920, the order a real surface follows, so the screen can start its preview.
        SurfaceView preview = Screen.view(screen, R.id.camera_preview_holder);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), PixelFormat.OPAQUE, 1080, 1920);
        }
        // The camera is read from the screen's private field so the test can check the preview and
        // reach the callback the app handed to the camera.
        Camera camera = ReflectionHelpers.getField(screen, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // the phone is turned on its side, then the shutter; the camera hands its JPEG
        // (sensor-wide) to the callback the app gave it
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {9.81f, 0, 0}).build());
        s.tap("Take picture");
        // ShadowCamera keeps the JPEG callback from takePicture in this field; invoking it stands
        // in for the hardware delivering the shot.
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera, "mJpegCallback");
        // A 1440x1080 frame is wider than tall, like the sensor's own landscape frame.
        jpeg.onPictureTaken(jpeg(1440, 1080, Color.RED), camera);

        s.host.waitFor("the day's photo", () -> s.shows("Photo"));
        assertFalse(s.shows("No photo for this day yet"));
        BitmapFactory.Options original = size(dayFile(ORIGINAL));
        // The message shows the actual size, so a rotation to portrait, e.g. 1080x1440, is visible
        // in the failure.
        assertTrue(original.outWidth + "x" + original.outHeight, original.outWidth > original.outHeight);
        assertEquals(1080, size(dayFile(CUT)).outWidth);
        assertEquals(1080, size(dayFile(CUT)).outHeight);
    }

    @Test
    public void theShutterDoesNothingWhenTheCameraWasRefused() throws Exception {
        s = Session.logIn("metric");
        openChoices("Add photo");
        choose("Take a photo");
        CameraActivity screen = s.host.waitForActivity(CameraActivity.class);
        // With the camera refused, the screen gets no camera and the shutter tap below has nothing
        // to act on.
        screen.onRequestPermissionsResult(22, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        s.tap("Take picture");
        // The whole check: the tap neither finished nor replaced the camera screen.
        assertTrue(s.host.top() instanceof CameraActivity);
    }

    @Test
    public void photoPickedForTheDayShowsAsTheDaysPhoto() throws Exception {
        s = Session.logIn("metric");
        // Uses the default 1600x1200 picture, so the result below shows it is both scaled and cut
        // to a square.
        pick("Add photo", "Choose a photo", Color.BLUE);
        assertTrue(s.shows("Photo"));
        assertFalse(s.shows("No photo for this day yet"));
        BitmapFactory.Options cut = size(dayFile(CUT));
        assertEquals(1080, cut.outWidth);
        assertEquals(1080, cut.outHeight);
    }

    @Test
    public void aSquarePhotoPickedIsReducedTo1080() throws Exception {
        s = Session.logIn("metric");
        // Already square at 1600x1600, so only the scaling to 1080 applies.
        pick("Add photo", "Choose a photo", Color.BLUE, jpeg(1600, 1600, Color.BLUE));
        BitmapFactory.Options cut = size(dayFile(CUT));
        assertEquals(1080, cut.outWidth);
        assertEquals(1080, cut.outHeight);
    }

    @Test
    public void daysPhotoIsSharedThroughTheFileProvider() throws Exception {
        s = Session.logIn("metric");
        pick("Add photo", "Choose a photo", Color.BLUE);
        openChoices("Photo");
        choose("Share this photo");
        // peek leaves the intent in the queue; the chooser wraps the SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(s.host.top()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Bo's photo", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be the provider URI of the square cut under the app's authority, so the
        // shared file is the 1080 version and not the original.
        assertEquals(FileProvider.getUriForFile(app, "com.lornerel.fileProvider", dayFile(CUT)), stream);
        // Checks the shared file actually has content, not just a matching URI.
        assertTrue(dayFile(CUT).length() > 0);
    }

    @Test
    public void slideshowPlaysTheUploadedPhoto() throws Exception {
        s = Session.logIn("metric");
        pick("Add photo", "Choose a photo", Color.BLUE);
        openChoices("Photo");
        choose("Watch the slideshow");
        SlideshowActivity show = s.host.waitForActivity(SlideshowActivity.class);
        ImageView view = Screen.view(show, R.id.slideshow_view);
        // The slide loads after the screen opens, so the test polls until the view holds a bitmap.
        s.host.waitFor("the first slide", () -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap slide = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // the day's 1080x1080 cut, passed through the age-ribbon frame
        assertEquals(1080, slide.getWidth());
        assertEquals(1080, slide.getHeight());
    }

    @Test
    public void photoSyncUploadsThePhotoAndCachesIt() throws Exception {
        s = Session.logIn("metric");
        // The picked JPEG bytes are kept to compare with the blob the server stored.
        byte[] picked = pick("Add photo", "Choose a photo", Color.GREEN);

        List<JsonObject> sent = s.server("photos");
        assertEquals(1, sent.size());
        JsonObject photo = sent.get(0);
        assertEquals("Confirmed", photo.get("status").getAsString());
        assertEquals(s.baby.id(), photo.get("babyId").getAsLong());
        // The stored original must match the picked bytes exactly, so the upload sends the file as
        // received rather than a re-encoded copy.
        assertArrayEquals(picked, s.backend.store().blob(photo.get("originalKey").getAsString()));
        // The cut blob must equal the local 1080 file byte for byte.
        assertArrayEquals(Files.readAllBytes(dayFile(CUT).toPath()),
                s.backend.store().blob(photo.get("cutKey").getAsString()));
        // The local row is marked Cached after the upload and linked to the server record through
        // its rhbId.
        List<Photo> local = HBDataBase.getInstance().getSession().getPhotoDao().loadAll();
        assertEquals(1, local.size());
        assertEquals("Cached", local.get(0).getStatus());
        assertEquals(photo.get("id").getAsLong(), (long) local.get(0).getRhbId());
        assertFalse("the original stays after the upload", dayFile(ORIGINAL).exists());
    }

    /** Taps the photo section's button, past the daily-photo tip the first time. */
    private void openChoices(String button) throws InterruptedException {
        s.host.waitFor(button, () -> s.shows(button));
        s.tap(button);
        // The tip appears only the first time, so later calls, such as opening "Photo" after "Add
        // photo", go straight on.
        if (s.shows("Got it")) {
            s.tap("Got it");
        }
    }

    /** Taps an item of the photo choices. */
    private void choose(String item) {
        // The choices are an AlertDialog list; items are matched by their text as the adapter
        // returns it.
        ListView list = ((AlertDialog) Screen.dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // Clicks with the item's own view and passes its position as both position and id;
                // settle then runs the work the click queued.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                s.host.settle();
                return;
            }
        }
        // Fails the test naming the missing item instead of silently doing nothing.
        throw new AssertionError("no choice " + item);
    }

    /** Picks a new 1600x1200 photo in the gallery through the choice; returns its bytes. */
    private byte[] pick(String button, String item, int color) throws Exception {
        return pick(button, item, color, jpeg(1600, 1200, color));
    }

    private byte[] pick(String button, String item, int color, byte[] photo) throws Exception {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        // Without a resolvable activity for PICK, which matches on action and MIME type, the app's
        // pick intent would find no gallery.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(PICK, gallery);
        // The colour is part of the URI, so each colour gets its own URI.
        Uri uri = Uri.parse("content://media/external/images/media/" + Integer.toHexString(color));
        // The resolver returns these bytes when the app opens the URI; the stream can be read only
        // once.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        openChoices(button);
        choose(item);
        // the app's task runs to its end as the result comes in
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            // Sends RESULT_OK with the URI as data to the activity that started PICK, as the
            // gallery would.
            shadowOf(s.host.top()).receiveResult(PICK, Activity.RESULT_OK, new Intent().setData(uri));
        } finally {
            ShadowPausedAsyncTask.reset();
        }
        s.host.waitFor("the picked photo", () -> s.shows("Photo"));
        // the task asks for a sync, whose refresh closes any open choices
        s.sync();
        return photo;
    }

    private static byte[] jpeg(int width, int height, int color) {
        // Produces a solid-colour image of the given size; quality 90 keeps the dimensions, which
        // are all that size later reads from the header.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private File dayFile(String variation) {
        // Builds the path from the baby's id, the current date and the suffix, so it points at
        // today's file.
        return FileSystemUtil.getDailyPictureFile(s.baby.id(), new Date(), variation);
    }

    private static BitmapFactory.Options size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded: outWidth and outHeight are filled in and no pixels are
        // loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options;
    }
}

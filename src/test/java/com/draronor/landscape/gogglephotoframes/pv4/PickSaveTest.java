/*
 * Follows a photo from picking to saving: gallery and camera requests with their permission
 * checks, the image cropper, the hand-off to the frame editor, saving, setting a wallpaper, the My
 * Work album, and the rules for where picture files go. Native graphics mode gives real JPEG
 * encoding and real pixels. Helpers take the next activity started for result, skipping permission
 * requests, and answer it with receiveResult, so each test plays both the app and the activities
 * it starts. External storage is mounted afresh before each test.
 */
package com.draronor.landscape.gogglephotoframes.pv4;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.draronor.adsconfig.AppController;
import com.draronor.landscape.gogglephotoframes.pv4.activity.*;
import com.draronor.landscape.gogglephotoframes.pv4.utils.FileUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import static android.Manifest.permission.*;
import static com.draronor.landscape.gogglephotoframes.pv4.MainLooper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickSaveTest {

    /**
     * The Robolectric application; permissions are granted and denied on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File ext;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera output is written under this directory, at the path carried by the capture
        // intent's URI.
        ext = Environment.getExternalStorageDirectory();
    }

    /**
     * Writes a w×h JPEG of one solid colour at quality 100, creating missing folders, and returns
     * the same file.
     */
    private static File jpeg(File f, int w, int h, int color) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /** The next activity started for result, skipping permission dialogs. */
    private static IntentForResult started(Activity a) {
        // Permission requests also land in the started-for-result queue, so they are skipped; null
        // means nothing else was started.
        IntentForResult r;
        do {
            r = shadowOf(a).getNextStartedActivityForResult();
        } while (r != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction()));
        return r;
    }

    private static IntentForResult next(Activity a, int code) {
        IntentForResult r = started(a);
        // Only the low 16 bits are compared, so any bits set above them don't affect the match.
        assertEquals(code, r.requestCode & 0xffff);
        return r;
    }

    private static void assertAsked(Activity a, String permission) {
        // Together the checks show that the permission was requested and that no activity was
        // started in its place.
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(permission));
        assertNull(started(a));
    }

    private static void assertStarted(Class<?> c, Intent i) {
        // Matched by class name only.
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    /** Runs the cropper on its intent, presses Crop and hands its result back to a. */
    private static Intent crop(Activity a) {
        IntentForResult r = next(a, 203);
        assertStarted(CropImageActivity.class, r.intent);
        Activity c = Robolectric.buildActivity(CropImageActivity.class, r.intent).setup().get();
        // The crop frame is set on the first draw, which Robolectric does not do by itself.
        View v = c.findViewById(R.id.crop_image_view);
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        c.findViewById(R.id.crop_image_button).performClick();
        // The crop must succeed and write a non-empty file before its result goes back.
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Intent res = shadowOf(c).getResultIntent();
        assertTrue(new File(res.getData().getPath()).length() > 0);
        // The cropper's own result intent is handed back unchanged.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, res);
        return res;
    }

    private static void pick(Activity a, File f) {
        // The picked file arrives as a file URI in the result data.
        shadowOf(a).receiveResult(next(a, 291).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    private void grant(String... p) {
        shadowOf(app).grantPermissions(p);
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void assertFrames(MainActivity m, Intent cropped) {
        Intent f = shadowOf(m).getNextStartedActivity();
        assertStarted(FramesActivity.class, f);
        // The editor gets the cropped image's URI as a string extra, not the URI of the picked
        // file.
        assertEquals(cropped.getData().toString(), f.getStringExtra("resultURI"));
    }

    private ActivityController<FramesActivity> editor() throws Exception {
        // A 60×40 red photo; the save test checks for red at the centre of the output.
        File photo = jpeg(new File(app.getCacheDir(), "photo.jpg"), 60, 40, Color.RED);
        ActivityController<FramesActivity> c = Robolectric.buildActivity(FramesActivity.class, new Intent(app, FramesActivity.class)
                .putExtra("resultURI", Uri.fromFile(photo).toString())).setup();
        ImageView touch = c.get().findViewById(R.id.myTouchView1);
        // Returns only after the photo shows, so each caller starts from a loaded editor.
        waitFor(() -> touch.getDrawable() != null);
        return c;
    }

    private FramesActivity frames() throws Exception {
        return editor().get();
    }

    /** FileProvider keeps its roots per process, but each test has its own external storage. */
    private static void clearFileProviderRoots() throws Exception {
        // Must run before the test's first FileProvider URI is built.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Takes the picture that c's camera request asks for, then recreates c: the cropper still starts. */
    private void captureAcrossRecreation(ActivityController<? extends Activity> c) throws Exception {
        // The capture intent names its output by URI; the picture is written where that URI's path
        // points under external storage.
        IntentForResult cap = next(c.get(), 294);
        jpeg(new File(ext, ((Uri) cap.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 60, 40, Color.GREEN);
        // recreate() gives a new instance, and the result reaches it with no data, so the new
        // instance must know the capture path by itself.
        Activity recreated = c.recreate().get();
        shadowOf(recreated).callOnActivityResult(cap.requestCode, Activity.RESULT_OK, null);
        assertStarted(CropImageActivity.class, next(recreated, 203).intent);
    }

    private File imageDir() {
        // The folder for saved pictures under the app title.
        return FileUtils.getImageDir(app, AppController.appTitle);
    }

    @Test
    public void homeGallery() throws Exception {
        MainActivity m = main();
        // Without read permission, the gallery tap only asks for it.
        m.findViewById(R.id.imgGallery).performClick();
        assertAsked(m, READ_EXTERNAL_STORAGE);

        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        File chooserDir = new File(ext, "bichooser");
        // An older file in the chooser folder, which the pick must replace.
        jpeg(new File(chooserDir, "old.jpg"), 10, 10, Color.BLACK);
        // Kept to show that a second tap, once permission is granted, does not ask again.
        Object asked = shadowOf(m).getLastRequestedPermission();
        m.findViewById(R.id.imgGallery).performClick();
        assertSame(asked, shadowOf(m).getLastRequestedPermission());
        File img = jpeg(new File(app.getCacheDir(), "pick.jpg"), 60, 40, Color.BLUE);
        pick(m, img);
        // One file remains, with the picked file's length: the pick was copied in and the older
        // file removed.
        File[] kept = chooserDir.listFiles();
        assertEquals(1, kept.length);
        assertEquals(img.length(), kept[0].length());
        assertFrames(m, crop(m));
    }

    @Test
    public void homeCamera() throws Exception {
        clearFileProviderRoots();
        MainActivity m = main();
        // The camera permission is asked first; storage is asked only once the camera is granted.
        m.findViewById(R.id.imgCamera).performClick();
        assertAsked(m, CAMERA);
        grant(CAMERA);
        m.findViewById(R.id.imgCamera).performClick();
        assertAsked(m, WRITE_EXTERNAL_STORAGE);

        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        m.findViewById(R.id.imgCamera).performClick();
        // RESULT_OK with no file written gives the no-picture toast and no cropper.
        shadowOf(m).receiveResult(next(m, 294).intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not load the picture: no picture was taken", ShadowToast.getTextOfLatestToast());
        assertNull(started(m));

        m.findViewById(R.id.imgCamera).performClick();
        IntentForResult cap = next(m, 294);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cap.intent.getAction());
        Uri out = cap.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo where the camera would, then answers with RESULT_OK.
        jpeg(new File(ext, out.getPath()), 60, 40, Color.GREEN);
        shadowOf(m).receiveResult(cap.intent, Activity.RESULT_OK, null);
        assertFrames(m, crop(m));

        // The activity is recreated while the camera is open: the result still reaches the cropper.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.imgCamera).performClick();
        captureAcrossRecreation(c);
    }

    @Test
    public void editorChange() throws Exception {
        // Granted up front, so choosing an image goes straight to the picker.
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ActivityController<FramesActivity> c = editor();
        FramesActivity a = c.get();
        a.findViewById(R.id.image_change).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Take Photo", items.getItemAtPosition(0));
        assertEquals("Choose from Image", items.getItemAtPosition(1));
        // Position 1 is Choose from Image.
        items.performItemClick(null, 1, 1);

        pick(a, jpeg(new File(app.getCacheDir(), "new.jpg"), 30, 50, Color.BLUE));
        crop(a);
        ImageView touch = a.findViewById(R.id.myTouchView1);
        // The cropped 30-wide picture replaces the 60-wide first photo.
        waitFor(() -> ((BitmapDrawable) touch.getDrawable()).getBitmap().getWidth() == 30);
        // The render view's surface is made again: it loads the cropped photo, not the first one.
        View gl = a.findViewById(R.id.imageglsurfaceview);
        ViewGroup parent = (ViewGroup) gl.getParent();
        int at = parent.indexOfChild(gl);
        // Clearing the drawable lets the wait below see the reload.
        touch.setImageDrawable(null);
        parent.removeView(gl);
        // Re-adding the view at the same index makes its surface again.
        parent.addView(gl, at);
        waitFor(() -> touch.getDrawable() != null);
        assertEquals(30, ((BitmapDrawable) touch.getDrawable()).getBitmap().getWidth());

        // Take Photo with the camera granted and storage denied once: the storage rationale shows.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        grant(CAMERA);
        // Only the camera is granted, so Take Photo stops at storage, and with a rationale due it
        // is shown instead of a plain request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        a.findViewById(R.id.image_change).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The snackbar is posted, so its text view appears later.
        waitFor(() -> a.findViewById(R.id.snackbar_text) != null);
        assertEquals(a.getString(R.string.permission_readexternalstorage_rationale),
                ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());

        // Take Photo, and the editor is recreated while the camera is open.
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Cleared before this capture builds its FileProvider URI.
        clearFileProviderRoots();
        a.findViewById(R.id.image_change).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        captureAcrossRecreation(c);
    }

    @Test
    public void save() throws Exception {
        FramesActivity a = frames();
        // A leftover chooser file; saving is expected to remove that folder.
        jpeg(new File(ext, "bichooser/old.jpg"), 10, 10, Color.BLACK);
        a.findViewById(R.id.imgSave).performClick();
        // Saving opens the viewer for result with the saved file's path.
        Intent view = next(a, 104).intent;
        assertStarted(ImageViewActivity.class, view);
        File saved = new File(view.getStringExtra("imgfilePath"));
        assertEquals(imageDir(), saved.getParentFile());
        // Eight digits, an underscore, six digits and .jpg.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        View sticker = a.findViewById(R.id.galleryImageLayout);
        // The output is the sticker layout drawn at its on-screen size.
        assertEquals(sticker.getWidth() + "x" + sticker.getHeight(), b.getWidth() + "x" + b.getHeight());
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // JPEG shifts colours slightly, so red is checked with margins.
        assertTrue(Color.red(c) > 200 && Color.green(c) < 50);
        assertFalse(new File(ext, "bichooser").exists());
    }

    @Test
    public void setWallpaper() throws Exception {
        // A device has the system wallpaper cropper, and its media store indexes saved pictures.
        Resources sys = Resources.getSystem();
        // The system resource names the package that crops wallpapers; an activity and a
        // content-scheme filter are registered for it.
        String pkg = sys.getString(sys.getIdentifier("config_wallpaperCropperPackage", "string", "android"));
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName cropper = new ComponentName(pkg, pkg + ".Crop");
        pm.addActivityIfNotPresent(cropper);
        IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER);
        filter.addDataScheme("content");
        pm.addIntentFilterForActivity(cropper, filter);
        boolean[] indexed = {false};
        // The media provider returns row id 7 only once indexed is set, so the same click can
        // first fail and then succeed.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(p);
                if (indexed[0]) c.addRow(new Object[]{7});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });

        FramesActivity a = frames();
        a.findViewById(R.id.imgSetwall).performClick();
        // SET_WALLPAPER is asked for first.
        assertAsked(a, SET_WALLPAPER);

        grant(SET_WALLPAPER, SET_WALLPAPER_HINTS);
        // The media store has no URI for the saved picture: the error shows.
        a.findViewById(R.id.imgSetwall).performClick();
        // Not yet indexed: no content URI, so an error toast and no cropper.
        assertEquals("Sorry! An error occurred.", ShadowToast.getTextOfLatestToast());
        // The failed attempt still saved a picture; deleting it lets the next check count exactly
        // one.
        for (File f : imageDir().listFiles()) assertTrue(f.delete());
        indexed[0] = true;

        a.findViewById(R.id.imgSetwall).performClick();
        Intent wall = next(a, 109).intent;
        assertEquals(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER, wall.getAction());
        // The media URI ends with the provider's row id 7.
        assertEquals(Uri.parse("content://media/external/images/media/7"), wall.getData());
        File[] saved = imageDir().listFiles();
        assertEquals(1, saved.length);
        // After the cropper returns, the viewer opens on the picture just saved.
        shadowOf(a).receiveResult(wall, Activity.RESULT_OK, null);
        Intent view = next(a, 104).intent;
        assertStarted(ImageViewActivity.class, view);
        assertEquals(saved[0].getPath(), view.getStringExtra("imgfilePath"));

        // A save whose folder cannot be made (a link into itself) hands the cropper no older picture.
        File dir = imageDir();
        // The picture goes first, because a folder must be empty to be deleted.
        assertTrue(saved[0].delete() && dir.delete());
        // A link to a path inside itself can never resolve, so the folder cannot be made.
        Files.createSymbolicLink(dir.toPath(), new File(dir, "gone").toPath());
        a.findViewById(R.id.imgSetwall).performClick();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals("Sorry! An error occurred.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myWork() throws Exception {
        GridView grid = Robolectric.buildActivity(ViewAlbumActivity.class).setup().get().findViewById(R.id.gridAlbum);
        // With no saved pictures, the empty view shows.
        assertEquals(View.VISIBLE, grid.getEmptyView().getVisibility());

        File older = jpeg(new File(imageDir(), "20200101_000000.jpg"), 20, 20, Color.RED);
        File newer = jpeg(new File(imageDir(), "20190101_000000.jpg"), 20, 20, Color.BLUE);
        // The names sort in the opposite order to these times, so the album's order shows it sorts
        // by modification time, newest first.
        older.setLastModified(1000000000000L);
        newer.setLastModified(1600000000000L);
        ViewAlbumActivity a = Robolectric.buildActivity(ViewAlbumActivity.class).setup().get();
        grid = a.findViewById(R.id.gridAlbum);
        assertEquals(View.GONE, grid.getEmptyView().getVisibility());
        assertEquals(Arrays.asList(newer, older), Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1)));
        // Position 1 is the file with the earlier time.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertStarted(ImageViewActivity.class, view);
        assertEquals(older.getPath(), view.getStringExtra("imgfilePath"));

        ImageView shown = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get().findViewById(R.id.imageView);
        // The viewer loads that path into its image view.
        waitFor(() -> shown.getDrawable() != null);
    }

    @Test
    public void chooserErrors() throws Exception {
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainActivity m = main();
        m.findViewById(R.id.imgGallery).performClick();
        // A file URI to a file that was never written.
        pick(m, new File(app.getCacheDir(), "missing.jpg"));
        shadowOf(Looper.getMainLooper()).idle();
        // The message is matched by its prefix only.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not load the picture"));
        assertNull(started(m));
    }

    @Test
    public void imageFileNameAndFolder() throws IOException {
        File f = FileUtils.createImageFile(app, AppController.appTitle);
        assertTrue(f.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        // With storage mounted, the folder is the app title inside the public Pictures directory.
        File pics = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Goggle Photo Frames pv4");
        assertEquals(pics, f.getParentFile());
        assertEquals(pics, imageDir());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, both the new file and the folder fall back to the app's internal
        // files directory.
        assertEquals(app.getFilesDir(), FileUtils.createImageFile(app, AppController.appTitle).getParentFile());
        assertEquals(app.getFilesDir(), imageDir());

        // No file is made when the app's picture folder cannot be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file where the folder's parent should be makes creating the folder fail.
        assertTrue(new File(pics.getParentFile(), "plain").createNewFile());
        assertNull(FileUtils.createImageFile(app, "plain/sub"));
    }
}

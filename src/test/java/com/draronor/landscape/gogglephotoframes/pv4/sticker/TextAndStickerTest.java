/*
 * Robolectric tests that drive FramesActivity over a generated 16×16 blue photo. They cover four
 * flows: text edited with fonts and a pattern becoming a sticker, a sticker picked through
 * StickerActivity for result, touches split between stickers and the frame, and sticker lists read
 * from asset folders. setUp writes the photo, resets the static sticker groups, launches the
 * activity and blocks until background loading ends. Helpers build MotionEvents and dispatch them
 * straight to a view, and centreIsPhoto saves the composed picture to judge whether anything
 * covers the middle.
 */
package com.draronor.landscape.gogglephotoframes.pv4.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.activity.FramesActivity;
import com.draronor.landscape.gogglephotoframes.pv4.activity.StickerActivity;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.PatternFragment;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.TextFontsFragment;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.TextFragment;
import com.draronor.landscape.gogglephotoframes.pv4.utils.EffectConfigs;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.draronor.landscape.gogglephotoframes.pv4.MainLooper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAndStickerTest {

    /**
     * Fill colour of the test photo, which centreIsPhoto compares the saved centre pixel against.
     */
    private static final int PHOTO = Color.BLUE;
    private FramesActivity activity;
    private StickerView stickers;

    @Before
    public void setUp() throws Exception {
        // The photo goes to the app's files folder and reaches the activity as the resultURI
        // string extra.
        File photo = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The groups are static, so without this reset the wait below could pass on groups left by
        // an earlier test.
        FramesActivity.stickerGroups = null;
        Intent intent = new Intent().putExtra("resultURI", Uri.fromFile(photo).toString());
        activity = Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
        stickers = activity.findViewById(R.id.galleryImageLayout);
        ImageView touchView = activity.findViewById(R.id.myTouchView1);
        // Polls until fonts, patterns, both sticker groups and the photo drawable are all loaded,
        // so every test starts from a fully built screen.
        waitFor(() -> EffectConfigs.getFonts().size() > 0 && EffectConfigs.getPatterns().size() > 0
                && FramesActivity.stickerGroups != null && FramesActivity.stickerGroups.size() == 2
                && touchView.getDrawable() != null);
    }

    /**
     * Runs the main-looper tasks queued so far, such as fragment transactions and posted work,
     * that clicks and touches leave pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down time and event time are both now and meta state is 0; the event goes straight to the
     * view, skipping its parents' hit testing.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * A single move jumps the whole distance, so the view sees one large step rather than a
     * gradual path.
     */
    private static void drag(View view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Taps the list itself at the child's centre in list coordinates so the list routes the touch;
     * the row must already be laid out, or findViewByPosition returns null and this throws.
     */
    private static View tapItem(RecyclerView list, int position) {
        View child = list.getLayoutManager().findViewByPosition(position);
        tap(list, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f);
        return child;
    }

    /**
     * Returns the view of the first child fragment of the given class, failing the test when none
     * is attached.
     */
    private static RecyclerView page(Fragment parent, Class<? extends Fragment> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (RecyclerView) f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private StickerItem addSquare() {
        // A plain ColorDrawable reports -1 for its intrinsic size; the overrides give the sticker
        // a 90×90 area that hit tests can land in.
        StickerItem item = new StickerItem(new ColorDrawable(Color.RED) {
            public int getIntrinsicWidth() { return 90; }
            public int getIntrinsicHeight() { return 90; }
        });
        stickers.addSticker(item);
        idle();
        return item;
    }

    private boolean centreIsPhoto() {
        File file = new File(activity.getFilesDir(), "saved.jpg");
        stickers.save(file);
        // The file is a JPEG, so colours come back slightly off; a summed channel difference under
        // 30 counts as the photo, e.g. (3, 2, 250) against (0, 0, 255) gives 3 + 2 + 5 = 10.
        int c = BitmapFactory.decodeFile(file.getPath()).getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2);
        return Math.abs(Color.red(c) - Color.red(PHOTO)) + Math.abs(Color.green(c) - Color.green(PHOTO))
                + Math.abs(Color.blue(c) - Color.blue(PHOTO)) < 30;
    }

    @Test
    public void textTakesFontAndPatternAndBecomesSticker() throws Exception {
        activity.findViewById(R.id.imgText).performClick();
        idle();
        Fragment text = activity.getSupportFragmentManager().findFragmentById(R.id.txt_fragment);
        assertTrue(text instanceof TextFragment);
        TextFragment.textView.setText("Hello");

        text.getView().findViewById(R.id.btn_font).performClick();
        idle();
        RecyclerView fonts = page(text, TextFontsFragment.class);
        // Rows are tapped from 2 down to 0; each tap must give the text view that row's typeface,
        // and only row 0 uses Typeface.DEFAULT.
        assertEquals(3, fonts.getChildCount());
        for (int i = 2; i >= 0; i--) {
            TextView row = (TextView) tapItem(fonts, i);
            assertSame(row.getTypeface(), TextFragment.textView.getTypeface());
            assertEquals(i == 0, Typeface.DEFAULT == row.getTypeface());
            idle();
        }

        text.getView().findViewById(R.id.btn_pattern).performClick();
        idle();
        RecyclerView patterns = page(text, PatternFragment.class);
        assertEquals(3, patterns.getChildCount());
        tapItem(patterns, 1);
        // The pattern reaches the paint later, hence a wait for the BitmapShader instead of idle.
        waitFor(() -> TextFragment.textView.getPaint().getShader() instanceof BitmapShader);

        // Done is expected to close the text fragment and leave its text as the selected sticker.
        text.getView().findViewById(R.id.btn_done).performClick();
        idle();
        assertNotNull(stickers.getHandlingSticker());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.txt_fragment));
    }

    @Test
    public void pickedStickerLandsSelectedWithWorkingOpacityBar() throws Exception {
        activity.findViewById(R.id.imgSticker).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertEquals(StickerActivity.class.getName(), started.intent.getComponent().getClassName());

        // Robolectric does not start the requested activity, so the picker is built by hand from
        // the captured intent.
        StickerActivity picker = Robolectric.buildActivity(StickerActivity.class, started.intent).setup().get();
        TabLayout tabs = picker.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("badges", tabs.getTabAt(0).getText().toString());
        assertEquals("shapes", tabs.getTabAt(1).getText().toString());
        ViewPager pager = picker.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        idle();
        GridView grid = (GridView) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(1).getView();
        assertEquals(3, grid.getAdapter().getCount());
        // Position 1 in the shapes tab is square.png, the middle of the sorted list checked in
        // categoriesAndGroupsComeFromTheStickerFolders; the picker returns 101 as its result code
        // as well.
        grid.performItemClick(grid.getChildAt(1), 1, 1);

        assertTrue(picker.isFinishing());
        assertEquals(101, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        assertEquals("stickers/shapes/square.png", data.getStringExtra("result"));

        shadowOf(activity).receiveResult(started.intent, 101, data);
        idle();
        assertNotNull(stickers.getHandlingSticker());
        assertEquals(View.VISIBLE, stickers.getseekbar().getVisibility());
        // With the sticker covering the centre the saved pixel is not the photo; at opacity 0 the
        // photo shows through again.
        assertFalse(centreIsPhoto());
        stickers.getseekbar().setProgress(0);
        assertTrue(centreIsPhoto());
    }

    @Test
    public void stickerDragsAndOtherTouchesMoveTheFrame() throws Exception {
        addSquare();
        float x = stickers.getWidth() / 2f, y = stickers.getHeight() / 2f;
        // Dragging from the centre moves the square 100 px right, so a tap on the old spot finds
        // nothing and a tap at x + 100 finds it.
        drag(stickers, x, y, x + 100, y);
        tap(stickers, x, y);
        assertNull(stickers.getHandlingSticker());
        tap(stickers, x + 100, y);
        assertNotNull(stickers.getHandlingSticker());

        View frame = activity.findViewById(R.id.imageViewFrame);
        // Starting at x - 100, off the sticker, the drag moves the frame by (30, 40); the sticker,
        // now centred at (x + 130, y + 40), must have moved with it.
        drag(stickers, x - 100, y, x - 70, y + 40);
        assertEquals(30f, frame.getTranslationX(), 0.01f);
        assertEquals(40f, frame.getTranslationY(), 0.01f);
        tap(stickers, x + 130, y + 40);
        assertNotNull("the stickers move with the frame", stickers.getHandlingSticker());
    }

    @Test
    public void touchSelectsTopmostStickerUnderItAndElsewhereClears() throws Exception {
        StickerItem under = addSquare();
        StickerItem over = addSquare();
        float x = stickers.getWidth() / 2f, y = stickers.getHeight() / 2f;
        tap(stickers, x, y);
        assertSame(over, stickers.getHandlingSticker());
        // Both 90-px squares start where a tap at the centre hits them; moving the top one 60 px
        // right puts it on x + 15 to x + 105, so x - 40 hits only the lower one and x + 40 hits
        // the upper one first.
        drag(stickers, x, y, x + 60, y);
        tap(stickers, x - 40, y);
        assertSame(under, stickers.getHandlingSticker());
        tap(stickers, x + 40, y);
        assertSame(over, stickers.getHandlingSticker());
        // Runs pending layout so the opacity bar's top is known before tapping just inside it.
        idle();
        tap(stickers, 5, stickers.getseekbar().getTop() + 5);
        assertSame("a touch on the opacity bar keeps the selection", over, stickers.getHandlingSticker());
        // A tap at the corner, clear of both squares and the bar, drops the selection and hides
        // the bar.
        tap(stickers, 5, 5);
        assertNull(stickers.getHandlingSticker());
        assertEquals(View.GONE, stickers.getseekbar().getVisibility());
    }

    @Test
    public void categoriesAndGroupsComeFromTheStickerFolders() throws Exception {
        // Categories are the sticker folder names in sorted order, group 0 holds the badges paths,
        // and an unknown folder yields an empty list.
        assertEquals(Arrays.asList("badges", "shapes"), StickerUtils.loadCategories(activity));
        assertEquals(Arrays.asList("stickers/shapes/circle.png", "stickers/shapes/square.png",
                "stickers/shapes/triangle.png"), StickerUtils.loadGroup("shapes", activity));
        assertEquals(StickerUtils.loadGroup("badges", activity), FramesActivity.stickerGroups.get(0));
        assertTrue(StickerUtils.loadGroup("none", activity).isEmpty());
    }

    @Test
    public void onlyTheStickerResultAddsASticker() {
        activity.findViewById(R.id.imgSticker).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with null data must add nothing; only result code 101 carrying a
        // sticker path adds and selects a sticker.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(stickers.getHandlingSticker());
        shadowOf(activity).receiveResult(pick, 101, new Intent().putExtra("result", "stickers/badges/star.png"));
        assertNotNull(stickers.getHandlingSticker());
    }
}

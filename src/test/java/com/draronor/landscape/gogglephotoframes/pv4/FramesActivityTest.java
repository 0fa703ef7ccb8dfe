/*
 * Drives the photo editor activity under Robolectric on a 40×30 PNG written to the cache folder
 * and passed as its "resultURI" extra. setUp waits until the photo shows, the progress bar is gone
 * and eight filter indexes are loaded. The tests then work the frame and effect panels, back
 * handling, the frame adapter and the touch listener. Private activity fields are read by
 * reflection. Taps and gestures are built as raw MotionEvents, and the main looper is idled so
 * posted work runs before each assertion.
 */
package com.draronor.landscape.gogglephotoframes.pv4;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draronor.landscape.gogglephotoframes.pv4.activity.FramesActivity;
import com.draronor.landscape.gogglephotoframes.pv4.adapters.FrameAdapter;
import com.draronor.landscape.gogglephotoframes.pv4.listeners.StickerTouchListener;
import com.draronor.landscape.gogglephotoframes.pv4.sticker.StickerView;
import com.draronor.landscape.gogglephotoframes.pv4.utils.EffectConfigs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static com.draronor.landscape.gogglephotoframes.pv4.MainLooper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {

    /**
     * Replaced in framesReachThePanelListOnTheUiThread; field() reads whichever activity is stored
     * here at the time.
     */
    private FramesActivity activity;
    private ImageView touchView;

    @Before
    public void setUp() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A blank RGB image is enough, because the tests check its 40×30 size and not its pixels.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FramesActivity.class)
                .putExtra("resultURI", Uri.fromFile(photo).toString());
        activity = Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
        touchView = activity.findViewById(R.id.myTouchView1);
        // All three conditions come from asynchronous loads, so every test starts from a fully
        // loaded editor.
        waitFor(() -> touchView.getDrawable() != null
                && activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && ((List<?>) field("filterIndexes")).size() == 8);
    }

    @Test
    public void photoShowsInTouchView() {
        assertEquals(40, bitmap(touchView).getWidth());
        assertEquals(30, bitmap(touchView).getHeight());
    }

    @Test
    public void frameTapLaysFrameAndDragMovesIt() throws Exception {
        activity.findViewById(R.id.imgFrame).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerViewFrame);
        // Rows are bound only after the main looper runs, so the test waits for at least three
        // before tapping position 2.
        waitFor(() -> list.getChildCount() > 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_frame).getVisibility());
        // The adapter holds one row per file in the frames asset folder.
        assertEquals(activity.getAssets().list("frames").length, list.getAdapter().getItemCount());
        ImageView frame = activity.findViewById(R.id.imageViewFrame);
        tap(list, 2);
        // assertSame: the frame view shows the very bitmap held at index 2 of the activity's list.
        assertSame(((List<?>) field("frameBitmaps")).get(2), bitmap(frame));

        // A one-finger drag from (100,100) to (130,120) moves the frame by (30,20).
        touchView.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        touchView.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 130, 120));
        touchView.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 130, 120));
        assertEquals(30, frame.getTranslationX(), 0.01);
        assertEquals(20, frame.getTranslationY(), 0.01);
    }

    @Test
    public void subEffectTapSetsRuleAndIntensityBarRenders() throws Exception {
        Bitmap photo = bitmap(touchView);
        activity.findViewById(R.id.imgEffect).performClick();
        RecyclerView effects = activity.findViewById(R.id.recyclerViewEffect);
        waitFor(() -> effects.getChildCount() > 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_effect).getVisibility());
        // Child i is compared with name i, which holds while the list is unscrolled and its first
        // child is position 0.
        assertEquals(8, effects.getAdapter().getItemCount());
        for (int i = 0; i < effects.getChildCount(); i++) {
            TextView name = effects.getChildAt(i).findViewById(R.id.txt_text);
            assertEquals(EffectConfigs.effectNames[i], name.getText().toString());
        }

        // Tapping effect group 3 replaces the group list with that group's sub-list.
        tap(effects, 3);
        RecyclerView subs = activity.findViewById(R.id.recyclerViewEffectSub);
        waitFor(() -> subs.getChildCount() > 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_effect_sub).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_effect).getVisibility());
        assertEquals(EffectConfigs.effectGroup3.length, subs.getAdapter().getItemCount());
        tap(subs, 2);
        // Sub-effect position 2 maps through effectGroup3 to an index into filterConfigs.
        assertEquals(EffectConfigs.filterConfigs[EffectConfigs.effectGroup3[2]], field("currentFilter"));
        // The filtered photo arrives as a new bitmap of the same width.
        waitFor(() -> bitmap(touchView) != photo);
        assertEquals(photo.getWidth(), bitmap(touchView).getWidth());

        SeekBar bar = activity.findViewById(R.id.seekbarOpacity);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Bitmap shown = bitmap(touchView);
        int y = bar.getHeight() / 2;
        // Pressing the seek bar keeps the same bitmap; only lifting the finger renders a new one.
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y));
        assertSame(shown, bitmap(touchView));
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, bar.getWidth() / 2f, y));
        waitFor(() -> bitmap(touchView) != shown);
    }

    @Test
    public void framesReachThePanelListOnTheUiThread() throws Exception {
        // AsyncTask work is collected here instead of run, so the loop below can run it on real
        // background threads.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Built without the resultURI extra; only frame loading matters in this test.
        activity = Robolectric.buildActivity(FramesActivity.class).setup().get();
        for (Runnable task : background) {
            Thread worker = new Thread(task);
            worker.start();
            worker.join();
        }
        // The workers have finished and the list is still empty, so results reach frameBitmaps
        // only through the main looper, which is idled next.
        assertTrue(((List<?>) field("frameBitmaps")).isEmpty());
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getAssets().list("frames").length, ((List<?>) field("frameBitmaps")).size());
    }

    @Test
    public void selectionStaysWithItsPositionWhenViewsAreRecycled() {
        // A new adapter over the activity's list is driven by hand, without a RecyclerView, so
        // holders can be rebound at will.
        @SuppressWarnings({"rawtypes", "unchecked"})
        RecyclerView.Adapter adapter = new FrameAdapter(activity, (ArrayList<Bitmap>) field("frameBitmaps"));
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        // The click selects position 0; rebinding this holder to position 2 must drop its
        // highlight, while a second holder bound to 0 shows it.
        first.itemView.performClick();
        adapter.onBindViewHolder(first, 2);
        adapter.onBindViewHolder(second, 0);
        assertEquals(R.drawable.stroke_invisible, shadowOf(first.itemView.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.stroke_visible, shadowOf(second.itemView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void effectsReopenedBeforeTheirThumbnailsRender() {
        activity.findViewById(R.id.imgEffect).performClick();
        RecyclerView effects = activity.findViewById(R.id.recyclerViewEffect);
        // Measuring and laying out by hand creates rows before their thumbnails have rendered.
        effects.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        effects.layout(0, 0, 480, 120);
        assertTrue(effects.getChildCount() > 0);
        // The second tap arrives while those renders are pending; once the looper drains, the
        // panel is still expected to show.
        activity.findViewById(R.id.imgEffect).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_effect).getVisibility());
    }

    @Test
    public void backWithNoPanelAsksAndYesFinishes() {
        // With no panel open, Back asks for confirmation instead of finishing.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's effect is posted, so the looper is idled before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesOnePanelLevel() throws Exception {
        View frames = activity.findViewById(R.id.layout_frame);
        View effects = activity.findViewById(R.id.layout_effect);
        View subs = activity.findViewById(R.id.layout_effect_sub);
        activity.findViewById(R.id.imgFrame).performClick();
        // Back closes only the open frames panel.
        activity.onBackPressed();
        assertEquals(View.GONE, frames.getVisibility());

        activity.findViewById(R.id.imgEffect).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerViewEffect);
        waitFor(() -> list.getChildCount() > 1);
        tap(list, 1);
        assertEquals(View.VISIBLE, subs.getVisibility());
        // From the sub-list Back returns to the effect list, and one more Back closes that.
        activity.onBackPressed();
        assertEquals(View.GONE, subs.getVisibility());
        assertEquals(View.VISIBLE, effects.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, effects.getVisibility());
        // No dialog appeared: each Back was used up closing a panel.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void touchListenerLeavesOutEachChangeWhoseFlagIsOff() {
        // off picks the one flag turned off: 0 for move, 1 for scale, 2 for rotate.
        for (int off = 0; off < 3; off++) {
            ImageView frame = new ImageView(activity);
            StickerTouchListener listener = new StickerTouchListener(off != 0, off != 1, off != 2,
                    frame, new StickerView(activity, null));
            // The drag (100,100)→(130,120) moves by (30,20); then two fingers 100 px apart spread
            // to 140 px (scale 1.4) and turn from horizontal to vertical (90°), with their
            // midpoint staying at (150,100).
            MotionEvent[] gesture = {
                    ev(MotionEvent.ACTION_DOWN, 100, 100), ev(MotionEvent.ACTION_MOVE, 130, 120),
                    ev(MotionEvent.ACTION_UP, 130, 120), ev(MotionEvent.ACTION_DOWN, 100, 100),
                    ev(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100),
                    ev(MotionEvent.ACTION_MOVE, 80, 100, 220, 100),
                    ev(MotionEvent.ACTION_MOVE, 150, 30, 150, 170)};
            for (MotionEvent e : gesture) {
                listener.onTouch(frame, e);
            }
            // With its flag off, a property keeps its default: translation 0, scale 1, rotation 0.
            assertEquals(off == 0 ? 0 : 30, frame.getTranslationX(), 0.01);
            assertEquals(off == 0 ? 0 : 20, frame.getTranslationY(), 0.01);
            assertEquals(off == 1 ? 1 : 1.4, frame.getScaleX(), 0.01);
            assertEquals(off == 2 ? 0 : 90, frame.getRotation(), 0.01);
        }
    }

    /**
     * Reflection failures become AssertionErrors, so the tests need not declare them.
     */
    private Object field(String name) {
        try {
            Field f = FramesActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Throws ClassCastException if the drawable is not a BitmapDrawable.
     */
    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * The row must already be laid out, or findViewByPosition returns null. Down and up share one
     * point and time 0, making a plain click, and the looper is idled so the click handler runs.
     */
    private static void tap(RecyclerView list, int position) {
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x, y));
        list.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x, y));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * One pointer per (x, y) pair, with ids 0, 1 and so on; a trailing odd value is dropped by the
     * integer halving.
     */
    private static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

}

/*
 * Checks the home screen after a full setup: the application class and its title, a four-page
 * slide pager with its indicator, and the labelled Camera, Gallery and My Work buttons. A second
 * test finds the slide timer's thread and checks that destroying the activity ends it.
 */
package com.draronor.landscape.gogglephotoframes.pv4;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.draronor.adsconfig.AppController;
import com.draronor.landscape.gogglephotoframes.pv4.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        assertEquals(activity.getString(R.string.app_name) + " pv4", AppController.appTitle);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // isShown is true only when the view and every parent are visible.
        assertTrue(activity.findViewById(R.id.indicator).isShown());
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.txtCamera)).getText().toString());
        assertEquals("Gallery", ((TextView) activity.findViewById(R.id.txtGallery)).getText().toString());
        assertEquals("My Work", ((TextView) activity.findViewById(R.id.txtMyWork)).getText().toString());
        assertTrue(activity.findViewById(R.id.imgCamera).isShown());
        assertTrue(activity.findViewById(R.id.imgGallery).isShown());
        assertTrue(activity.findViewById(R.id.imgWork).isShown());
    }

    @Test
    public void slideTimerEndsWithTheHomeScreen() throws InterruptedException {
        // Threads present before setup are removed, and java.util.Timer names its threads "Timer-"
        // plus a number, so exactly one new such thread means one timer was started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        timers.removeIf(t -> !t.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());

        controller.pause().stop().destroy();
        // join waits at most five seconds; if the thread were still alive after that, destroy
        // would not have ended the timer.
        timers.get(0).join(5000);
        assertFalse(timers.get(0).isAlive());
    }
}

/*
 * Tests the more-apps list and the ad helper against a local HTTP server that serves files from
 * stubs/moreapps, reached by pointing the http.proxy system properties at it. Back on the home
 * screen opens the list fragment, whose rows mix app entries with banner rows. Other tests cover
 * an empty type, a refused connection, and how AdsHelper's shared every-third-call counter gates
 * splash, interstitial and mode-based ads. An anonymous StartAppAd subclass records load requests
 * and show calls instead of doing ad work.
 */
package com.draronor.landscape.gogglephotoframes.pv4;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.draronor.adsconfig.AdsHelper;
import com.draronor.adsconfig.AppController;
import com.draronor.landscape.gogglephotoframes.pv4.activity.MainActivity;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.ItemListFragment;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.banner3d.Banner3D;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.draronor.landscape.gogglephotoframes.pv4.MainLooper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen lets all nine list rows be laid out at once, which the row checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MoreAppsAndAdsTest {

    private HttpServer server;
    /**
     * Modes passed to the recorder's loadAd, in call order.
     */
    private final List<StartAppAd.AdMode> loaded = new ArrayList<>();
    /**
     * Listener of the latest load, fired by hand to end it.
     */
    private AdEventListener lastListener;
    /**
     * Number of showAd calls.
     */
    private int shown;
    /**
     * Built with a null context; both overrides replace the real ad work.
     */
    private final StartAppAd recorder = new StartAppAd(null) {
        @Override
        public void loadAd(AdMode mode, AdEventListener listener) {
            loaded.add(mode);
            lastListener = listener;
        }

        @Override
        public boolean showAd() {
            shown++;
            return true;
        }
    };

    /**
     * The ad counter is static and outlives each test, so setUp spins shouldShowAd until it
     * returns true, leaving every test just after a show.
     */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port.
        server = moreapps.MoreAppsServer.start(new InetSocketAddress("127.0.0.1", 0), new File("stubs/moreapps"));
        // HttpURLConnection honours these JVM-wide properties, so requests to any host reach the
        // local server.
        proxy(server.getAddress().getPort());
        while (!AdsHelper.shouldShowAd()) ;
    }

    @After
    public void tearDown() {
        // Cleared so later tests connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static AdsHelper ads() {
        return AdsHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static MainActivity back(MainActivity a) {
        a.onBackPressed();
        // Idled so work posted by the back press runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static TextView alert(MainActivity a) throws InterruptedException {
        TextView t = a.findViewById(R.id.txtconnection);
        // The message view is filled after an asynchronous load, so the text is awaited first.
        waitFor(() -> t.getText().length() > 0);
        assertEquals(View.VISIBLE, t.getVisibility());
        return t;
    }

    @Test
    public void backShowsMoreAppsWithAdRowsAndTapOpensApp() throws Exception {
        MainActivity a = back(Robolectric.buildActivity(MainActivity.class).setup().get());
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(f instanceof ItemListFragment);
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        // Arguments the home screen sets on the list fragment.
        assertEquals("photoframes", f.getArguments().getString("type"));
        assertEquals(2, f.getArguments().getInt("column-count"));

        RecyclerView list = a.findViewById(R.id.list);
        // Nine rows plus a loaded first icon show that the list and its images have arrived.
        waitFor(() -> list.getChildCount() == 9
                && ((ImageView) list.getChildAt(0).findViewById(R.id.imgcircle)).getDrawable() != null);
        List<Integer> types = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            View row = list.getChildAt(i);
            types.add(list.getAdapter().getItemViewType(i));
            // Type 1 rows are apps with a name; type 2 rows hold a Banner in their ad slot.
            if (types.get(i) == 1) {
                names.add(((TextView) row.findViewById(R.id.txtappname)).getText().toString());
            } else {
                assertTrue(((ViewGroup) row.findViewById(R.id.relads)).getChildAt(0) instanceof Banner);
            }
        }
        // Here ad rows sit at positions 3 and 7, after each run of three apps.
        assertEquals(Arrays.asList(1, 1, 1, 2, 1, 1, 1, 2, 1), types);
        assertEquals(Arrays.asList("Beach Frames", "Garden Frames", "Mountain Frames", "City Frames",
                "Sunset Frames", "Forest Frames", "Winter Frames"), names);

        // Row 4 is the fourth app, City Frames, because row 3 is an ad.
        View row = list.getChildAt(4);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point make a plain tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.frames.city", intent.getDataString());

        // A rebuilt view loads the same type again, and lists each app once.
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        // commitNow runs each transaction at once, so the view is torn down and rebuilt before the
        // next line.
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        RecyclerView rebuilt = a.findViewById(R.id.list);
        waitFor(() -> rebuilt.getAdapter() != null);
        assertEquals(9, rebuilt.getAdapter().getItemCount());

        // Back while the list shows finishes the activity.
        assertTrue(back(a).isFinishing());

        // Leaving the list before the server answers.
        boolean[] done = {false};
        // Volley calls finished listeners for both completed and cancelled requests; the
        // one-element array lets the lambda set the flag.
        AppController.getInstance().getRequestQueue().<String>addRequestFinishedListener(r -> done[0] |= r instanceof StringRequest);
        MainActivity left = back(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Popping at once leaves the list before its request answers, and the wait checks that the
        // request still finishes without breaking the test.
        left.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> done[0]);
    }

    @Test
    public void listShowsNoAppsForEmptyTypeAndOfflineText() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ItemListFragment f = new ItemListFragment();
        Bundle b = new Bundle();
        b.putString("type", "none");
        b.putInt("column-count", 1);
        f.setArguments(b);
        a.getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commitNow();
        // Type "none" yields no apps, so the not-found text shows.
        assertEquals(a.getString(R.string.app_no_found), alert(a).getText().toString());
        // Without arguments the list keeps its two columns.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.container, new ItemListFragment()).commitNow();
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) a.findViewById(R.id.list)).getLayoutManager()).getSpanCount());

        // Binding and then closing a socket gives a port where nothing listens, so proxied
        // requests are refused and the offline text shows.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        closed.close();
        proxy(closed.getLocalPort());
        a = back(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Check Your Internet Connection.", alert(a).getText().toString());
    }

    @Test
    public void adsReachStandInsOnHomeScreenAndByMode() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout slot = a.findViewById(R.id.relads), slot2 = a.findViewById(R.id.relads2);
        // The home screen fills only the first ad slot.
        assertTrue(slot.getChildAt(0) instanceof Banner3D);
        assertEquals(0, slot2.getChildCount());

        // These calls must run without throwing; the assertion after them holds only if exactly
        // two of the four advanced the three-step counter.
        ads().showSplashAd(a, null, true, SplashConfig.Orientation.LANDSCAPE);
        ads().showSplashAd(a, null, false, SplashConfig.Orientation.PORTRAIT);
        ads().showInterstitialAd(a);
        ads().showInterstitialAd(a);
        assertTrue(AdsHelper.shouldShowAd());

        // Each mode is passed three times, one full turn of the counter; the expected list gives
        // the load mode reached in values() order.
        for (StartAppAd.AdMode mode : StartAppAd.AdMode.values()) {
            for (int i = 0; i < 3; i++) {
                ads().showAdByMode(recorder, mode);
            }
        }
        assertEquals(Arrays.asList(StartAppAd.AdMode.AUTOMATIC, StartAppAd.AdMode.FULLPAGE,
                StartAppAd.AdMode.OFFERWALL, StartAppAd.AdMode.FULLPAGE, StartAppAd.AdMode.VIDEO), loaded);
        // An ad is shown only once its load has succeeded.
        assertEquals(0, shown);
        // lastListener belongs to the final load, VIDEO.
        lastListener.onFailedToReceiveAd(recorder);
        assertEquals(0, shown);
        lastListener.onReceiveAd(recorder);
        assertEquals(1, shown);
    }

    @Test
    public void interstitialCounterShowsEveryThirdCall() {
        List<Boolean> seen = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            seen.add(AdsHelper.shouldShowAd());
        }
        // Shows fall on every third call, counting from the fresh cycle setUp leaves.
        assertEquals(Arrays.asList(false, false, true, false, false, true), seen);
    }

    @Test
    public void offlineAdsLoadNothingAndKeepCounter() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int i = 0; i < 3; i++) {
            ads().showAdByMode(recorder, StartAppAd.AdMode.AUTOMATIC);
        }
        // Offline calls load nothing and do not advance the counter, so the next three calls run
        // false, false, true as from a fresh cycle.
        assertTrue(loaded.isEmpty());
        assertFalse(AdsHelper.shouldShowAd());
        assertFalse(AdsHelper.shouldShowAd());
        assertTrue(AdsHelper.shouldShowAd());

        RelativeLayout layout = new RelativeLayout(app);
        layout.setVisibility(View.GONE);
        // A banner object is still returned, but nothing is added and the hidden layout stays
        // hidden.
        assertNotNull(ads().createBannerAd(layout));
        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());
    }
}

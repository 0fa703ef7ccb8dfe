package com.draronor.landscape.gogglephotoframes.pv4;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Glide, Volley and the AsyncTasks post their results to the main looper, some of them delayed
 * (Volley's image loader batches its results for 100 ms): idles it, with its clock running as the
 * real one does, until the condition holds, at most about five seconds.
 */
public final class MainLooper {

    private MainLooper() {
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms is about 5 seconds. Sleeping lets real background threads progress
        // while idleFor advances the looper clock by the same amount.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // A last idle runs anything already due before the final check, which fails the test if
        // the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}

package com.obroria.dzb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, as a device would, while background work goes on, until a condition holds.
 */
public class Idle {
    public static void until(BooleanSupplier done) {
        // Fails the test after 20 seconds of wall time, so a condition that never holds cannot
        // hang the run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the looper's clock on 10 ms and runs what falls due, then lets other threads
            // work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

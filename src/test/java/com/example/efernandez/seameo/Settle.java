package com.example.efernandez.seameo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.efernandez.seameo.Database.BookDatabase;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Lets the host's background work finish in rounds: the database thread, then the main looper, then a short sleep. */
final class Settle {
    /**
     * Holds only static helpers; the private constructor keeps it from being created.
     */
    private Settle() { }

    static void rounds(int rounds, long idleMillis, long sleepMillis) throws Exception {
        for (int i = 0; i < rounds; i++) {
            // Blocks until an empty task on BookDatabase.IO has run, so the work queued there
            // ahead of it has had its turn.
            BookDatabase.IO.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMillis));
            Thread.sleep(sleepMillis);
        }
    }

    /** Settles (up to 300 times) until done holds, and fails if it never does. */
    static void until(Callable<Boolean> done, int rounds, long idleMillis, long sleepMillis) throws Exception {
        // done is checked before each set of rounds, so nothing is settled when it already holds;
        // 300 sets cap the wait.
        for (int i = 0; i < 300 && !done.call(); i++) {
            rounds(rounds, idleMillis, sleepMillis);
        }
        assertTrue("timed out", done.call());
    }
}

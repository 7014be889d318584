/*
 * Test helper that starts the stub server as a child Java process, waits for the URL it prints
 * first and stores it as the app's server URL. close stops the process. idleUntil pumps the
 * Robolectric main looper so that Volley deliveries run while a test waits.
 */
package com.taltevo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.RestConfigs;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs stubs/ServerStub.java with the given groups and points the app's server URL at it. */
public class StubServer implements Closeable {
    private final Process process;

    public StubServer(long... groupIds) throws IOException {
        // The test's own JVM runs the stub by single-file source launch, with "0" and then each
        // group id as arguments.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/ServerStub.java", "0"));
        for (long id : groupIds) {
            command.add(String.valueOf(id));
        }
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Blocks until the stub prints its first line, which must be the URL.
        String url = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        LocalPreferences.saveString(RuntimeEnvironment.getApplication(), RestConfigs.KEY_SERVER_URL, url);
    }

    @Override
    public void close() {
        process.destroy();
        // close returns only once the process has exited.
        process.onExit().join();
    }

    /** Runs the main looper until done holds, for 20 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Volley posts replies to the main looper, which Robolectric runs only when idled; the
            // sleep gives the network threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

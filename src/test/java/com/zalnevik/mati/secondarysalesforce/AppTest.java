/*
 * Base class for every Robolectric test here. Before each test it starts a Python API server
 * process on the port of the app's API_URL and makes AsyncTask work run inline. After each test it
 * restores the executor and stops the process. Static helpers sign in by writing preferences, run
 * the first sync, start screens through setup, read the next started intent and feed GPS fixes.
 * Each of them ends with idle(), so main-looper callbacks have run before the test checks
 * anything.
 */
package com.zalnevik.mati.secondarysalesforce;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs each test against a fresh API stand-in (stubs/api_server.py) on API_URL's port; requests
 * run at once on the calling thread and their replies are delivered by idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * signIn stores this key, and LocationTest sends it as the Authorization header when it
     * queries the server itself.
     */
    static final String API_KEY = "k3y-jan";
    /**
     * The current server process. restartServer replaces it, so stopServer always acts on the
     * latest one.
     */
    private Process server;

    @Before
    public void setUpServer() throws Exception {
        startServer(new File("stubs/api_data.json"));
        // With inline execution, a request's network call finishes inside execute. The test then
        // only needs idle() to see what the screen did with the reply.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void tearDownServer() throws Exception {
        // Resetting keeps the inline executor from carrying over into later tests.
        ShadowPausedAsyncTask.reset();
        stopServer();
    }

    private void stopServer() throws Exception {
        server.destroy();
        // Waiting for the process to exit, for at most 10 s, gives the next startServer the chance
        // to bind the same port.
        server.waitFor(10, TimeUnit.SECONDS);
    }

    /** Restarts the stand-in with the seed data changed by the given JSON fields. */
    void restartServer(String key, Object value) throws Exception {
        stopServer();
        // The original seed file is re-read every time, so each restart differs from the seed only
        // in the one given top-level key. Changes never pile up.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/api_data.json").toPath()), StandardCharsets.UTF_8));
        data.put(key, value);
        File copy = File.createTempFile("api_data", ".json");
        // The temporary copy is removed when the JVM exits.
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        startServer(copy);
    }

    private void startServer(File data) throws Exception {
        // The port comes from the app's own API_URL resource, so the screens' requests reach this
        // process without any change to the app.
        String port = "" + Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.API_URL)).getPort();
        server = new ProcessBuilder("python3", "stubs/api_server.py", "--port", port, "--data", data.getPath())
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the server prints its first line. A line without "listening", or end of
        // stream, fails the test right here.
        String first = out.readLine();
        assertTrue("stand-in did not start: " + first, first != null && first.contains("listening"));
        // Reading the remaining output keeps the server from blocking on a full pipe. Making the
        // thread a daemon keeps it from holding the JVM open.
        Thread drain = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (out.readLine() != null) {
                    }
                } catch (Exception e) {
                    // the stand-in stopped
                }
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** The salesman as signed in, without going through the sign-in screen. */
    static void signIn() {
        // commit() writes synchronously, so a screen started next reads these values.
        // DashboardTest changes the admin id from "1" to "2" to hide the sales.
        prefs().edit().putString("salesman_id", "7").putString("salesman_apikey", API_KEY)
                .putString("salesman_name", "Jan").putString("salesman_lastname", "Kowalski")
                .putString("salesman_admin_id", "1").commit();
    }

    /** Signs in and runs the first sync through SyncActivity. */
    static void signInAndSync() {
        signIn();
        // setup() takes the sync screen through create, start and resume. idle() then lets its
        // replies write the database.
        Robolectric.buildActivity(SyncActivity.class).setup();
        idle();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Returns once the screen is resumed and its first replies have been handled.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller.get();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A static counter that every fix shares and that only grows, so fixes stay increasing even
     * across tests in one JVM.
     */
    private static long fixTime = 0;

    /** Sends a GPS fix; fixes are 20 s apart, since the location request drops faster ones. */
    static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Each fix is 20 s later than the one before: for example, the first is now + 20 s and the
        // second now + 40 s.
        fixTime += TimeUnit.SECONDS.toNanos(20);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixTime);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Running the looper here lets the location listener update the screen before fix returns.
        idle();
    }
}

/*
 * Runs the app under Robolectric as a phone would and reports what its screen shows. start() owns
 * the lifetime of a local forecast server, a child JVM running stubs/AstroServer.java, and points
 * the JVM's HTTP proxy at it before run() begins, so every app request made during run() reaches
 * that server. run() passes the Intent that InitialActivity starts on to MainActivity, then feeds
 * a location fix into it. It steps the main looper in real time until the screen or a dialog
 * appears. endAnimations and print walk the view tree to ready the screenshot and to list each
 * TextView's entry name and text.
 */
package com.obbevia.astroweather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, not a test: does a phone's part for the app under Robolectric. It starts the
 * stand-in forecast server (stubs/AstroServer.java), points the JVM's HTTP at it, launches
 * InitialActivity with location granted, hands its Intent to MainActivity, delivers a network fix
 * at -Dlat/-Dlon (-Dcity is what the geocoder gives), runs the main looper in real time until the
 * screen is filled or a dialog shows, then prints the screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = StartApp.CityGeocoder.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The same port string goes to the server's argument and to http.proxyPort, so the two
        // always agree; it is 8642 unless -Dport is given.
        String port = System.getProperty("port", "8642");
        // The java of java.home runs the single-file source launcher on a path relative to the
        // working directory, with stderr merged into target/astro-server.log; if target does not
        // exist, start() throws before anything runs.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/AstroServer.java", port).redirectErrorStream(true)
                .redirectOutput(new File("target/astro-server.log")).start();
        try {
            // run() must not begin until the server accepts connections, or the app's first
            // request would fail.
            waitForPort(Integer.parseInt(port));
            // With these two properties the JVM's HTTP stack sends the app's plain-http request to
            // the local port; the server matches it by its /bin/astro.php path.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            run();
        } finally {
            // Runs even when run() throws, so no server process outlives the run.
            server.destroy();
        }
    }

    private void run() throws Exception {
        // Granted before InitialActivity is built, so it goes straight on to MainActivity instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class, launch).setup().get();
        // The Intent InitialActivity started is replayed here, so MainActivity sees the extras a
        // real launch would give it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(initial).getNextStartedActivity()).setup().get();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // -Dlat and -Dlon are required: a missing property reaches parseDouble as null and throws
        // NullPointerException.
        fix.setLatitude(Double.parseDouble(System.getProperty("lat")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon")));
        fix.setTime(System.currentTimeMillis());
        // The fix is handed to the location listeners that MainActivity registered during setup().
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);

        RecyclerView list = main.findViewById(R.id.rvForecast);
        // At most 400 steps, each of 100 ms of wall time and 100 ms of looper time, about 40 s.
        // The network thread gets real time while the app's timers advance as well. On timeout the
        // loop simply ends and the screen is captured as it is.
        for (int ms = 0; ms < 40000 && list.getAdapter() == null && dialog() == null; ms += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // Robolectric draws no frames, so no animation advances: each one is ended before the shot
        View screen = main.getWindow().getDecorView();
        endAnimations(screen);
        // createBitmap throws for a zero width or height, so the decor view must already be laid
        // out, which setup() does.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== main screen");
        print(main.findViewById(R.id.backgroundLayout), "");
        // every forecast row laid out at once, so each one is bound
        list.measure(View.MeasureSpec.makeMeasureSpec(1 << 20, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1 << 20, list.getHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("== forecast row " + (i + 1));
            print(list.getChildAt(i), "  ");
        }
        // The dialog is listed after the screen and the rows, since it may show over either.
        if (dialog() != null) {
            System.out.println("== dialog");
            print(dialog().getWindow().getDecorView(), "");
        }
        System.out.println("== screen saved to target/screen.png");
    }

    /**
     * A dialog that has been dismissed counts as none, so the wait loop keeps going only while
     * nothing is shown.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * clearAnimation removes an animation set by startAnimation from each view in the tree. The
     * recursion reaches views nested at any depth.
     */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Only TextViews and their subclasses print. getResourceEntryName throws for a view without an
     * id, so each printed TextView must have one. The indent is passed unchanged, so nested groups
     * print flat.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView) {
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId())
                    + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * 300 attempts 100 ms apart allow roughly 30 s, plus the time each refused connect takes.
     */
    private static void waitForPort(int port) throws InterruptedException {
        for (int tries = 0; tries < 300; tries++) {
            // The socket is closed at once: only the fact that the connect was accepted matters.
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in server did not start on port " + port);
    }

    /** The phone's geocoder: the place's locality is the -Dcity given to the run. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for every Geocoder during the run. Coordinates and
         * maxResults are ignored, and the one Address has -Dcity as its locality, or null when
         * that property is not given.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality(System.getProperty("city"));
            return Collections.singletonList(address);
        }
    }
}

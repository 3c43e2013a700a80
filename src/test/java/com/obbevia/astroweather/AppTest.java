/*
 * Tests the app's user-visible jobs under Robolectric against an in-process HttpServer on a free
 * port, set as the JVM's HTTP proxy so the app's forecast request arrives there. Before each test
 * startServer fills the answer from astro.json, with its INIT placeholder set to the hour four
 * hours back. The handler logs each request URI, and status, hold and body let a test make the
 * server fail, stall or cut its answer. fix advances the looper clock and delivers a location, and
 * await polls the looper in real time without moving its clock. Tests then read TextViews, dialogs
 * and the "astroweather" shared preferences. stopServer releases held answers and drains
 * background work so nothing spills into the next test.
 */
package com.obbevia.astroweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * One test a job of the app, run as the app joins its parts. The forecast service is a local server
 * answering astro.json (its init set 4 hours back), reached through the JVM's HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The exact URL the app asks for after a fix at 48.14, 11.58, longitude first. Because it goes
     * through a proxy, the server sees the full absolute URL as the request URI, so this can be
     * compared with requests directly.
     */
    private static final String URL = "http://www.7timer.info/bin/astro.php?lon=11.58&lat=48.14&ac=0"
            + "&lang=en&unit=metric&output=json&tzshift=0";

    private HttpServer server;
    /**
     * Filled on the server's thread with each request URI, in order of arrival.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * 200 sends body; any other status sends headers with no body.
     */
    private int status = 200;
    /**
     * A count of 0 lets every answer go at once; a test that sets a latch of 1 keeps answers
     * waiting until stopServer counts it down.
     */
    private CountDownLatch hold = new CountDownLatch(0);
    /**
     * Replaceable per test, for example by a truncated copy, because the handler reads it at
     * answer time.
     */
    private byte[] body;

    @Before
    public void startServer() throws Exception {
        String doc;
        try (InputStream in = getClass().getResourceAsStream("/astro.json")) {
            // The fixture's INIT becomes the local-time hour four hours ago in yyyyMMddHH form: at
            // 14:30 on a given day it is that day's date followed by 10.
            doc = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("INIT",
                    new SimpleDateFormat("yyyyMMddHH").format(new Date(System.currentTimeMillis() - 4 * 3600000L)));
        }
        body = doc.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
            // A length of -1 tells HttpServer there is no body, so writing the empty array sends
            // nothing.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            exchange.getResponseBody().write(status == 200 ? body : new byte[0]);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        // Every test starts with location granted; one test takes the coarse permission back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() throws InterruptedException {
        // Any answer still held by a stalled test is let go, so the app's task can finish.
        hold.countDown();
        // a request of the app still running ends in this test, not in the next one
        CountDownLatch drained = new CountDownLatch(1);
        // The no-op runs only after every task queued on the serial executor before it, so the
        // await returns once those are done, or after 10 s at most.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(10, TimeUnit.SECONDS);
        // Results those tasks posted to the main thread run now, before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);
    }

    private static MainActivity launchMain() {
        // setup() takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void fix(MainActivity activity, double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // a second later than any fix before it, so the app's minimum interval lets it through
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Read only after the clock moved, so fixes in a row are at least 1,000,000,000 ns apart.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs the app's main-thread work for the fix, such as starting a request or showing a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, without moving its clock, until done or 10 s have passed. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms give 10 s of wall time. idle() runs only tasks already due, so the
        // app's 20 s and 30 s timers cannot fire while a test waits.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void awaitScreen(MainActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rvForecast);
        // Stops at whichever comes first, the list gaining an adapter or a dialog showing; on
        // timeout it returns quietly and the asserts decide.
        await(() -> list.getAdapter() != null || dialog() != null);
    }

    /** MainActivity after a fix at 48.14, 11.58, once the screen or a dialog follows it. */
    private static MainActivity mainAfterFix() throws InterruptedException {
        MainActivity activity = launchMain();
        fix(activity, 48.14, 11.58);
        awaitScreen(activity);
        return activity;
    }

    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cast is to the app's AlertDialog, so any other kind of dialog showing here throws
        // ClassCastException.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // The id must name a TextView in that tree; otherwise this throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Null for a key that was never stored, which assertNoDataStored relies on.
     */
    private static String stored(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("astroweather", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    /** A second fix, 400 km on, once the stored update time is set back by the given hours. */
    private static void secondFix(MainActivity activity, int hoursBack) throws InterruptedException {
        // lastUpdated is kept as decimal epoch milliseconds; with hoursBack 4 it is now minus
        // 14,400,000. commit() writes it before the fix arrives.
        RuntimeEnvironment.getApplication().getSharedPreferences("astroweather", Context.MODE_PRIVATE).edit()
                .putString("lastUpdated", "" + (System.currentTimeMillis() - hoursBack * 3600000L)).commit();
        ((RecyclerView) activity.findViewById(R.id.rvForecast)).setAdapter(null);
        fix(activity, 52.52, 13.40);
        awaitScreen(activity);
        // The label shows the longitude with two decimals, so 13.4 reads 13.40.
        assertEquals("Lat:52.52  Lng: 13.40", text(activity, R.id.txtLocation));
    }

    @Test
    public void grantedLocationOpensMainScreen() {
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(initial).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutLocationAnInfoDialogAsksForBothPermissionsAndADenialFinishes() {
        // Denying only the coarse permission is enough to bring up the info dialog; the request
        // then asks for both.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        assertEquals("Location needed", dialog().txtTitle.getText().toString());
        // back leaves the dialog up: its button is the way on
        dialog().onBackPressed();
        dialog().btnDone.performClick();
        String[] asked = shadowOf(initial).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        // PackageManager.PERMISSION_GRANTED is 0, so this call grants both. The next call denies
        // only the first permission, and that alone finishes the activity.
        initial.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, 0});
        assertNotNull(shadowOf(initial).getNextStartedActivity());
        initial.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, 0});
        assertTrue(initial.isFinishing());
    }

    @Test
    public void storedDataIsShownOnStartAndNothingStoredKeepsTheProgressBar() throws Exception {
        MainActivity first = launchMain();
        // Nothing is stored yet, so the content stays hidden behind the progress bar.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.backgroundLayout).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.progressBar).getVisibility());
        fix(first, 48.14, 11.58);
        awaitScreen(first);

        // A second activity in the same test reads the same application preferences, so it shows
        // the stored forecast without any fix.
        MainActivity next = launchMain();
        assertEquals(View.VISIBLE, next.findViewById(R.id.backgroundLayout).getVisibility());
        assertEquals(View.INVISIBLE, next.findViewById(R.id.progressBar).getVisibility());
        assertEquals("12\u00B0", text(next, R.id.txtTemperature));
        assertEquals("Lat:48.14  Lng: 11.58", text(next, R.id.txtLocation));
        // The data was stored moments ago, so it reads as under an hour.
        assertEquals("Updated less than an hour ago", text(next, R.id.txtLastUpdated));
    }

    @Test
    public void aFixFetchesTheForecastForThatPlaceStoresAndShowsIt() throws Exception {
        MainActivity activity = mainAfterFix();
        // Exactly one request, with exactly the expected query.
        assertEquals(List.of(URL), requests);
        assertNotNull(stored("lastUpdated"));
        assertTrue(stored("data").contains("\"dataseries\""));
        assertEquals("12\u00B0", text(activity, R.id.txtTemperature));
        assertEquals("45%-50%", text(activity, R.id.txtHumidity));
        assertEquals("0.75\"-1\"", text(activity, R.id.txtSeeing));
        assertEquals("0.5-0.6", text(activity, R.id.txtTransparency));
        assertEquals("12%", text(activity, R.id.txtCloud));
        assertEquals("12-30 Km/h", text(activity, R.id.txtWindSpeed));
        assertFalse(text(activity, R.id.txtSunrise).isEmpty());
        assertFalse(text(activity, R.id.txtMoonPhase).isEmpty());

        // stale again: the next fix fetches anew, on a fresh task
        secondFix(activity, 4);
        assertEquals(2, requests.size());
        // The app writes the coordinate as a plain double, so the 13.40 of the fix appears as 13.4
        // in the query.
        assertTrue(requests.get(1).contains("lon=13.4&lat=52.52"));
    }

    @Test
    public void freshDataIsReusedWithoutARequest() throws Exception {
        MainActivity activity = mainAfterFix();
        // Three hours back still counts as fresh, so the stored forecast is shown and no second
        // request reaches the server.
        secondFix(activity, 3);
        assertEquals(1, requests.size());
    }

    @Test
    public void withoutNetworkADialogSaysSo() throws Exception {
        MainActivity activity = launchMain();
        // With no active network, the dialog shows straight after the fix, without awaiting, and
        // no request is made.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fix(activity, 48.14, 11.58);
        assertEquals("There is no network available. Astro weather information showed might be outdated",
                dialog().txtDescription.getText().toString());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void aServerErrorOrACutAnswerShowsTheNoDataDialogAndStoresNothing() throws Exception {
        // The server answers 500 with no body.
        status = 500;
        mainAfterFix();
        assertNoDataStored();
        status = 200;
        // A 200 answer carrying only the first 200 bytes. The declared length matches, so the JSON
        // document is cut rather than the transfer.
        body = Arrays.copyOf(body, 200);
        // A new activity in the same test; the preferences are still empty after the failed first
        // attempt.
        mainAfterFix();
        assertNoDataStored();
    }

    private static void assertNoDataStored() {
        assertEquals("Unknown error retrieving data. Please, try again later",
                dialog().txtDescription.getText().toString());
        assertNull(stored("data"));
        assertNull(stored("lastUpdated"));
    }

    @Test
    public void noFixIn20SecondsShowsTheLocationDialogThatALaterFixCloses() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Moves the looper clock 20 s without a fix, which fires the app's location timeout.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        assertEquals("Looking for your location", dialog().txtTitle.getText().toString());
        fix(activity, 48.14, 11.58);
        assertNull(dialog());
        // a closed screen asks for no more fixes
        controller.destroy();
        // Destroying the activity must remove all its location listeners.
        assertTrue(shadowOf(activity.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void noAnswerIn30SecondsShowsTheServerDialog() throws Exception {
        hold = new CountDownLatch(1);
        MainActivity activity = launchMain();
        fix(activity, 48.14, 11.58);
        // The request must have reached the held server first. Only then do 30 s of looper time
        // fire the app's answer timeout while the answer is still withheld.
        await(() -> !requests.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals("The server is not answering", dialog().txtTitle.getText().toString());
    }

    @Test
    public void forecastRowsShowEachEntryWithDatesIconsAndHeightByTemperature() throws Exception {
        MainActivity activity = mainAfterFix();
        RecyclerView list = activity.findViewById(R.id.rvForecast);
        assertEquals(3, list.getAdapter().getItemCount());
        // A 4000 by 600 pixel box leaves room to lay out and bind all three rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 600);
        View today = list.getChildAt(0), next = list.getChildAt(1);
        assertEquals("Today", text(today, R.id.txtDate));
        assertEquals("12\u00B0", text(today, R.id.txtTemp2m));
        assertEquals("12-30 Km/h", text(today, R.id.txtWindSpeed));
        assertEquals(45f, arrowAngleAfterItsSwing(today), 0.01f);
        assertEquals("100%", text(next, R.id.txtHumidity));
        // The second row's date is now plus 27 hours in the default time zone, formatted
        // dd.MM.yyyy.
        Date nextDate = new Date(System.currentTimeMillis() + 27 * 3600000L);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(nextDate), text(next, R.id.txtDate));
        assertEquals(View.VISIBLE, next.findViewById(R.id.vDateSeparator).getVisibility());
        assertEquals(R.drawable.ic_snow, shadowOf(((android.widget.ImageView)
                next.findViewById(R.id.ivForecastIcon)).getDrawable()).getCreatedFromResId());
        // the warmest row floats at the top, the coldest at the bottom
        assertEquals(0f, bias(today), 0.001f);
        assertEquals(1f, bias(next), 0.001f);
    }

    /** The arrow's own rotation plus the turn its animation holds once it has ended. */
    private static float arrowAngleAfterItsSwing(View row) {
        View arrow = row.findViewById(R.id.ivWindDirectionForecast);
        Animation swing = arrow.getAnimation();
        // The sizes let relative pivots resolve. The call at time 0 starts the animation, and the
        // call at 10,000 ms returns its end state if it has finished by then.
        swing.initialize(10, 10, 10, 10);
        Transformation end = new Transformation();
        swing.getTransformation(0, end);
        swing.getTransformation(10000, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        // For a pure rotation the matrix holds cos in MSCALE_X and sin in MSKEW_Y: a 30 degree
        // turn gives 0.866 and 0.5, and atan2 returns 30.
        return arrow.getRotation() + (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    private static float bias(View row) {
        return ((ConstraintLayout.LayoutParams) row.findViewById(R.id.floatingLayout).getLayoutParams()).verticalBias;
    }

    /** Robolectric draws no frames: a drawer or panel settles only as computeScroll is called. */
    private static void settle(View view, BooleanSupplier done) {
        // At most 100 frames of 16 ms, 1.6 s of looper time, each followed by the computeScroll a
        // drawn frame would call.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            view.computeScroll();
        }
    }

    @Test
    public void theMenuButtonOpensTheDrawer() {
        MainActivity activity = launchMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.imageButton).performClick();
        settle(drawer, () -> drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void slidingThePanelUpGrowsTheForecastList() throws Exception {
        MainActivity activity = mainAfterFix();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        RecyclerView list = activity.findViewById(R.id.rvForecast);
        // The measured height before is compared with the height the app writes into the list's
        // layout params once the panel has expanded.
        int before = list.getMeasuredHeight();
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(panel, () -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
        assertTrue(list.getLayoutParams().height > before);
    }

    @Test
    public void aDialogShowsItsTextsAndTypeColourAndAClickRunsTheListenerThenCloses() {
        MainActivity activity = launchMain();
        AlertDialog dialog = new AlertDialog(activity);
        dialog.setTitle("Title");
        dialog.setDescription("Body");
        dialog.setBtnText("Done");
        dialog.setType(AlertDialog.TYPE.ALERT);
        // The type sets the title colour: ALERT uses R.color.alert and INFO uses R.color.button.
        assertEquals(activity.getColor(R.color.alert), dialog.txtTitle.getCurrentTextColor());
        dialog.setType(AlertDialog.TYPE.INFO);
        assertEquals(activity.getColor(R.color.button), dialog.txtTitle.getCurrentTextColor());
        // An array, so the anonymous listener can change it.
        boolean[] clicked = {false};
        dialog.setListener(new OnButtonClickListener() {
            @Override
            public void onClick() {
                clicked[0] = true;
            }
        });
        dialog.show();
        assertEquals("Body", dialog.txtDescription.getText().toString());
        assertEquals("Done", dialog.btnDone.getText().toString());
        dialog.btnDone.performClick();
        assertTrue(clicked[0]);
        // The click both calls the listener and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}

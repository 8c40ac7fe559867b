/*
 * Acts as the caller of the channels MainActivity registers, looking up registry entries by name
 * and invoking their handlers directly with a recording result. Each test starts an activity from
 * a VIEW intent and then checks the answers and any activity it launched. Activities started here
 * are not destroyed unless a test says so, so within a test the static registry can hold several
 * entries with one name.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.Settings;

import dev.calyptra.pappus.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The tests play the Flutter engine's Dart side: they start MainActivity and call its channels.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /**
     * Prefix of every channel name MainActivity registers.
     */
    static final String CHANNEL = "dev.calyptra.pappus/";

    /** Records how a call was answered; answered stays false until it is. */
    static class Answer implements MethodResult {
        /**
         * notImplemented also sets answered, so a test can tell "never answered" from "answered as
         * not implemented".
         */
        boolean answered, notImplemented;
        Object value;

        public void success(Object result) {
            answered = true;
            value = result;
        }

        public void notImplemented() {
            answered = notImplemented = true;
        }
    }

    /**
     * A null trip gives an intent with no data, so initialTrip ends up null; setup() drives the
     * activity through onCreate to resumed.
     */
    static ActivityController<MainActivity> start(String trip) {
        Intent intent = new Intent(Intent.ACTION_VIEW, trip == null ? null : Uri.parse(trip));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * The loop keeps the last match, so after a second start the newest activity's handler is
     * used.
     */
    static HandlerEntry entry(String name) {
        HandlerEntry found = null;
        for (Object element : HandlerRegistry.handlers) {
            if (((HandlerEntry) element).name.equals(CHANNEL + name)) found = (HandlerEntry) element;
        }
        return found;
    }

    /**
     * Arguments alternate key then value; for example "path", p becomes {path=p}, and an odd count
     * throws ArrayIndexOutOfBoundsException; the method name travels as the MethodCall's target.
     */
    static Answer call(String channel, String method, Object... keysAndValues) {
        Map arguments = new HashMap();
        for (int index = 0; index < keysAndValues.length; index += 2) {
            arguments.put(keysAndValues[index], keysAndValues[index + 1]);
        }
        Answer answer = new Answer();
        ((MethodHandler) entry(channel).handler).onMethodCall(new MethodCall(method, arguments), answer);
        return answer;
    }

    @Test
    public void startRegistersThreeChannelsAndDestroyRemovesThem() {
        // The list is captured before start so the end state can be compared with it element by
        // element.
        List before = HandlerRegistry.handlers;
        ActivityController<MainActivity> controller = start("pappus://trip/42");
        assertEquals("pappus://trip/42", controller.get().initialTrip);
        for (String name : new String[] {"documents", "initial_trip", "media_location"}) {
            assertNotNull(name, entry(name));
        }
        // Exactly three entries are added, one per channel.
        assertEquals(before.size() + 3, HandlerRegistry.handlers.size());
        controller.destroy();
        // Destroy unregisters all three, so the contents match the list from before start.
        assertEquals(before, HandlerRegistry.handlers);
    }

    @Test
    public void initialTripIsAnsweredOnceThenNull() {
        start("pappus://trip/42");
        // The first call gets the trip, while a second call is still answered but with null.
        assertEquals("pappus://trip/42", call("initial_trip", "getInitialTrip").value);
        Answer second = call("initial_trip", "getInitialTrip");
        assertTrue(second.answered);
        assertNull(second.value);
        assertTrue(call("initial_trip", "other").notImplemented);

        // A second activity with no data; its entry is the newest and answers null.
        start(null);
        assertNull(call("initial_trip", "getInitialTrip").value);
    }

    @Test
    public void openShowsFilesThroughTheProvider() throws Exception {
        MainActivity activity = start(null).get();
        // The upper-case ".PDF" extension must still give the type application/pdf; the file is
        // never written.
        String report = new File(activity.getCacheDir(), "Report.PDF").getPath();
        assertEquals(true, call("documents", "open", "path", report).value);
        Intent viewed = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals("content", viewed.getData().getScheme());
        assertEquals("dev.calyptra.pappus.opened", viewed.getData().getAuthority());
        assertEquals("application/pdf", viewed.getType());
        // Masked so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewed.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // This path has no extension, so the type can only come from the mimeType argument.
        String notes = new File(activity.getFilesDir(), "notes").getPath();
        assertEquals(true, call("documents", "open", "path", notes, "mimeType", "text/plain").value);
        assertEquals("text/plain", shadowOf(activity).getNextStartedActivity().getType());

        // No path, no usable type, outside the provider's roots: false, and nothing is started.
        assertEquals(false, call("documents", "open").value);
        assertEquals(false, call("documents", "open", "path", notes).value);
        assertEquals(false, call("documents", "open", "path", notes, "mimeType", "application/octet-stream").value);
        assertEquals(false, call("documents", "open", "path", "/outside/Report.pdf").value);
        // The queue was emptied after the text file opened, so one null shows that none of the
        // four false answers started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With activity checking on, starting an intent that nothing resolves fails, and open
        // answers false instead.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(false, call("documents", "open", "path", report).value);
        assertTrue(call("documents", "close").notImplemented);
    }

    @Test
    public void readLocationAnswersTheGpsTagsOfThePhoto() throws Exception {
        MainActivity activity = start(null).get();
        File tagged = jpeg(activity, "tagged.jpg");
        ExifInterface exif = new ExifInterface(tagged.getPath());
        // 33/1, 51/1, 5400/100 is 33°51'54", and the S reference makes it negative: -33.865.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "33/1,51/1,5400/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
        // 151°12'36" with the W reference gives -151.21.
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "151/1,12/1,3600/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
        exif.saveAttributes();
        String uri = Uri.fromFile(tagged).toString();

        // Not granted, no uri, no coordinates: null.
        assertNull(call("media_location", "readLocation", "uri", uri).value);
        // Granted only after the first call, so that null comes from the missing permission alone.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
        assertNull(call("media_location", "readLocation").value);
        // A fresh JPEG with no GPS tags yields null.
        assertNull(call("media_location", "readLocation", "uri", Uri.fromFile(jpeg(activity, "plain.jpg")).toString()).value);

        Map location = (Map) call("media_location", "readLocation", "uri", uri).value;
        assertEquals(-(33 + 51 / 60.0 + 54 / 3600.0), (Double) location.get("lat"), 1e-6);
        assertEquals(-(151 + 12 / 60.0 + 36 / 3600.0), (Double) location.get("lon"), 1e-6);
    }

    /**
     * Writes a real 8×8 JPEG so ExifInterface can read and save tags; try-with-resources closes
     * the stream before the EXIF data is edited.
     */
    static File jpeg(MainActivity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void parseCoordinateReadsRationalTriples() {
        // 41 + 24/60 + 0/3600 = 41.4, kept positive because the reference N differs from S.
        assertEquals(41.4, MethodCall.parseCoordinate("41/1,24/1,0/100", "N", "S"), 1e-9);
        assertNull(MethodCall.parseCoordinate(null, "N", "S"));
        // Two parts instead of three gives null.
        assertNull(MethodCall.parseCoordinate("41/1,24/1", "N", "S"));
        // "x" fails to parse, which gives null instead of an exception.
        assertNull(MethodCall.parseCoordinate("41/1,x/1,0/1", "N", "S"));
    }

    @Test
    public void statusAndRequestFollowThePermission() {
        MainActivity activity = start(null).get();
        assertEquals("denied", call("media_location", "status").value);

        // The first request stays unanswered while the permission is asked for with code 37127.
        Answer first = call("media_location", "request");
        assertFalse(first.answered);
        assertEquals(37127, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A second request made while one waits is answered at once with the current status, and
        // the first stays pending, as the later "granted" answer to it shows.
        assertEquals("denied", call("media_location", "request").value);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
        // Invoked as the system would invoke it; the grant is made first because status() checks
        // the permission again and does not read grantResults.
        activity.onRequestPermissionsResult(37127, new String[] {Manifest.permission.ACCESS_MEDIA_LOCATION}, new int[] {0});
        assertEquals("granted", first.value);
        assertEquals("granted", call("media_location", "status").value);
        // Once granted, request answers at once with no dialog left pending.
        assertEquals("granted", call("media_location", "request").value);
        assertTrue(call("media_location", "other").notImplemented);
    }

    @Test
    public void openSettingsShowsTheAppDetails() {
        MainActivity activity = start(null).get();
        Answer answer = call("media_location", "openSettings");
        assertTrue(answer.answered);
        assertNull(answer.value);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own package through a package: URI.
        assertEquals("package:dev.calyptra.pappus", settings.getDataString());
    }
}

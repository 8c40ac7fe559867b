/*
 * Handles platform channel calls, one handler per channel, and the field kind chooses which
 * behavior onMethodCall runs: kind 0 opens a file in an external viewer, kind 3 hands out the
 * activity's initial trip once, and any other kind serves media-location requests (reading GPS
 * EXIF from an original image, reporting or requesting ACCESS_MEDIA_LOCATION, opening app
 * settings). onHandledReply turns a JSON key-event reply into a boolean for a ResponseCallback.
 * unregister drops one entry from the shared HandlerRegistry under its lock. The type of target
 * differs by use, so each path casts it to what it needs.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import dev.calyptra.pappus.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelHandler implements ReplyHandler, MethodHandler, Handle {
    /**
     * 0 selects document opening, 3 the initial-trip handler, and every other value the
     * media-location handler.
     */
    public final byte kind;
    /**
     * Must match kind: a DocumentOpener for 0, a MainActivity for 3, otherwise a MethodCall whose
     * own target is the MainActivity; unregister casts it to HandlerEntry and onHandledReply to a
     * ChannelHandler wrapping a ResponseCallback.
     */
    public final Object target;

    public ChannelHandler(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    // Removes the first registered entry equal to this handler's entry.
    public void unregister() {
        final HandlerEntry handler = (HandlerEntry) this.target;
        synchronized (HandlerRegistry.lock) {
            final Iterable handlers = HandlerRegistry.handlers;

            // The registry gets a fresh list instead of being edited in place, so the previous
            // list object is never modified; even with no match a new list with the same elements
            // is assigned.
            ArrayList itemCopy = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(handlers));
            boolean removed = false;

            for (Object element : handlers) {
                boolean output = true;
                // The removed flag limits removal to one match, so duplicates survive: removing a
                // from [a, b, a] leaves [b, a].
                if (!removed && CommonUtils.areEqual(element, handler)) {
                    output = false;
                    removed = true;
                }

                if (output) itemCopy.add(element);
            }

            HandlerRegistry.handlers = itemCopy;
        }
    }

    @Override
    public void onHandledReply(Object reply) {
        ChannelHandler handler = (ChannelHandler) target;
        boolean handled = false;
        // A null reply, or a missing or non-boolean "handled" key (JSONException, logged), yields
        // false; the callback is invoked in every case.
        if (reply != null) {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((ResponseCallback) handler.target).onResponse(handled);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        switch(kind) {
            case 0:
                {
                    // call.target holds the invoked method name.
                    if (((String) call.target).equals("open")) {
                        String path = (String) call.argument("path");
                        String given = (String) call.argument("mimeType");
                        DocumentOpener owner = (DocumentOpener) target;
                        MainActivity activity = (MainActivity) owner.target;
                        boolean opened = false;
                        label: if (path != null) {
                            File file = new File(path);
                            String mime = given;
                            // A missing or generic octet-stream type falls back to an extension
                            // lookup; if that lookup is also missing or generic, the label is
                            // exited and opened stays false.
                            if (mime == null || mime.equals("application/octet-stream")) {
                                MimeTypeMap map = MimeTypeMap.getSingleton();
                                String name = file.getName();

                                String extension = StringUtils.substringAfterLast(name, '.', "");
                                // Locale.ROOT keeps the lowercasing independent of the device
                                // locale, e.g. "Report.PDF" looks up "pdf".
                                extension = extension.toLowerCase(Locale.ROOT);
                                mime = map.getMimeTypeFromExtension(extension);
                                if (mime == null || mime.equals("application/octet-stream")) {
                                    break label;
                                }
                            }

                            Uri uri;
                            try {
                                // getUriForFile throws IllegalArgumentException for a file outside
                                // the paths configured for this authority (package name plus
                                // ".opened"); that case reports not opened.
                                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".opened", file);
                            } catch (IllegalArgumentException e) {
                                Log.e("DocumentOpener", "Not a path the provider serves: ".concat(path), e);
                                break label;
                            }

                            // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read
                            // the content URI.
                            Intent intent = (new Intent("android.intent.action.VIEW")).setDataAndType(uri, mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            launch: {
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // No app can view this file; report it as not opened.
                                    break launch;
                                }

                                // Reached only when startActivity returned without
                                // ActivityNotFoundException.
                                opened = true;
                            }
                        }

                        // The call always succeeds with a boolean; failures surface as false,
                        // never as an error.
                        result.success(opened);
                    } else {
                        result.notImplemented();
                    }

                    return;
                }
            case 3:
                if (((String) call.target).equals("getInitialTrip")) {
                    MainActivity activity = (MainActivity) target;
                    // Returned once and then cleared, so later calls receive null.
                    result.success(activity.initialTrip);
                    activity.initialTrip = null;
                } else {
                    result.notImplemented();
                }
                return;
            default:
                    // Stays null unless some original yields both coordinates; it is the value
                    // sent in every readLocation outcome.
                    Object location = null;
                    MethodCall channel = (MethodCall) target;
                    MainActivity activity = (MainActivity) channel.target;
                    String methodName = (String) call.target;
                    switch (methodName) {
                        case "readLocation":
                            String uriString = (String) call.argument("uri");
                            // MediaStore.getMediaUri and setRequireOriginal need Android Q, so
                            // older releases, a missing uri, or a status other than "granted"
                            // answer null at once.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || uriString == null || !channel.status().equals("granted")) {
                                result.success(location);
                                return;
                            }

                            // attempt holds either the value or a Failure wrapping the throwable,
                            // and each Failure is turned into null below.
                            Object attempt;
                            try {
                                attempt = Uri.parse(uriString);
                            } catch (Throwable throwable) {
                                attempt = new Failure(throwable);
                            }

                            Uri uri = (Uri) (attempt instanceof Failure ? null : attempt);
                            if (uri != null) {
                                // Two candidates are tried, both marked with setRequireOriginal so
                                // location tags are not redacted: first the media-store form of
                                // the given URI, then the given URI itself.
                                Uri[] candidates = new Uri[2];

                                try {
                                    Uri media = MediaStore.getMediaUri(activity, uri);
                                    attempt = media != null ? MediaStore.setRequireOriginal(media) : null;
                                } catch (Throwable throwable) {
                                    attempt = new Failure(throwable);
                                }

                                candidates[0] = (Uri) (attempt instanceof Failure ? null : attempt);

                                try {
                                    attempt = MediaStore.setRequireOriginal(uri);
                                } catch (Throwable throwable) {
                                    attempt = new Failure(throwable);
                                }

                                candidates[1] = (Uri) (attempt instanceof Failure ? null : attempt);
                                // Failed conversions are dropped while order is kept, so the
                                // media-store form is read first when present.
                                ArrayList originals = CommonUtils.filterNotNull(candidates);

                                int size = originals.size();
                                for (int index = 0; index < size; index++) {
                                    Uri original = (Uri) originals.get(index);
                                    Map exif = null;

                                    try {
                                        InputStream stream = activity.getContentResolver().openInputStream(original);
                                        if (stream != null) {
                                            try {
                                                ExifInterface exifInterface = new ExifInterface(stream);
                                                // Each axis passes its value tag, its reference tag
                                                // and the letter S or W; if either coordinate comes
                                                // back null, exif stays null for this candidate.
                                                Double latitude = MethodCall.parseCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE), exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF), "S");
                                                Double longitude = MethodCall.parseCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE), exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF), "W");
                                                if (latitude != null && longitude != null) {
                                                    exif = MapUtils.mapOf(new Pair("lat", latitude), new Pair("lon", longitude));
                                                }
                                            } catch (Throwable throwable) {
                                                // On any error the stream is closed with the
                                                // throwable attached and the throwable rethrown, so
                                                // the outer catch logs it and moves to the next
                                                // candidate.
                                                CloseableUtils.closeFinally(stream, throwable);
                                                throw throwable;
                                            }

                                            stream.close();
                                        }
                                    } catch (Exception e) {
                                        exif = null;
                                        Log.w("MediaLocation", "Could not read the original at " + original, e);
                                    }

                                    // The first candidate producing a {lat, lon} map wins; later
                                    // candidates are not opened.
                                    if (exif != null) {
                                        location = exif;
                                        break;
                                    }
                                }

                                result.success(location);
                                return;
                            }

                            // Reached when the URI string failed to parse, so the answer is null.
                            result.success(location);
                            return;
                        case "status":
                            result.success(channel.status());
                            return;
                        case "request":
                            String status = channel.status();
                            // Only "denied" with no prompt outstanding starts a permission
                            // request; the result is not answered here but kept in
                            // channel.pendingResult, and a second request while one is pending
                            // gets the current status immediately.
                            if (status.equals("denied") && channel.pendingResult == null) {
                                channel.pendingResult = result;
                                activity.requestPermissions(new String[] {"android.permission.ACCESS_MEDIA_LOCATION"}, 37127);
                            } else {
                                result.success(status);
                            }

                            return;
                        case "openSettings":
                            try {
                                // Opens this app's details screen; if no activity handles it, the
                                // error is only logged and the call still succeeds with null.
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Log.e("MediaLocation", "No app-details screen to open", e);
                            }

                            result.success(null);
                            return;
                    }

                    // Any other method name in this handler is reported as not implemented.
                    result.notImplemented();
        }
    }
}

/*
 * Starts the app and serves three named channels. On create it keeps the intent's data string as
 * the initial trip and builds the media-location call object. It then registers the three channel
 * handlers and keeps their handles, and on destroy it unregisters them all. A permission result
 * with the matching request code answers the media-location request left waiting, using the
 * permission status read at that moment.
 */
package dev.calyptra.pappus;

import android.app.Activity;
import android.os.Bundle;

import unnamed.ChannelHandler;
import unnamed.DocumentOpener;
import unnamed.Handle;
import unnamed.HandlerEntry;
import unnamed.HandlerRegistry;
import unnamed.MethodCall;

/**
 * The app's start: keeps the trip it was opened with and registers the channels that the Flutter
 * engine's Dart side calls.
 */
public class MainActivity extends Activity {
    /**
     * Read back through the initial_trip channel; getDataString gives null when the launching
     * intent carries no data.
     */
    public Object initialTrip;
    /**
     * Shared by its channel handler and onRequestPermissionsResult: its pendingResult is the
     * request still waiting for the user's answer.
     */
    private MethodCall mediaLocation;
    private Handle[] handles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialTrip = getIntent().getDataString();
        mediaLocation = new MethodCall(this, null);
        // The handles are kept so onDestroy removes exactly the entries this activity added, and
        // none registered by others.
        handles = new Handle[] {
            HandlerRegistry.register(new HandlerEntry("dev.calyptra.pappus/documents", new ChannelHandler(new DocumentOpener(this), (byte) 0))),
            HandlerRegistry.register(new HandlerEntry("dev.calyptra.pappus/initial_trip", new ChannelHandler(this, (byte) 3))),
            HandlerRegistry.register(new HandlerEntry("dev.calyptra.pappus/media_location", new ChannelHandler(mediaLocation, (byte) 1))),
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code must equal the one the media-location request is made with, which the
        // tests check is 37127; a result with nothing pending is ignored, and grantResults is not
        // read because status() checks the permission again.
        if (requestCode == 37127 && mediaLocation.pendingResult != null) {
            mediaLocation.pendingResult.success(mediaLocation.status());
            // Cleared so a later permission result cannot answer the same call twice.
            mediaLocation.pendingResult = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Each handle removes only its own entry, leaving the registry as it was before onCreate.
        for (Handle handle : handles) {
            handle.unregister();
        }
        super.onDestroy();
    }
}

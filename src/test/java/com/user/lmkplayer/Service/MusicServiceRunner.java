package com.user.lmkplayer.Service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The system's part for MusicService in tests: every intent that the app starts reaches one
 * service instance, and a service that stops itself is destroyed.
 */
public final class MusicServiceRunner {

    private ServiceController<MusicService> controller;
    private int startId;

    /**
     * Runs the main looper and hands each started-service intent to the service until none is
     * left; a service that has stopped itself is destroyed first.
     */
    public void deliver() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
                stop();
            }
            Intent intent = app.getNextStartedService();
            if (intent == null) {
                return;
            }
            if (controller == null) {
                controller = Robolectric.buildService(MusicService.class, intent).create();
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Starts the service with the intent, as startService would. */
    public void start(Intent intent) {
        RuntimeEnvironment.getApplication().startService(intent);
        deliver();
    }

    /** The live service, or null. */
    public MusicService get() {
        return controller == null ? null : controller.get();
    }

    public void stop() {
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
    }
}

package com.mitario.baseapp;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host fix: Robolectric's SystemClock.sleep returns at once after moving its clock on; on a
 * device it blocks the calling thread. This keeps the device's way off the main thread, so the
 * background update loop (ResultsThreadUtil.updateFromDriveThread) waits out its 12 hours
 * instead of running its passes back to back.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceSleepShadow extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(Math.max(1L, Math.min(60000L, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                // as on a device, an interrupt does not end the sleep
            }
        }
    }
}

/*
 * Host-side helpers (not app code): what a phone does around the app under Robolectric, shared by the
 * start runner and the tests: external storage, running the main looper while background calls come
 * back, and running the services the app started.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

public final class Host {
    private Host() {
    }

    /** A phone with external storage, as the app's storage checks expect. */
    public static void phone() {
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** Runs the main looper and its clock forward while background calls come back. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Runs one started service with its intent, as the system would. */
    public static void runService(Intent intent) throws ClassNotFoundException {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        System.out.println("-- service " + cls.getSimpleName());
        if (IntentService.class.isAssignableFrom(cls)) {
            Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
        } else {
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
        settle();
    }

    /** Runs every service the app has started so far, and those they start in turn. */
    public static void runStartedServices() throws ClassNotFoundException {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            runService(service);
        }
    }
}

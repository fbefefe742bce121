package com.belnezo.spoz.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

/** Test helper: plays the phone like standin.StartApp, following the screens the app starts. */
public final class Screens {
    private Screens() {
    }

    /**
     * Starts the given intent's Activity, then every Activity it starts in turn (running the services
     * started meanwhile), until the app opens {@code stopAt} or stays quiet for a few rounds.
     * Returns the simple names of the screens opened, in order.
     */
    public static List<String> follow(Intent first, Class<? extends Activity> stopAt) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        List<ActivityController<? extends Activity>> open = new ArrayList<>();
        Intent next = first;
        int quiet = 0;
        while (quiet < 6 && names.size() < 10) {
            if (next != null) {
                if (next.getComponent() == null) {
                    names.add(next.getAction());
                    break;
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                for (ActivityController<? extends Activity> c : open) {
                    if (!c.get().isFinishing()) c.pause().stop();
                }
                open.add(Robolectric.buildActivity(cls, next).setup());
                names.add(cls.getSimpleName());
                if (cls == stopAt) break;
                Host.settle();
                quiet = 0;
            }
            Host.runStartedServices();
            Host.settle();
            for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
                if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    open.remove(c);
                }
            }
            next = app.getNextStartedActivity();
            if (next == null) quiet++;
        }
        return names;
    }
}

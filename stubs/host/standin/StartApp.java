/*
 * Host-side start runner (not a test, not part of the test run): plays the phone for the app under
 * Robolectric. It starts the server stand-ins, launches the Activity that the manifest's launcher intent
 * names, runs the main looper and its clock forward, starts in turn every Activity the app starts and runs
 * every service it starts, until the app waits for the user. For each screen it prints the Activity's name
 * and the texts it shows, and saves a screenshot under target/screens/. It clicks nothing.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static ApiServer api;
    private static FtpHost ftp;
    private static StatusServer status;

    @BeforeClass
    public static void startServers() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        ftp = FtpHost.start(FtpHost.PORT);
        status = StatusServer.start(StatusServer.PORT);
    }

    @AfterClass
    public static void stopServers() {
        status.stop();
        ftp.stop();
        api.stop();
    }

    @Test
    public void start() throws Exception {
        Host.phone();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        List<ActivityController<? extends Activity>> open = new ArrayList<>();
        int quietRounds = 0;
        // Unlike a phone, the run ends after 20 screens, or after 30 rounds in a row that start no
        // Activity. Each round runs the started services and settles the main looper, so 30 quiet
        // rounds stand for the app waiting for the user.
        while (quietRounds < 30 && screens.size() < 20) {
            if (next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                for (ActivityController<? extends Activity> c : open) {
                    // Earlier screens that are not finishing are paused and stopped here, but
                    // unlike Android, none is resumed again when the screen above it finishes and
                    // is destroyed.
                    if (!c.get().isFinishing()) c.pause().stop();
                }
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
                Activity activity = controller.get();
                open.add(controller);
                screens.add(activity);
                Host.settle();
                show(screens.size(), activity);
                quietRounds = 0;
            }
            Host.runStartedServices();
            Host.settle();
            for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
                if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    open.remove(c);
                }
            }
            next = shadowApp.getNextStartedActivity();
            if (next == null) quietRounds++;
        }
        Activity last = screens.get(screens.size() - 1);
        System.out.println("== the app waits for the user on " + last.getClass().getSimpleName());
    }

    private static void show(int n, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + n + ": " + name);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String t : texts) System.out.println("   " + t);
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d_%s.png", n, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}

/*
 * Launches the app's launcher activity under Robolectric against the stub server, gives it one
 * location fix and lets the splash time pass. It then prints each activity the app asked to start,
 * the action bar title and the on-screen texts, and saves a PNG of the window. AppTesting.server()
 * has to run before the launch, so the app's requests are counted and the later waits cover them.
 */
package ru.yandex.yandexgas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import ru.yandex.yandexgas.testing.AppTesting;

/**
 * The start, not a test: does the host's part and no more. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTesting.server();
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity, which is loaded by class name,
        // so the start follows whatever activity that is.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // there is no GPS here: one fix near the stations
        AppTesting.giveLocation(50.4505, 30.523);
        // the splash
        AppTesting.idle(4000);

        Intent started;
        // Drains Robolectric's record of started intents; they are only printed, never launched,
        // so activity stays the first screen.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started: " + started);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("title: " + activity.getActionBar().getTitle());
        for (String text : AppTesting.visibleTexts(root)) {
            System.out.println("text: " + text);
        }

        // The bitmap takes the decor view's laid-out size, 720 x 1280 pixels for 360 x 640 dp at
        // xhdpi; native graphics mode makes draw give real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/screen.png");
        // FileOutputStream cannot create missing directories, so target/start is made first.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }
}

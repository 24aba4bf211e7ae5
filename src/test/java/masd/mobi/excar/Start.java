/*
 * Launches the app's launcher activity, as the package manager resolves it, and then follows the
 * chain of activities each screen starts, saving a PNG of every window reached under target/shots.
 * Each step calls settle(), draws the window's decor view into an ARGB bitmap, writes the file
 * named by step number and class, and prints its path. It then builds the next activity from the
 * intent that screen started, and the loop ends when a screen starts none. NATIVE graphics mode
 * lets the drawing produce real pixels.
 */
package masd.mobi.excar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** The start command (README): the launcher activity into home, a PNG of each screen reached. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {
    @Test
    public void start() throws Exception {
        // The launcher intent is looked up rather than naming a class, so the walk starts wherever
        // the manifest points.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("masd.mobi.excar");
        // The activity class is loaded from the intent's component name, so any activity can be
        // built generically.
        Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // n numbers the shots in the order reached, starting at 1 for the launcher.
        for (int n = 1; screen != null; n++) {
            Activity shown = screen;
            settle();
            View root = shown.getWindow().getDecorView();
            // The size is read after settle(). Android rejects a zero width or height here.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, for example
            // target/shots/2-HomeActivity.png.
            File file = new File("target/shots/" + n + "-" + shown.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file.getAbsolutePath());
            // Only the next queued start is taken, so each screen leads to at most one further
            // screen.
            Intent started = shadowOf(shown).getNextStartedActivity();
            screen = started == null ? null : Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        }
    }
}

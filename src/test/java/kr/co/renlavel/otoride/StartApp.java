/*
 * Launches ActivityMainFragment under Robolectric after StandInServerProcess.start and runs the
 * main looper's pending work. It then prints the texts of visible TextViews and saves a PNG of the
 * window. screenshot is also called from the other test classes, writing under target/screens by
 * name.
 */
package kr.co.renlavel.otoride;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app under its host, Robolectric, with the stand-in server up,
 * prints the texts of the first screen and writes its screenshot to target/screens/start.png.
 * Kept out of the default test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started first, so the activity's first requests have something answering
        // on port 443.
        StandInServerProcess.start();
        ActivityMainFragment activity = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        // Runs queued main-looper work so the first screen has its fragment and texts before they
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen texts ==");
        printTexts(root);
        System.out.println("== screenshot: " + screenshot(root, "start").getAbsolutePath());
    }

    /**
     * Depth-first walk: a view that is not VISIBLE is dropped together with all its children,
     * since the return comes before the recursion. Empty TextViews print nothing.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static File screenshot(View root, String name) throws Exception {
        // The bitmap takes the root's current size; a root not yet laid out has width or height 0,
        // and createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A later call with the same name overwrites the earlier image.
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

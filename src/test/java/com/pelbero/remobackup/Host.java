/*
 * Opens the app's launcher activity from its launch intent, then each activity the app starts
 * after it. Every screen is rendered with native graphics and saved as a numbered PNG in
 * target/screens. The loop ends once no further activity has been started.
 */
package com.pelbero.remobackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host (README): starts the app's launcher activity as Android would, then each
 * screen the app opens after it, and saves a screenshot of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the package has no launcher activity, and the loop then writes
        // nothing.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int i = 1; intent != null; i++) {
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // The condition already holds, so this only idles the main looper once, letting posted
            // work run before drawing.
            AppRun.waitUntil(() -> true);
            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The counter prefix keeps the files in the order the screens were opened.
            try (FileOutputStream out = new FileOutputStream(new File(screens, i + "-" + screen.getLocalClassName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Takes the next queued started intent; null means the screen started nothing, which
            // ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}

package com.valdelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under its host, Robolectric (not a test: the plain test run skips this class).
 * It starts the manifest's launcher activity as the launcher would and saves the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // The launch intent the manifest declares, as the home screen would use it.
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fahalang.mobilebank");
        // Loaded by name, so this keeps working when the launcher activity changes.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The screen is drawn only once the session holds an account.
        TestSupport.waitFor(() -> com.valdelix.utilities.AppSession.account != null);
        View decor = activity.getWindow().getDecorView();
        // The qualifiers give the decor a phone's size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless; the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bankserver.BankServer.stop();
        System.out.println("Started " + launcher.getName() + "; screen saved to target/screen.png");
    }
}

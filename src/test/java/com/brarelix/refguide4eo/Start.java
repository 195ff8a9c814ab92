/*
 * Runs the app's launcher activity under native graphics and reports what it shows. The launch
 * intent is taken from the package manager and the activity it names is built from it; its content
 * view's shown texts are printed depth first in child order, then its whole decor view is drawn
 * into a bitmap of its own size and written as PNG.
 */
package com.brarelix.refguide4eo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device's launcher would, with Robolectric standing in for the device: the
 * activity that the manifest declares as the launcher's is started and given window focus, the
 * words on its screen are printed and the screen is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // asSubclass fails if the launcher's class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, launch).setup();
        // Focus is reported before printing and drawing.
        controller.windowFocusChanged(true);
        View root = controller.get().getWindow().getDecorView();
        System.out.println(launch.getComponent().getShortClassName() + " shows:");
        printWords(controller.get().findViewById(android.R.id.content));
        // The bitmap takes the decor view's laid-out size; createBitmap fails if either side is
        // zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
    }

    private static void printWords(View view) {
        // Prints only shown text views with non-empty text; subclasses such as buttons and edit
        // fields count too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printWords(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package com.valbevan.all.about;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest): brings up
 * the server stand-in, launches the activity that the manifest names as the launcher, follows the
 * screen it routes to, prints the texts that screen shows and saves a screenshot of it as
 * target/start.png. -Dport sets the server's port (0, the default, takes any free one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("port", 0), "stubs/seed.json");
        // Set before the launcher is built, because setup() runs its onCreate and any request made
        // there reads this address.
        com.valbevan.all.about.utils.BaseUrl.BASE_URL = server.baseUrl();
        System.out.println("Server stand-in at " + server.baseUrl());

        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next statement then fails on getComponent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println("Launcher: " + activity.getClass().getSimpleName());
        Intent next;
        // The && leaves the next started intent unread unless the current activity called
        // finish(). A splash that finishes after starting its login screen gives one pass. An
        // activity that stays open ends the loop.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            System.out.println("Routed to: " + activity.getClass().getSimpleName());
        }
        // Runs work already queued on the main thread, such as posted view updates, before the
        // texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The size comes from the layout pass that setup() ran; a width or height of zero would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; FileOutputStream throws if the target folder is
        // missing.
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, so a hidden container skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText reports its hint instead; the hint can be null, which the next
            // check covers.
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

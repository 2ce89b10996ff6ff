/*
 * Builds the launcher activity the same way AccountTest's launch does. When asked, it walks the
 * login screen through to the next activity before dumping that screen. NATIVE graphics mode makes
 * drawing on a Canvas produce real pixels, so the saved PNG is an actual rendering. It checks
 * nothing beyond the waits and the file write succeeding; its output is standard out and the image
 * file.
 */
package com.seltevan.fr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start: builds the launcher activity that the manifest names, with the stand-in CE web
 * service running, prints the texts the screen shows and saves a screenshot in target/start.png.
 * With -Dstart.login=EMAIL:PASSWORD it logs in against that service and shows the main screen.
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window and lays the views out, which gives the decor view the
        // non-zero size that createBitmap needs in show().
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        System.out.println("CE web service: " + server.url());

        String login = System.getProperty("start.login");
        // The value is split at its first colon: "a@b:c:d" gives the email "a@b" and the password
        // "c:d". A value without a colon is ignored and the first screen is shown.
        if (login != null && login.contains(":")) {
            type(activity, R.id.id_ce, server.url());
            type(activity, R.id.email, login.substring(0, login.indexOf(':')));
            type(activity, R.id.password, login.substring(login.indexOf(':') + 1));
            activity.findViewById(R.id.login_button).performClick();
            Intent next = nextStarted(activity);
            // Robolectric records the started intent but does not launch it, so the next activity
            // is built here from that intent, whatever class it names.
            final Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
            // the home screen's image comes from the service
            waitUntil(() -> main.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
            activity = main;
        }
        show(activity);
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must already exist
        // there.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree, so no text inside
        // it is printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An EditText is also a TextView, so a filled field prints its text and an empty one
            // falls through to printing its hint in brackets.
            if (text.getText().length() > 0)
                System.out.println("  " + text.getText());
            else if (view instanceof EditText && text.getHint() != null)
                System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i));
        }
    }
}

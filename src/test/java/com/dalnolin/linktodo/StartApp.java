/*
 * Runs the app from its login screen the way a launcher or a view link would, then follows each
 * activity it starts until three seconds pass with no new screen. The loop idles the main looper,
 * takes the next started intent from the current screen's shadow, builds that activity and
 * restarts the quiet timer. The last screen's visible texts are printed and the screen is rendered
 * into target/screen.png. Native graphics mode is what lets the view tree draw into a real bitmap.
 */
package com.dalnolin.linktodo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnolin.linktodo._main.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, under Robolectric, against the server stand-in:
 *   mvn -q test -Dtest=StartApp [-Dlink=http://app.maker.example/datatransfer?id=...]
 * It follows the screens the app opens until it settles, prints the texts the current screen
 * shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start("this-device");
        // With no link property an ACTION_MAIN launcher intent is used; with one, an ACTION_VIEW
        // intent carries the link as its data.
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The class is set explicitly so Robolectric builds LoginActivity whatever the intent
        // would otherwise resolve to.
        intent.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        Activity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // quiet is the time the last new screen appeared. The loop ends only after 3000 ms without
        // one, so every hop starts the countdown again.
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() - quiet < 3000) {
            // Idling runs the main-thread work that has been posted, so the screen gets a chance
            // to start its next activity before the shadow is polled.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are skipped rather than built.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, next).setup().get();
                quiet = System.currentTimeMillis();
            }
            // The short sleep gives background threads time between polls.
            Thread.sleep(50);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // The bitmap takes the root's laid-out size; a zero width or height would make
        // createBitmap throw.
        View root = screen.getWindow().getDecorView().getRootView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    /**
     * Walks the tree depth first and skips whole subtrees that are not VISIBLE. It prints each
     * non-empty TextView text indented by two spaces; buttons print too, since they are TextViews.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

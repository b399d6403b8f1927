/*
 * Finds the app's launcher by querying the package manager for an ACTION_MAIN, CATEGORY_LAUNCHER
 * activity in the app's own package, then builds it and keeps following the intents each screen
 * starts while they name an explicit component. The walk ends at the first screen that starts
 * nothing, or that starts only an implicit intent, and that screen is the one reported and drawn.
 * The app needs at least one launcher activity, or the query result is empty and get(0) throws.
 */
package com.calvera.byzm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command: boots the app from its manifest (the Application, then the
 * LAUNCHER activity), follows each started activity to the one in front, prints its class and
 * the texts on its screen, and writes a PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app, so no launcher of another package is found.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // The intent is made explicit with the first match, so activityClass can read its class
        // name; when several launchers match, the package manager's order decides.
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        Activity front = Robolectric.buildActivity(activityClass(main), main).setup().get();
        Intent next;
        // An intent with no component (an implicit one) cannot be turned into a class, so it ends
        // the walk like a null does.
        while ((next = Shadows.shadowOf(front).getNextStartedActivity()) != null && next.getComponent() != null) {
            front = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        // Runs work posted during startup before the screen is read.
        ShadowLooper.idleMainLooper();
        System.out.println("In front: " + front.getClass().getName());
        View root = front.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; createBitmap throws
        // IllegalArgumentException if either size is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if the target directory does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Prints the text of every visible TextView that has some text, in pre-order and indented two
     * spaces; an INVISIBLE or GONE view hides its whole subtree, even children that are themselves
     * VISIBLE.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

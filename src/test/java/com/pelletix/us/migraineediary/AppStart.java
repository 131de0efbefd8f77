package com.pelletix.us.migraineediary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

import mailservice.PinMailServer;

/**
 * Starts the app as Android does: the manifest's LAUNCHER activity, the splash delay, then each activity the
 * app starts. For each screen it prints the activity, its title and the texts shown, and writes a PNG of the
 * window (and of a dialog over it) under target/start/.
 * Run: mvn -B -ntp test -Dtest=AppStart [-Dstart.user=new|registered|pin]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final File out = new File("target/start");
    private int shot;

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "new");
        HttpServer mail = PinMailServer.start(8089, new File("target/outbox"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            if (!user.equals("new")) {
                RegisteredUser.seed(context, user.equals("pin") ? "1234" : null);
            }
            out.mkdirs();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Set<Dialog> seen = new HashSet<>();
            for (int step = 0; intent != null && step < 8; step++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
                show(activity, seen);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            mail.stop(0);
        }
    }

    private void show(Activity activity, Set<Dialog> seen) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + "  title: \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root, "   ");
        png(root, activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && seen.add(dialog)) {
            System.out.println("   dialog:");
            View dialogRoot = dialog.getWindow().getDecorView();
            printTexts(dialogRoot, "     ");
            png(dialogRoot, activity.getClass().getSimpleName() + "-dialog");
        }
    }

    private void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private void png(View view, String name) throws Exception {
        int w = view.getWidth() > 0 ? view.getWidth() : 480;
        int h = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File file = new File(out, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   picture: " + file);
    }
}

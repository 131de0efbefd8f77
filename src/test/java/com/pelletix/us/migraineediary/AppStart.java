/*
 * Follows the app from the manifest's launcher intent through each activity it goes on to start,
 * stopping after eight screens or when a screen starts nothing. Each screen is printed and
 * pictured by show, and Home also gets showDrawer. The field shot numbers every picture across
 * both methods, so the file names sort in the order the screens appeared. A local mail server on
 * port 8089, writing into outbox under the build dir, runs for the whole walk. It is stopped in
 * finally, so a failing step still frees the port.
 */
package com.pelletix.us.migraineediary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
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

import com.pelletix.us.migraineediary.activities.HomeActivity;

import mailservice.PinMailServer;

/**
 * Starts the app as Android does: the manifest's LAUNCHER activity, the splash delay, then each activity the
 * app starts. For each screen it prints the activity, its title and the texts shown, and writes a PNG of the
 * window (and of a dialog over it) under start/ in the build dir (target/ unless -Dbuild.dir is given). On Home it then
 * dismisses the expiry notice as the user would and shows the drawer opened.
 * Run: mvn -B -ntp test -Dtest=AppStart [-Dstart.user=new|registered|pin]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Worked out once per instance from where this class was loaded, so the pictures and the
     * outbox land beside test-classes and not in the working directory.
     */
    private final File build = buildDir();
    private final File out = new File(build, "start");
    /**
     * Incremented before each picture is named, so the first file is 01-<name>.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // Any value other than "new" seeds a registered user. "pin" stores PIN 1234, and every
        // other value stores an empty PIN.
        String user = System.getProperty("start.user", "new");
        // Started before the first activity, so any mail the app sends while the screens run lands
        // in the outbox folder.
        HttpServer mail = PinMailServer.start(8089, new File(build, "outbox"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            if (!user.equals("new")) {
                RegisteredUser.seed(context, user.equals("pin") ? "1234" : null);
            }
            out.mkdirs();
            // Null when the manifest has no launcher activity, in which case the loop body never
            // runs.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Holds the dialogs already printed, so a dialog that is still the latest one on a
            // later screen is not printed or pictured twice.
            Set<Dialog> seen = new HashSet<>();
            for (int step = 0; intent != null && step < 8; step++) {
                // The class named by the intent is loaded by reflection. asSubclass throws
                // ClassCastException if it is not an Activity. setup takes the activity through
                // create, start and resume.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                // Moving the main looper 3 seconds ahead runs delayed posts such as the splash
                // delay, so any activity started after a delay is already recorded when the next
                // intent is read.
                ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
                show(activity, seen);
                if (activity instanceof HomeActivity) {
                    showDrawer(activity);
                }
                // Returns null once this screen has started nothing, which ends the loop.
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
        // Only the most recently created dialog is checked, so an earlier dialog shown at the same
        // time is not pictured.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && seen.add(dialog)) {
            System.out.println("   dialog:");
            View dialogRoot = dialog.getWindow().getDecorView();
            printTexts(dialogRoot, "     ");
            png(dialogRoot, activity.getClass().getSimpleName() + "-dialog");
        }
    }

    private void showDrawer(Activity home) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Presses the positive button only while the latest dialog is a showing AlertDialog, so a
        // screen without the notice is left as it is.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        View menu = home.findViewById(R.id.slide_layout);
        // Passing false opens the drawer without animation, so the short idle is enough for it to
        // be drawn fully open.
        drawer.openDrawer(menu, false);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("== HomeActivity, drawer open");
        printTexts(menu, "   ");
        // Pictures the whole window rather than just the menu, so the drawer is shown over Home.
        png(home.getWindow().getDecorView(), "HomeActivity-drawer");
    }

    /** The build dir: the parent of test-classes, where this class was loaded from. */
    private static File buildDir() {
        String path = AppStart.class.getResource("AppStart.class").getPath();
        // For a class loaded from ".../target/test-classes/com/...", this cuts at the match and
        // gives ".../target". When no match is found (-1), or the match is at index 0, the
        // relative "target" is used instead.
        int end = path.lastIndexOf("/test-classes/");
        return new File(end > 0 ? path.substring(0, end) : "target");
    }

    private void printTexts(View view, String indent) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children are printed
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents print. Empty
        // texts are skipped.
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
        // Before layout a view measures 0, and 480x800 is used instead so createBitmap never gets
        // a zero size.
        int w = view.getWidth() > 0 ? view.getWidth() : 480;
        int h = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // ARGB_8888 bitmaps start fully transparent, so a white fill stops views without a
        // background from coming out clear.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // %02d pads the number to two digits, so files sort in order up to 99 pictures.
        File file = new File(out, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, and Android ignores the quality value for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   picture: " + file);
    }
}

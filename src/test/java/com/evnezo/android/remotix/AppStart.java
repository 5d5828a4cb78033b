package com.evnezo.android.remotix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnezo.android.remotix.Activation.KeyActivationManager;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.SaltKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import braza.ActivationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part only. Robolectric boots RemotixApp of the product built (its application id,
 * README) and opens that product's launcher activity, the main looper runs, then what the screen and its
 * dialogs show is printed and a PNG of it is saved (path from -Dremotix.screenshot, default
 * target/main-screen.png). Run with JUnitCore (see README); it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        FragmentActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout(root, 1080, View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.draw(canvas);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                View window = dialog.getWindow().getDecorView();
                print(window, "  ");
                canvas.drawARGB(0x80, 0, 0, 0);
                layout(window, 960, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                canvas.save();
                canvas.translate(60, (1920 - window.getMeasuredHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File path = new File(System.getProperty("remotix.screenshot", "target/main-screen.png"));
        path.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }

    /**
     * Opens the launcher activity of the product and runs the main looper while its startup checks
     * (licence, activation) get their answers. The app runs as on a device where it was first started a
     * day ago, and a key-activated product reaches the activation server's stand-in.
     */
    static FragmentActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (KeyActivationManager.shouldUseKeyActivation()) {
            new ActivationServer(Files.createTempDirectory("activation").toFile()).reachThroughProxy();
        }
        installedADayAgo();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper for a while, so that answers from other threads arrive. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The Play licence policy as the first start a day ago left it: its 24-hour grace is over. */
    static void installedADayAgo() {
        Context app = RuntimeEnvironment.getApplication();
        String pckg = app.getPackageName();
        String deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        new RXManagedPolicy(app, new AESObfuscator(SaltKeeper.getSalt(pckg), pckg, deviceId));
        ShadowSystemClock.advanceBy(Duration.ofHours(25));
    }

    private static void layout(View root, int width, int heightSpec) {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        root.layout(0, 0, width, root.getMeasuredHeight());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (view.getId() != View.NO_ID ? "  " : ""));
            }
        }
    }
}

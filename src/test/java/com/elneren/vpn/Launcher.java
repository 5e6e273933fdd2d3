package com.elneren.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneren.vpn.Activity.MainActivity;
import com.elneren.vpn.Activity.MainFragment;

import api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android's launcher does, on Robolectric, against the API stand-in: taps Connect once,
 * prints the texts on screen and saves it as target/screen.png. Run by the README, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        ApiServer api = startApi();
        ActivityController<? extends Activity> controller = open();
        tapConnect(controller.get());
        runUntil(() -> fragment(controller).binding.ivFlag.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = controller.get().getWindow().getDecorView();
        printTexts(root);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        api.stop();
    }

    static ApiServer startApi() throws Exception {
        return ApiServer.start(URI.create(MainActivity.BASE_URL).getPort());
    }

    /**
     * opens the activity that the launcher intent of the app names
     */
    static ActivityController<? extends Activity> open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup();
    }

    static MainFragment fragment(ActivityController<? extends Activity> controller) {
        return (MainFragment) ((MainActivity) controller.get()).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /**
     * taps Connect and, as a user does, allows the VPN when Android asks
     */
    static void tapConnect(Activity activity) {
        activity.findViewById(R.id.vpnBtn).performClick();
        answerVpnRequest(activity, Activity.RESULT_OK);
    }

    static void answerVpnRequest(Activity activity, int result) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, result, null);
    }

    /**
     * runs the main looper, 10 ms of its clock a step, until the condition holds, while other threads
     * (Volley, the download) work
     */
    static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}

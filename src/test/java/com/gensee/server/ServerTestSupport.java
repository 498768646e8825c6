package com.gensee.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.gensee.app.APPAplication;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Starts the school server stand-in before each test and waits for the app's HTTP threads. */
public abstract class ServerTestSupport {
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start();
        // As WelcomeActivity leaves it when the app starts from the launcher.
        APPAplication.appStatus = APPAplication.APP_NORMAL;
    }

    /** Runs the main looper until the condition holds, sleeping for real between tries; a generous bound. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The message of the error dialog shown (the loading dialog is an AlertDialog too). */
    protected static String dialogMessage() {
        assertTrue("no dialog", waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        }));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}

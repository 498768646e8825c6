package com.gensee;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.server.SchoolServer;
import com.gensee.ui.WelcomeActivity;
import com.gensee.utils.PreferUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric: `mvn -q test -Dtest=StartTour`. Starts the school server
 * stand-in, launches WelcomeActivity (the user grants the permissions), follows every screen that
 * opens, prints each screen's activity and visible texts and saves a PNG of it under target/tour/.
 * -Dtour.schoolCode=CODE saves a school code first (the start then leads to the school's pages).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {
    private static final int MAX_SCREENS = 6;

    @Test
    public void tour() throws Exception {
        SchoolServer server = SchoolServer.start();
        try {
            String code = System.getProperty("tour.schoolCode");
            if (code != null && !code.isEmpty()) {
                PreferUtil.getIns().putString("KEY_SCHOOL_CODE", code);
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            File dir = new File("target/tour");
            dir.mkdirs();
            Intent next = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
            for (int n = 1; next != null && n <= MAX_SCREENS; n++) {
                Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // let the screen do what it does by itself (timers, loading from the server)
                for (int i = 0; i < 30; i++) {
                    Thread.sleep(100);
                    idle(100);
                }
                show(activity, new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName())));
                do {
                    next = shadowOf(activity).getNextStartedActivity();
                } while (next != null && next.getComponent() == null);
            }
        } finally {
            server.stop();
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void show(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        List<String> texts = new ArrayList<String>();
        collectTexts(decor, texts);
        System.out.println("== " + activity.getClass().getName());
        for (String t : texts) {
            System.out.println("   " + t);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if ((text == null || text.length() == 0) && view instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

package com.bravizo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_WelcomeGuideActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

/**
 * Android's part under Robolectric, nothing more: launch the manifest's launcher activity, start each activity the
 * app asks for (the one below pauses and stops, a finished one is destroyed), let the clock and the server replies
 * run, tap what a user taps, and read back the screen (visible texts, a PNG).
 */
public class M_Host {
    private static ActivityController<? extends Activity> s_current;
    /** the activities under the current one (nearest first) and the request code each above was started with (-1: none) */
    private static final Deque<ActivityController<? extends Activity>> s_below = new ArrayDeque<>();
    private static final Deque<Integer> s_codes = new ArrayDeque<>();
    private static int s_code = -1;

    /**
     * The app time reached so far. A device's clock never goes back, but Robolectric starts each test's clock anew
     * while app statics (e.g. the time of the last click) outlive the test; launch() first lets the clock catch up.
     */
    private static long s_clock;

    /** the MAIN/LAUNCHER activity of the manifest, resolved through the PackageManager, as the home screen starts it */
    public static Activity launch() {
        long behind = s_clock - SystemClock.uptimeMillis();
        if (behind > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(behind));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        s_current = null;
        s_below.clear();
        s_codes.clear();
        return start(intent, -1);
    }

    /** starts the activity the app started last (null if none) */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult started = s_current == null ? null : shadowOf(s_current.get()).getNextStartedActivityForResult();
        return intent == null ? null : start(intent, started != null && started.intent == intent ? started.requestCode : -1);
    }

    /**
     * Back to the activity under the current one, as Android does when the current has finished (or its back key
     * pressed): the current one is destroyed and, if it was started for a result, its result goes to the one below.
     */
    public static Activity back() {
        Activity top = s_current.get();
        if (!top.isFinishing()) top.onBackPressed();
        run(200);
        s_current.pause().stop().destroy();
        s_current = s_below.pop();
        int code = s_code;
        s_code = s_codes.pop();
        if (code >= 0) shadowOf(s_current.get()).callOnActivityResult(code, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        s_current.restart().resume().postResume();
        run(200);
        return s_current.get();
    }

    /**
     * The screen the current activity started for a result (e.g. the album's ACTION_PICK, which has no app here)
     * answers RESULT_OK with data; returns the intent that was started.
     */
    public static Intent answer(Intent data) {
        Activity a = s_current.get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
        run(500);
        return started;
    }

    public static Activity current() {
        return s_current == null ? null : s_current.get();
    }

    /**
     * Ends the task at the end of a test: every activity of the stack finishes and is destroyed, top first, so the
     * static state they clear in onDestroy does not leak into the next test, and the shelf's timer (which binds the
     * app's services from its own thread, with its own screen's Application) stops before the next test's app starts.
     */
    public static void closeAll() {
        if (s_current != null) {
            s_current.get().finish();
            s_current.pause().stop().destroy();
        }
        while (!s_below.isEmpty()) {
            ActivityController<? extends Activity> c = s_below.pop();
            c.get().finish();
            c.destroy();
        }
        s_current = null;
        s_codes.clear();
        s_code = -1;
    }

    private static Activity start(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (s_current != null && m_singleTask(intent) && m_bringToFront(cls, intent)) {
            return s_current.get();
        }
        if (s_current != null) {
            Activity below = s_current.get();
            s_current.pause().stop();
            if (below.isFinishing()) {
                s_current.destroy();
            } else {
                s_below.push(s_current);
                s_codes.push(s_code);
            }
        }
        s_code = requestCode;
        s_current = Robolectric.buildActivity(cls, intent).setup();
        run(200);
        return s_current.get();
    }

    private static boolean m_singleTask(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A singleTask activity that is in the stack comes back to the top as Android brings it: the activities above it
     * are destroyed and it gets the intent (onNewIntent), then resumes. False if there is none.
     */
    private static boolean m_bringToFront(Class<? extends Activity> cls, Intent intent) {
        boolean found = cls.isInstance(s_current.get());
        for (ActivityController<? extends Activity> c : s_below) found |= cls.isInstance(c.get());
        if (!found) return false;
        boolean top = cls.isInstance(s_current.get());
        if (top) {
            s_current.pause();
        } else {
            s_current.pause().stop().destroy();
            while (!cls.isInstance(s_below.peek().get())) {
                s_below.pop().destroy();
                s_codes.pop();
            }
            s_current = s_below.pop();
            s_code = s_codes.pop();
        }
        s_current.newIntent(intent);
        if (!top) s_current.restart();
        s_current.resume().postResume();
        run(200);
        return true;
    }

    /** lets ms of app time pass (timers, animations) while the server replies come in */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        s_clock = Math.max(s_clock, SystemClock.uptimeMillis());
    }

    /**
     * The start path as a user goes it: consent in the privacy dialog, the splash, on a version's first run the guide
     * (to its last page, tap), up to the screen after them (the main screen). onScreen (may be null) gets each screen's name.
     */
    public static Activity toMain(Consumer<String> onScreen) {
        launch();
        see(onScreen, "consent");
        // the consent dialog shows until it has been accepted for this version; the launcher then starts the splash
        click(R.id.btn_come_in);
        next();
        see(onScreen, "hello");
        run(3000);
        Activity a = next();
        if (a instanceof M_WelcomeGuideActivity) {
            see(onScreen, "guide");
            ViewPager pager = a.findViewById(R.id.welcome_guide);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            run(300);
            click(R.id.welcome_guide_image);
            a = next();
        }
        run(3000);
        return a;
    }

    private static void see(Consumer<String> onScreen, String name) {
        if (onScreen != null) onScreen.accept(name);
    }

    /** the windows on screen: the activity's, then the dialogs shown over it */
    private static List<View> windows() {
        List<View> l = new ArrayList<>();
        if (s_current != null) l.add(s_current.get().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) l.add(d.getWindow().getDecorView());
        }
        if (s_current != null) {   // the popup windows shown over the activity (sub-windows of its window), last on top
            IBinder token = s_current.get().getWindow().getDecorView().getWindowToken();
            for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (!(v.getLayoutParams() instanceof WindowManager.LayoutParams)) continue;
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
                if (p.token == token && p.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                        && p.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) l.add(v);
            }
        }
        return l;
    }

    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** taps the view with this id that is on screen, topmost window first */
    public static boolean click(int id) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = find(ws.get(i), id, null);
            if (v != null) {
                v.performClick();
                run(300);
                return true;
            }
        }
        return false;
    }

    /** taps the on-screen item that shows this text (the nearest clickable view holding it) */
    public static boolean clickText(String text) {
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = find(ws.get(i), 0, text);
            while (v != null && !v.isClickable()) {
                if (v.getParent() instanceof AdapterView) {   // a row of a list or grid: the item tap
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int p = list.getPositionForView(v);
                    list.performItemClick(v, p, list.getItemIdAtPosition(p));
                    run(300);
                    return true;
                }
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            if (v != null) {
                v.performClick();
                run(300);
                return true;
            }
        }
        return false;
    }

    private static View find(View v, int id, String text) {
        if (!onScreen(v)) return null;
        if (text == null ? v.getId() == id : v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), id, text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** the texts on screen, in drawing order */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View w : windows()) collect(w, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!onScreen(v)) return;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (t.length() > 0) out.add(t);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** draws the screen (activity, then each dialog centred over a dim) into target/screens/name.png */
    public static File shot(String name) throws IOException {
        List<View> ws = windows();
        View decor = ws.get(0);
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        decor.draw(c);
        for (View w : ws.subList(1, ws.size())) {
            c.drawColor(0x80000000);
            c.save();
            c.translate((decor.getWidth() - w.getWidth()) / 2f, (decor.getHeight() - w.getHeight()) / 2f);
            w.draw(c);
            c.restore();
        }
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}

package com.bravizo.reader.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.service.M_BgDownloadService;
import com.bravizo.lib.service.M_BuildTxtIndexService;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;
import com.bravizo.start.M_Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Date;

/**
 * The readers' part of the device under Robolectric: the app's bound services (the page cache service and the TXT
 * index service answer bindService as Android would), the device's shared storage, the display's frames, a finger on
 * the page (tap, long press and drag), the back key on a popup, and the ink a page shows.
 */
public class M_ReaderHost {

    /**
     * the services the readers bind, created and answering bindService; shared storage present; and, as in a new
     * process, no download states kept in memory from an earlier test (whose cache folder is gone)
     */
    public static void device() {
        M_DocSrcStateUtil.clearCache();
        Application app = RuntimeEnvironment.getApplication();
        bind(app, M_BgDownloadService.class, Robolectric.buildService(M_BgDownloadService.class).create().get());
        bind(app, M_BuildTxtIndexService.class, Robolectric.buildService(M_BuildTxtIndexService.class).create().get());
        ShadowEnvironment.addExternalDir("sdcard");
    }

    private static void bind(Application app, Class<? extends Service> cls, Service s) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), s.onBind(null));
    }

    /** signs in as the login screen leaves it: the server's token in the user row and auto-login */
    public static M_Store.User signIn(String login) throws Exception {
        M_Store s = M_DocServer.get().m_store;
        M_Store.User u;
        String token;
        synchronized (s) {
            u = s.byLogin(login);
            if (u == null) u = s.newUser(login, "secret1", login + "@example.com");
            token = s.login(u);
        }
        M_User user = new M_User();
        user.setUsername(login);
        user.setNickname(u.nick);
        user.setTokenid(token);
        user.setAccess_token(u.access);
        user.setAccess_token_life(System.currentTimeMillis() / 1000 + 86400);
        user.setM_member_id("" + u.id);
        user.setLogindate(new Date());
        M_AppContext.getDbUtils().save(user);
        RuntimeEnvironment.getApplication().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).edit().putBoolean("READER_AUTOLOGIN", true).commit();
        M_AppContext.setM_user(user);
        return u;
    }

    /** the document view of the reader on screen (waiting, in app time, until the document has come in and the view is made) */
    public static M_MuPDFReaderView docView(Activity reader) {
        for (int wait = 0; wait < 60 && reader.findViewById(R.id.reader_view_layout) == null; wait++) M_Host.run(500);
        return (M_MuPDFReaderView) ((ViewGroup) reader.findViewById(R.id.reader_view_layout)).getChildAt(0);
    }

    /** the number of ink pixels (darker than light grey) of a view's image: what the page shows */
    public static int ink(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                int c = b.getPixel(x, y);
                if (((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff) < 3 * 160) n++;
            }
        }
        return n;
    }

    /**
     * lets ms of app time pass while the screen shows frames (the display draws the window about every 16 ms; views
     * that animate in computeScroll, as the TXT page flipper, move only while drawn)
     */
    public static void frames(Activity a, long ms) {
        View decor = a.getWindow().getDecorView();
        Canvas c = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            decor.draw(c);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** the back key pressed while the topmost popup window has the focus (a focusable popup closes on it) */
    public static void popupBack() {
        View top = null;
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!(v.getLayoutParams() instanceof WindowManager.LayoutParams)) continue;
            int type = ((WindowManager.LayoutParams) v.getLayoutParams()).type;
            if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) top = v;
        }
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        M_Host.run(300);
    }

    private static MotionEvent ev(long down, long t, int action, float x, float y) {
        return MotionEvent.obtain(down, t, action, x, y, 0);
    }

    /** a finger's tap at (x, y) of the view */
    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, x, y));
        v.dispatchTouchEvent(ev(t, t + 50, MotionEvent.ACTION_UP, x, y));
        M_Host.run(600);
    }

    /** a finger pressed at (x, y) (held for holdMs: 0 for a plain stroke), drawn to (x2, y2) and lifted */
    public static void drag(View v, float x, float y, float x2, float y2, long holdMs) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, x, y));
        if (holdMs > 0) M_Host.run(holdMs);
        long t2 = SystemClock.uptimeMillis();
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(ev(t, t2 + i * 20, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 8, y + (y2 - y) * i / 8));
        }
        v.dispatchTouchEvent(ev(t, t2 + 200, MotionEvent.ACTION_UP, x2, y2));
        M_Host.run(600);
    }
}

// REPLACEMENT for xUtils 2 (com.lidroid.xutils, not served): a small working version with the members the app calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

/**
 * Replacement for xUtils 2's ViewUtils (the library is not served). xUtils binds the fields and
 * methods of a handler that carry its view annotations (@ViewInject, @OnClick, ...). This app
 * uses none of them (no com.lidroid.xutils.view.annotation imports) and looks its views up with
 * findViewById, so there is nothing to bind and inject leaves the handler as it is.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
    }

    public static void inject(Object handler, View view) {
    }

    public static void inject(Object handler, Activity activity) {
    }
}

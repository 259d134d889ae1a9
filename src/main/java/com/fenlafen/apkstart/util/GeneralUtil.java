package com.fenlafen.apkstart.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.fenlafen.apkstart.activity.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the list rows, the relogin on a 401 and larger touch areas for small icons. Times
 * are the server's, in seconds since 1970.
 */
public class GeneralUtil {

    public static String getMonthDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time * 1000));
    }

    /** "刚刚", "N分钟前" or "N小时前" within a day, else the month and day. */
    public static String getDateInfo(long time) {
        long seconds = System.currentTimeMillis() / 1000 - time;
        if (seconds < 60) {
            return "刚刚";
        }
        if (seconds < 3600) {
            return seconds / 60 + "分钟前";
        }
        if (seconds < 86400) {
            return seconds / 3600 + "小时前";
        }
        return getMonthDate(time, "MM-dd");
    }

    /** The login has expired: forget it and open the login screen. */
    public static void relogin(Context context) {
        PreferencesUtil pu = new PreferencesUtil(context);
        pu.removeString("login_status");
        pu.removeString("login_user_token");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Grows the view's touch area by the given pixels, through its parent's TouchDelegate. */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom,
                                               final int left, final int right) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}

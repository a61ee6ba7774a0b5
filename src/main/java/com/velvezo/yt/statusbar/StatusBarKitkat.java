package com.velvezo.yt.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Android 4.4 has only a translucent status bar: a view of the status bar's height in the wanted
 * colour is put behind it, and the content is moved below it.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
class StatusBarKitkat {

    static void setStatusBarColor(Activity activity, int statusColor) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;

        View statusBarView = new View(activity);
        statusBarView.setBackgroundColor(statusColor);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(statusBarView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
        StatusBarHelper.applyTopPadding(activity, statusBarHeight);
    }
}

/*
 * Colours the status bar and switches it to dark icons across Android versions and vendor builds.
 * applyStatusBarColor first tries vendor window flags through reflection with setMiuiDarkIcon, and
 * calls setMeizuDarkIcon only if that fails. If either succeeds it sets the colour; otherwise, on
 * Android 6.0 and later, it uses the platform light-status-bar flag and makes the content view fit
 * the system windows. setStatusBarColor passes the colour to StatusBarLollipop or StatusBarKitkat
 * according to the API level, and applyTopPadding pads the content container by a given height.
 */
package com.velvezo.yt.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 设置沉浸式状态栏的
 */
public class StatusBarHelper {


    public static void setStatusBarColor(Activity activity, int statusColor) {
        // Below KitKat neither branch runs, so the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarLollipop.setStatusBarColor(activity, statusColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarKitkat.setStatusBarColor(activity, statusColor);
        }
    }

    /**
     * MIUI 开启自定义状态栏的实现方法 ,可直接用来开启黑色状态栏的逻辑
     */
    static boolean setMiuiDarkIcon(Activity activity, boolean isDarkIcon) {
        boolean result = false;
        try {
            // Throws ClassNotFoundException where this class is absent, which ends the method with
            // false before any window flag is touched.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Window window = activity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 状态栏使用深色图标
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            Class clazz = activity.getWindow().getClass();
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the argument passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            int darkIconFlag = isDarkIcon ? darkModeFlag : 0;
            // When isDarkIcon is true the flag goes in both arguments; when it is false, 0 is
            // passed with the flag as the second argument.
            setExtraFlags.invoke(activity.getWindow(), darkIconFlag, darkModeFlag);
            result = true;
        } catch (Exception e) {
            // Any reflection failure is logged and reported as false, so the caller can try the
            // next approach.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置状态栏颜色
     */
    public static void applyStatusBarColor(Activity activity, int statusColor) {
        // 将状态栏改为黑色风格
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final boolean isMiui = setMiuiDarkIcon(activity, true);
            // Short-circuit evaluation: setMeizuDarkIcon runs only when setMiuiDarkIcon returned
            // false.
            final boolean isMeizu = !isMiui && setMeizuDarkIcon(activity, true);
            //如果该手机做了特殊处理，即开启自定义状态栏
            if (isMiui || isMeizu) {
                // Android原生系统5.0以上的状态栏设置
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(statusColor);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On KitKat the colour goes through setStatusBarColor, which picks
                    // StatusBarKitkat at that level.
                    setStatusBarColor(activity, statusColor);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Android原生系统6.0以上的状态栏自定义, 即白底黑字状态栏
                View decorView = activity.getWindow().getDecorView();
                // The light-status-bar flag gives dark icons; LAYOUT_FULLSCREEN lets content draw
                // under the bar, and fitsSystemWindows on the first content child then offsets it.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                activity.getWindow().setStatusBarColor(statusColor);

                // Takes the first child of the content frame, which is the activity's own layout
                // root; a frame without children is left as it is.
                View mContentChild = ((ViewGroup) activity.getWindow().findViewById(android.R.id.content)).getChildAt(0);
                if (mContentChild != null) {
                    mContentChild.setFitsSystemWindows(true);
                    ViewCompat.requestApplyInsets(mContentChild);

                }
                return;
            }
        }
    }

    /**
     * Flyme 开启自定义状态栏的实现方法
     */
    static boolean setMeizuDarkIcon(Activity activity, boolean dark) {
        boolean result = false;
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");

            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The constant is read statically with null, while meizuFlags is an instance field
            // read from the window's current attributes.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                // E.g. flags 0b0101 with bit 0b0010 become 0b0111 when dark; clearing the bit
                // gives 0b0101 back and leaves the other bits unchanged.
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // setAttributes pushes the edited params so the window applies the change.
            activity.getWindow().setAttributes(lp);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 给状态栏空出符合的高度
     */
    static void applyTopPadding(Activity activity, int statusBarHeight) {
        // 通过高度对 ContentView 设置 topPadding
        Window window = activity.getWindow();
        final ViewGroup container = window.findViewById(android.R.id.content);
        // Sets top-only padding and zeroes any left, right or bottom padding the container had; a
        // height of 24 px pushes the content 24 px down.
        container.setPadding(0, statusBarHeight, 0, 0);
    }



}

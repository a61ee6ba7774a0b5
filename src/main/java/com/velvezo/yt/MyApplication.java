/*
 * At process start, loads a persistent client id and install time from private shared preferences,
 * or creates and saves them on first launch. It then copies them, together with the current launch
 * time, into AppConfig before initialising CommonUtils. It also keeps the application context in a
 * static field for code that has no Context at hand.
 */
package com.velvezo.yt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.velvezo.yt.utils.CommonUtils;

public class MyApplication extends Application {
    private static Context appContext;
    private static MyApplication instance;

    private static String prefsName = "SETTINGS";
    private static String clientIdKey = "SETTINGS_CLIENT_ID";
    private static String installTimeKey = "SETTINGS_APP_INSTALL_TIME";

    public MyApplication() {
        super();
    }

    public static Context getAppContext() {
        return MyApplication.appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        long launchTime = System.currentTimeMillis();

        String clientId;
        // The install-time default is this launch's time, so on a first launch install time and
        // launch time are equal.
        SharedPreferences prefs= getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        clientId = prefs.getString(clientIdKey, "");
        long installTime = prefs.getLong(installTimeKey, launchTime);

        // First launch: generate a client id and store the install time
        if (clientId == null || clientId.isEmpty()) {
            // Install time is written only together with a new id, so an existing install time is
            // never overwritten on later launches.
            clientId = CommonUtils.randomUuid();
            prefs.edit().putString(clientIdKey, clientId).apply();
            prefs.edit().putLong(installTimeKey, installTime).apply();
        }
        AppConfig.setClientId(clientId);
        AppConfig.setLaunchTime(launchTime);
        AppConfig.setInstallTime(installTime);
        // Runs last, after AppConfig already holds the id and both times.
        CommonUtils.init(this);
    }
}

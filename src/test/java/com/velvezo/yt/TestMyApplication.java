package com.velvezo.yt;

import android.content.ContentProviderClient;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * Robolectric runs this instead of MyApplication ("Test" + the manifest's class name). A device
 * creates the manifest's providers (Picasso's) before Application.onCreate; Robolectric only does
 * so lazily, so this does it first.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                ContentProviderClient client = getContentResolver().acquireContentProviderClient(provider.authority);
                client.close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

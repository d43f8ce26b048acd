// Stand-in for android-browser-helper's LauncherActivity, which no registry here serves:
// opens the launching URL with the launcher that createTwaLauncher() gives.
package com.google.androidbrowserhelper.trusted;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTwaLauncher().launch(getLaunchingUrl());
    }

    protected TwaLauncher createTwaLauncher() {
        return new TwaLauncher(this);
    }

    /** The intent's data when it has some, else the start URL in the activity's meta-data. */
    protected Uri getLaunchingUrl() {
        if (getIntent().getData() != null) return getIntent().getData();
        try {
            return Uri.parse(getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA).metaData
                    .getString("android.support.customtabs.trusted.DEFAULT_URL"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

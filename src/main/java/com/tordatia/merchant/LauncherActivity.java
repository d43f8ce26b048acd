/*
 * Launches the app as a Trusted Web Activity, preferring Chrome over the library's provider picker
 * when Chrome is enabled and offers a Custom Tabs service. Before it builds the launcher, it
 * gathers the default https handler, the picker's choice, Chrome's availability and the launching
 * intent's data into one diagnostic string. AppLogger sends that string as a launch or
 * launch-error event. The orientation is requested after the superclass onCreate: user portrait on
 * releases newer than O, unspecified otherwise.
 */
package com.tordatia.merchant;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.androidbrowserhelper.trusted.TwaLauncher;
import com.google.androidbrowserhelper.trusted.TwaProviderPicker;

public class LauncherActivity extends com.google.androidbrowserhelper.trusted.LauncherActivity {

    /** Package of the activity that handles https links by default,
     *  "none" if there is none, "err" on failure. */
    private String getDefaultBrowser() {
        try {
            // The fixed https URL only serves to find which activity resolves web links by
            // default; MATCH_DEFAULT_ONLY limits the match to activities that accept the default
            // category.
            Intent probe = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://example.com"));
            ResolveInfo ri = getPackageManager()
                    .resolveActivity(probe, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri != null && ri.activityInfo != null) {
                return ri.activityInfo.packageName;
            }
            return "none";
        } catch (Exception e) {
            return "err";
        }
    }

    /** The provider chosen by the library's picker, as "launchMode:provider". */
    private String getBrowserPickerInfo() {
        try {
            TwaProviderPicker.Action action = TwaProviderPicker.pickProvider(getPackageManager());
            return action.launchMode + ":" + action.provider;
        } catch (Exception e) {
            return "err:" + e;
        }
    }

    /** Chrome's package name if Chrome is enabled and offers a Custom Tabs
     *  service, otherwise null. */
    private String getChromePackage() {
        try {
            PackageManager pm = getPackageManager();
            // getApplicationInfo throws NameNotFoundException when Chrome is not installed, and
            // the catch turns that into null.
            ApplicationInfo ai = pm.getApplicationInfo("com.android.chrome", 0);
            if (!ai.enabled) return null;
            // An enabled Chrome without a Custom Tabs service is still rejected, so the launcher
            // falls back to the picker.
            if (pm.queryIntentServices(
                    new Intent("android.support.customtabs.action.CustomTabsService")
                            .setPackage("com.android.chrome"), 0).isEmpty()) {
                return null;
            }
            return "com.android.chrome";
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected TwaLauncher createTwaLauncher() {
        String chrome = getChromePackage();
        // Built before the launcher so that both the success and the error event carry it; url
        // shows null when there is no intent or no data.
        String diag = "default=" + getDefaultBrowser()
                + " picker=" + getBrowserPickerInfo()
                + " chrome=" + (chrome != null ? "yes" : "no")
                + " url=" + (getIntent() != null ? getIntent().getData() : null);
        try {
            // Use Chrome when available, otherwise the library's default provider.
            TwaLauncher launcher = chrome != null ? new TwaLauncher(this, chrome) : super.createTwaLauncher();
            AppLogger.sendLog(this, "launch", diag + " using=" + (chrome != null ? chrome : "picker"));
            return launcher;
        } catch (RuntimeException e) {
            AppLogger.sendLog(this, "launch-error", diag + " err=" + e);
            // Rethrown after logging, so a failed launch still fails as it would without the
            // report.
            throw e;
        }
    }

    @Override
    protected Uri getLaunchingUrl() {
        return super.getLaunchingUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The test is strictly greater than O, so API 26 itself gets the unspecified orientation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}

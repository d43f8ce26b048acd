// Stand-in for android-browser-helper's TwaProviderPicker, which no registry here serves:
// picks a browser that offers a Custom Tabs service, else any browser, else none.
package com.google.androidbrowserhelper.trusted;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public class TwaProviderPicker {
    public static final int CUSTOM_TAB = 1;
    public static final int BROWSER = 2;

    public static class Action {
        public final int launchMode;
        public final String provider;

        Action(int launchMode, String provider) {
            this.launchMode = launchMode;
            this.provider = provider;
        }
    }

    public static Action pickProvider(PackageManager pm) {
        String browser = null;
        for (ResolveInfo ri : pm.queryIntentActivities(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), 0)) {
            String p = ri.activityInfo.packageName;
            if (!pm.queryIntentServices(new Intent("android.support.customtabs.action.CustomTabsService")
                    .setPackage(p), 0).isEmpty()) {
                // The stub never returns a Trusted Web Activity launch mode, which the library's
                // picker can return.
                return new Action(CUSTOM_TAB, p);
            }
            if (browser == null) browser = p;
        }
        return new Action(BROWSER, browser);
    }
}

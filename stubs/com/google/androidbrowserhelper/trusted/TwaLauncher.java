// Stand-in for android-browser-helper's TwaLauncher, which no registry here serves:
// opens a URL in the given browser, or in the one that TwaProviderPicker picks.
package com.google.androidbrowserhelper.trusted;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TwaLauncher {
    private final Context context;
    private final String providerPackage;

    public TwaLauncher(Context context) {
        this(context, null);
    }

    public TwaLauncher(Context context, String providerPackage) {
        this.context = context;
        this.providerPackage = providerPackage;
    }

    public void launch(Uri url) {
        String provider = providerPackage != null ? providerPackage
                : TwaProviderPicker.pickProvider(context.getPackageManager()).provider;
        context.startActivity(new Intent(Intent.ACTION_VIEW, url).setPackage(provider));
    }
}

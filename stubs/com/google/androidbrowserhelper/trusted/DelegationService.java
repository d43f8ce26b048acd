// Stand-in for android-browser-helper's DelegationService, which no registry here serves:
// the service a browser binds; it answers with a plain binder.
package com.google.androidbrowserhelper.trusted;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DelegationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}

/*
 * Exposes the library's delegation service here, adding no behavior of its own.
 */
package com.tordatia.merchant;

public class DelegationService extends com.google.androidbrowserhelper.trusted.DelegationService {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

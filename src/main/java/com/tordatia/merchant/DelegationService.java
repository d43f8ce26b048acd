package com.tordatia.merchant;

import R.DelegationServiceBase;

public class DelegationService extends DelegationServiceBase {
    @Override
    public void onCreate() {
        // Adds nothing yet; only defers to the base class.
        super.onCreate();
    }
}

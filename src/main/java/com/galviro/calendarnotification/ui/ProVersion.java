package com.galviro.calendarnotification.ui;

import android.app.Activity;
import android.content.Context;

import host.store.AppStore;

/**
 * Purchase check of the pro upgrade, answered by the app store.
 */
public class ProVersion {
    public static final String PRODUCT_ID = "pro_version";

    /**
     * Whether the pro upgrade was bought.
     */
    public boolean isProVersion(Context context) {
        return AppStore.isPurchased(context, PRODUCT_ID);
    }

    /**
     * Starts the purchase of the pro upgrade.
     */
    public void buyProVersion(Activity activity) {
        AppStore.launchPurchase(activity, PRODUCT_ID);
    }
}
